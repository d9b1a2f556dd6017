/*
 * Holds typed references to the admin screen's two buttons, a nested card layout and two status
 * texts, found in the activity_admin layout whose root is a LinearLayout. inflate builds that tree
 * and delegates to bind, which checks the five required children in turn. It returns a holder only
 * when none is missing, so every public field is non-null afterwards.
 */
package com.example.sistemassd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.sistemassd.R;

public final class ActivityAdminBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnVerPedidos;

  @NonNull
  public final Button btnVoltarAdmin;

  /**
   * A LinearLayout nested under the root and looked up by ID like the widgets; it is distinct from
   * rootView.
   */
  @NonNull
  public final LinearLayout cardPedidos;

  @NonNull
  public final TextView txtAdminStatus;

  @NonNull
  public final TextView txtPedidosPendentes;

  /**
   * Private, so instances come only from bind after all five lookups succeed.
   */
  private ActivityAdminBinding(@NonNull LinearLayout rootView, @NonNull Button btnVerPedidos,
      @NonNull Button btnVoltarAdmin, @NonNull LinearLayout cardPedidos,
      @NonNull TextView txtAdminStatus, @NonNull TextView txtPedidosPendentes) {
    this.rootView = rootView;
    this.btnVerPedidos = btnVerPedidos;
    this.btnVoltarAdmin = btnVoltarAdmin;
    this.cardPedidos = cardPedidos;
    this.txtAdminStatus = txtAdminStatus;
    this.txtPedidosPendentes = txtPedidosPendentes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdminBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false gives the root layout params without attaching it. Attaching
    // is left to addView below, so the returned view stays the layout root.
    View root = inflater.inflate(R.layout.activity_admin, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminBinding bind(@NonNull View rootView) {
    // On a missing view, the block is left with id holding that view's ID.
    int id;
    missingId: {
      id = R.id.btnVerPedidos;
      Button btnVerPedidos = ViewBindings.findChildViewById(rootView, id);
      if (btnVerPedidos == null) {
        break missingId;
      }

      id = R.id.btnVoltarAdmin;
      Button btnVoltarAdmin = ViewBindings.findChildViewById(rootView, id);
      if (btnVoltarAdmin == null) {
        break missingId;
      }

      id = R.id.cardPedidos;
      LinearLayout cardPedidos = ViewBindings.findChildViewById(rootView, id);
      if (cardPedidos == null) {
        break missingId;
      }

      id = R.id.txtAdminStatus;
      TextView txtAdminStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtAdminStatus == null) {
        break missingId;
      }

      id = R.id.txtPedidosPendentes;
      TextView txtPedidosPendentes = ViewBindings.findChildViewById(rootView, id);
      if (txtPedidosPendentes == null) {
        break missingId;
      }

      // Casting to LinearLayout fails with ClassCastException if rootView is another layout's tree
      // with a different root type.
      return new ActivityAdminBinding((LinearLayout) rootView, btnVerPedidos, btnVoltarAdmin,
          cardPedidos, txtAdminStatus, txtPedidosPendentes);
    }
    // id holds the view that broke the block. If txtAdminStatus is missing, the three earlier
    // checks pass and the message names txtAdminStatus; txtPedidosPendentes is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
