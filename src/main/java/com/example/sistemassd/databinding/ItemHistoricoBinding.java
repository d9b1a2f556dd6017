/*
 * Binds the item_historico layout, a LinearLayout root with five TextViews, to final fields. The
 * one-argument inflate forwards a null parent to the three-argument inflate, which inflates the
 * layout, adds it to parent only when asked, and passes the root to bind. bind requires all five
 * ids and builds the binding through the private constructor, or throws naming the first id that
 * is absent.
 */
package com.example.sistemassd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.sistemassd.R;

/**
 * Holds only final view references, set once when bind succeeds, so each inflated item needs its
 * own instance.
 */
public final class ItemHistoricoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView historicoData;

  @NonNull
  public final TextView historicoMb;

  @NonNull
  public final TextView historicoMensagem;

  @NonNull
  public final TextView historicoNumero;

  @NonNull
  public final TextView historicoStatus;

  private ItemHistoricoBinding(@NonNull LinearLayout rootView, @NonNull TextView historicoData,
      @NonNull TextView historicoMb, @NonNull TextView historicoMensagem,
      @NonNull TextView historicoNumero, @NonNull TextView historicoStatus) {
    this.rootView = rootView;
    this.historicoData = historicoData;
    this.historicoMb = historicoMb;
    this.historicoMensagem = historicoMensagem;
    this.historicoNumero = historicoNumero;
    this.historicoStatus = historicoStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHistoricoBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's XML layout parameters are not applied and the view is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistoricoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the root take layout parameters from parent while the
    // caller decides whether to add it.
    View root = inflater.inflate(R.layout.item_historico, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; with attachToParent true and parent null, this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistoricoBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, reported below.
    int id;
    // If historicoMb and historicoStatus are both missing, the break at historicoMb runs first, so
    // only historicoMb is reported.
    missingId: {
      id = R.id.historicoData;
      TextView historicoData = ViewBindings.findChildViewById(rootView, id);
      if (historicoData == null) {
        break missingId;
      }

      id = R.id.historicoMb;
      TextView historicoMb = ViewBindings.findChildViewById(rootView, id);
      if (historicoMb == null) {
        break missingId;
      }

      id = R.id.historicoMensagem;
      TextView historicoMensagem = ViewBindings.findChildViewById(rootView, id);
      if (historicoMensagem == null) {
        break missingId;
      }

      id = R.id.historicoNumero;
      TextView historicoNumero = ViewBindings.findChildViewById(rootView, id);
      if (historicoNumero == null) {
        break missingId;
      }

      id = R.id.historicoStatus;
      TextView historicoStatus = ViewBindings.findChildViewById(rootView, id);
      if (historicoStatus == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if bind gets a view whose root is not a
      // LinearLayout.
      return new ItemHistoricoBinding((LinearLayout) rootView, historicoData, historicoMb,
          historicoMensagem, historicoNumero, historicoStatus);
    }
    // Turns the failing numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
