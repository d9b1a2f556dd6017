/*
 * Binds the dialog_confirmar_sessao layout, a LinearLayout root with two TextViews used as confirm
 * and continue actions, to final fields. The one-argument inflate forwards to the three-argument
 * one, which inflates the layout and passes its root to bind. bind finds both ids before calling
 * the private constructor, or throws naming the first one that is missing.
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

public final class DialogConfirmarSessaoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as TextView rather than Button, so a Button under this id would also bind, because
   * Button is a TextView subclass.
   */
  @NonNull
  public final TextView btnConfirmarTerminarSessao;

  @NonNull
  public final TextView btnContinuarSessao;

  private DialogConfirmarSessaoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnConfirmarTerminarSessao, @NonNull TextView btnContinuarSessao) {
    this.rootView = rootView;
    this.btnConfirmarTerminarSessao = btnConfirmarTerminarSessao;
    this.btnContinuarSessao = btnContinuarSessao;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConfirmarSessaoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfirmarSessaoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout parameters. Attaching happens in the next step and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_confirmar_sessao, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfirmarSessaoBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, reported below.
    int id;
    missingId: {
      id = R.id.btnConfirmarTerminarSessao;
      TextView btnConfirmarTerminarSessao = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmarTerminarSessao == null) {
        break missingId;
      }

      id = R.id.btnContinuarSessao;
      TextView btnContinuarSessao = ViewBindings.findChildViewById(rootView, id);
      if (btnContinuarSessao == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if bind receives a view whose root is not a
      // LinearLayout.
      return new DialogConfirmarSessaoBinding((LinearLayout) rootView, btnConfirmarTerminarSessao,
          btnContinuarSessao);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
