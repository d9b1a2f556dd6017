/*
 * Binds the order-list admin screen of the activity_admin_pedidos layout: two buttons, a
 * RecyclerView and two texts under a LinearLayout root. Callers get an instance from inflate,
 * which creates the tree and hands it to bind, or they call bind on an existing tree. bind stops
 * at the first absent child and throws with its resource name, so a returned instance always has
 * all five references set.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.sistemassd.R;

public final class ActivityAdminPedidosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAtualizarPedidos;

  @NonNull
  public final Button btnVoltarPedidos;

  /**
   * Only the reference is stored; nothing here sets an adapter or layout manager, so the caller
   * must attach them before any rows appear.
   */
  @NonNull
  public final RecyclerView recyclerPedidos;

  @NonNull
  public final TextView txtMensagemPedidos;

  @NonNull
  public final TextView txtTotalPedidos;

  /**
   * Private constructor; bind is the only path in, and it calls this only after every lookup
   * returns non-null.
   */
  private ActivityAdminPedidosBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAtualizarPedidos, @NonNull Button btnVoltarPedidos,
      @NonNull RecyclerView recyclerPedidos, @NonNull TextView txtMensagemPedidos,
      @NonNull TextView txtTotalPedidos) {
    this.rootView = rootView;
    this.btnAtualizarPedidos = btnAtualizarPedidos;
    this.btnVoltarPedidos = btnVoltarPedidos;
    this.recyclerPedidos = recyclerPedidos;
    this.txtMensagemPedidos = txtMensagemPedidos;
    this.txtTotalPedidos = txtTotalPedidos;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdminPedidosBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent layout params and stays detached until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminPedidosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root rather than the parent. When attaching is
    // wanted, the addView below does it with the params built from parent.
    View root = inflater.inflate(R.layout.activity_admin_pedidos, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminPedidosBinding bind(@NonNull View rootView) {
    // On a missing view, the block is left with id holding that view's ID.
    int id;
    missingId: {
      id = R.id.btnAtualizarPedidos;
      Button btnAtualizarPedidos = ViewBindings.findChildViewById(rootView, id);
      if (btnAtualizarPedidos == null) {
        break missingId;
      }

      id = R.id.btnVoltarPedidos;
      Button btnVoltarPedidos = ViewBindings.findChildViewById(rootView, id);
      if (btnVoltarPedidos == null) {
        break missingId;
      }

      id = R.id.recyclerPedidos;
      RecyclerView recyclerPedidos = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPedidos == null) {
        break missingId;
      }

      id = R.id.txtMensagemPedidos;
      TextView txtMensagemPedidos = ViewBindings.findChildViewById(rootView, id);
      if (txtMensagemPedidos == null) {
        break missingId;
      }

      id = R.id.txtTotalPedidos;
      TextView txtTotalPedidos = ViewBindings.findChildViewById(rootView, id);
      if (txtTotalPedidos == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type makes this cast throw
      // ClassCastException.
      return new ActivityAdminPedidosBinding((LinearLayout) rootView, btnAtualizarPedidos,
          btnVoltarPedidos, recyclerPedidos, txtMensagemPedidos, txtTotalPedidos);
    }
    // Only a break reaches here, so id names the first failed lookup. With recyclerPedidos and
    // txtTotalPedidos both absent, only recyclerPedidos is reported, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
