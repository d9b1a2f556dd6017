/*
 * Maps the activity_recebimentos layout to typed fields so callers reach its views without lookups
 * of their own. Both inflate overloads build the view tree and pass its root to bind. bind finds
 * each of the six required children by ID, and only when all are present does it build an instance
 * holding them plus the root LinearLayout. If any child is missing, bind throws rather than
 * returning a partly filled object, so every public field is non-null once an instance exists.
 */
package com.example.sistemassd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.sistemassd.R;

public final class ActivityRecebimentosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnVoltarRecebimentos;

  @NonNull
  public final ListView listaRecebimentos;

  @NonNull
  public final TextView txtTotalEmola;

  @NonNull
  public final TextView txtTotalMpesa;

  @NonNull
  public final TextView txtTotalRecebimentos;

  @NonNull
  public final TextView txtValorRecebimentos;

  private ActivityRecebimentosBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnVoltarRecebimentos, @NonNull ListView listaRecebimentos,
      @NonNull TextView txtTotalEmola, @NonNull TextView txtTotalMpesa,
      @NonNull TextView txtTotalRecebimentos, @NonNull TextView txtValorRecebimentos) {
    this.rootView = rootView;
    this.btnVoltarRecebimentos = btnVoltarRecebimentos;
    this.listaRecebimentos = listaRecebimentos;
    this.txtTotalEmola = txtTotalEmola;
    this.txtTotalMpesa = txtTotalMpesa;
    this.txtTotalRecebimentos = txtTotalRecebimentos;
    this.txtValorRecebimentos = txtValorRecebimentos;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecebimentosBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the caller must place getRoot() in a window or
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecebimentosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed here regardless of attachToParent, so the inflater returns the layout's own
    // root rather than the parent. The parent still supplies layout params, and attaching is done
    // by hand below.
    View root = inflater.inflate(R.layout.activity_recebimentos, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true. With a null parent this throws
      // NullPointerException, so callers that ask to attach must supply one.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecebimentosBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before searching. A break out of this labelled block therefore
    // leaves id naming the first view, in this fixed order, that could not be found.
    missingId: {
      id = R.id.btnVoltarRecebimentos;
      Button btnVoltarRecebimentos = ViewBindings.findChildViewById(rootView, id);
      if (btnVoltarRecebimentos == null) {
        break missingId;
      }

      id = R.id.listaRecebimentos;
      ListView listaRecebimentos = ViewBindings.findChildViewById(rootView, id);
      if (listaRecebimentos == null) {
        break missingId;
      }

      id = R.id.txtTotalEmola;
      TextView txtTotalEmola = ViewBindings.findChildViewById(rootView, id);
      if (txtTotalEmola == null) {
        break missingId;
      }

      id = R.id.txtTotalMpesa;
      TextView txtTotalMpesa = ViewBindings.findChildViewById(rootView, id);
      if (txtTotalMpesa == null) {
        break missingId;
      }

      id = R.id.txtTotalRecebimentos;
      TextView txtTotalRecebimentos = ViewBindings.findChildViewById(rootView, id);
      if (txtTotalRecebimentos == null) {
        break missingId;
      }

      id = R.id.txtValorRecebimentos;
      TextView txtValorRecebimentos = ViewBindings.findChildViewById(rootView, id);
      if (txtValorRecebimentos == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type fails here
      // with ClassCastException.
      return new ActivityRecebimentosBinding((LinearLayout) rootView, btnVoltarRecebimentos,
          listaRecebimentos, txtTotalEmola, txtTotalMpesa, txtTotalRecebimentos,
          txtValorRecebimentos);
    }
    // Converts the failing integer ID into its resource name for the message. For example, a
    // layout lacking txtTotalMpesa reports that entry name rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
