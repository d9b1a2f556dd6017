/*
 * Inflates the item_pedido_admin layout and wraps its LinearLayout root plus two buttons and seven
 * text views in one object, so callers reach each view through a final field instead of repeated
 * lookups. Control runs from either inflate overload into bind, which finds every child by ID and
 * only then calls the private constructor. A layout lacking any of the nine IDs fails fast in bind
 * with an exception naming the first missing one.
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

public final class ItemPedidoAdminBinding implements ViewBinding {
  /**
   * Held as LinearLayout because bind casts the root to that type, which lets getRoot return it
   * without a further cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAprovar;

  @NonNull
  public final Button btnRecusar;

  @NonNull
  public final TextView txtCidadePedido;

  @NonNull
  public final TextView txtEmailPedido;

  @NonNull
  public final TextView txtEmpresaPedido;

  @NonNull
  public final TextView txtNomePedido;

  @NonNull
  public final TextView txtStatusPedido;

  @NonNull
  public final TextView txtTelefonePedido;

  @NonNull
  public final TextView txtUsuarioPedido;

  /**
   * Reached only from bind after all nine lookups succeed, so every field is non-null for the life
   * of the object.
   */
  private ItemPedidoAdminBinding(@NonNull LinearLayout rootView, @NonNull Button btnAprovar,
      @NonNull Button btnRecusar, @NonNull TextView txtCidadePedido,
      @NonNull TextView txtEmailPedido, @NonNull TextView txtEmpresaPedido,
      @NonNull TextView txtNomePedido, @NonNull TextView txtStatusPedido,
      @NonNull TextView txtTelefonePedido, @NonNull TextView txtUsuarioPedido) {
    this.rootView = rootView;
    this.btnAprovar = btnAprovar;
    this.btnRecusar = btnRecusar;
    this.txtCidadePedido = txtCidadePedido;
    this.txtEmailPedido = txtEmailPedido;
    this.txtEmpresaPedido = txtEmpresaPedido;
    this.txtNomePedido = txtNomePedido;
    this.txtStatusPedido = txtStatusPedido;
    this.txtTelefonePedido = txtTelefonePedido;
    this.txtUsuarioPedido = txtUsuarioPedido;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPedidoAdminBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not resolved against any container, and
    // the view is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPedidoAdminBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflating with attach set to false keeps root equal to the inflated view itself;
    // passing true would make inflate return the parent instead, and bind would then search the
    // wrong tree.
    View root = inflater.inflate(R.layout.item_pedido_admin, parent, false);
    // A caller passing true must also pass a non-null parent, or addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPedidoAdminBinding bind(@NonNull View rootView) {
    // The first view that cannot be found breaks out and is reported by its ID.
    int id;
    // Any null lookup breaks out of this labeled block past the return, leaving id set to the
    // failing view's ID; for example, a missing btnRecusar leaves id equal to R.id.btnRecusar and
    // skips the seven remaining lookups.
    missingId: {
      id = R.id.btnAprovar;
      Button btnAprovar = ViewBindings.findChildViewById(rootView, id);
      if (btnAprovar == null) {
        break missingId;
      }

      id = R.id.btnRecusar;
      Button btnRecusar = ViewBindings.findChildViewById(rootView, id);
      if (btnRecusar == null) {
        break missingId;
      }

      id = R.id.txtCidadePedido;
      TextView txtCidadePedido = ViewBindings.findChildViewById(rootView, id);
      if (txtCidadePedido == null) {
        break missingId;
      }

      id = R.id.txtEmailPedido;
      TextView txtEmailPedido = ViewBindings.findChildViewById(rootView, id);
      if (txtEmailPedido == null) {
        break missingId;
      }

      id = R.id.txtEmpresaPedido;
      TextView txtEmpresaPedido = ViewBindings.findChildViewById(rootView, id);
      if (txtEmpresaPedido == null) {
        break missingId;
      }

      id = R.id.txtNomePedido;
      TextView txtNomePedido = ViewBindings.findChildViewById(rootView, id);
      if (txtNomePedido == null) {
        break missingId;
      }

      id = R.id.txtStatusPedido;
      TextView txtStatusPedido = ViewBindings.findChildViewById(rootView, id);
      if (txtStatusPedido == null) {
        break missingId;
      }

      id = R.id.txtTelefonePedido;
      TextView txtTelefonePedido = ViewBindings.findChildViewById(rootView, id);
      if (txtTelefonePedido == null) {
        break missingId;
      }

      id = R.id.txtUsuarioPedido;
      TextView txtUsuarioPedido = ViewBindings.findChildViewById(rootView, id);
      if (txtUsuarioPedido == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the supplied root is not a LinearLayout, even when
      // all children were found.
      return new ItemPedidoAdminBinding((LinearLayout) rootView, btnAprovar, btnRecusar,
          txtCidadePedido, txtEmailPedido, txtEmpresaPedido, txtNomePedido, txtStatusPedido,
          txtTelefonePedido, txtUsuarioPedido);
    }
    // Converts the numeric ID into its full resource name so the exception message identifies the
    // view rather than showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
