/*
 * Binds the activity_historico layout, a LinearLayout root holding two buttons, a ListView and
 * five text views, to typed public fields. The inflate overloads create the view tree and delegate
 * to bind. bind resolves each id under the root and either returns a fully populated instance or
 * throws. Fields are final, so a binding always refers to the views found at construction.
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

public final class ActivityHistoricoBinding implements ViewBinding {
  /**
   * The root LinearLayout is returned by getRoot; the other eight views are public final fields
   * set once in the constructor.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnLimpar;

  @NonNull
  public final Button btnVoltarHistorico;

  @NonNull
  public final ListView listaHistorico;

  @NonNull
  public final TextView txtCancelado;

  @NonNull
  public final TextView txtErro;

  @NonNull
  public final TextView txtPendente;

  @NonNull
  public final TextView txtSucesso;

  @NonNull
  public final TextView txtTotal;

  private ActivityHistoricoBinding(@NonNull LinearLayout rootView, @NonNull Button btnLimpar,
      @NonNull Button btnVoltarHistorico, @NonNull ListView listaHistorico,
      @NonNull TextView txtCancelado, @NonNull TextView txtErro, @NonNull TextView txtPendente,
      @NonNull TextView txtSucesso, @NonNull TextView txtTotal) {
    this.rootView = rootView;
    this.btnLimpar = btnLimpar;
    this.btnVoltarHistorico = btnVoltarHistorico;
    this.listaHistorico = listaHistorico;
    this.txtCancelado = txtCancelado;
    this.txtErro = txtErro;
    this.txtPendente = txtPendente;
    this.txtSucesso = txtSucesso;
    this.txtTotal = txtTotal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHistoricoBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that leaves the inflated root detached; the caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHistoricoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout params here; attachToParent true then calls addView directly,
    // which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_historico, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHistoricoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup breaks out of this block and skips construction; id keeps the failing resource
    // for the error below.
    missingId: {
      id = R.id.btnLimpar;
      Button btnLimpar = ViewBindings.findChildViewById(rootView, id);
      if (btnLimpar == null) {
        break missingId;
      }

      id = R.id.btnVoltarHistorico;
      Button btnVoltarHistorico = ViewBindings.findChildViewById(rootView, id);
      if (btnVoltarHistorico == null) {
        break missingId;
      }

      id = R.id.listaHistorico;
      ListView listaHistorico = ViewBindings.findChildViewById(rootView, id);
      if (listaHistorico == null) {
        break missingId;
      }

      id = R.id.txtCancelado;
      TextView txtCancelado = ViewBindings.findChildViewById(rootView, id);
      if (txtCancelado == null) {
        break missingId;
      }

      id = R.id.txtErro;
      TextView txtErro = ViewBindings.findChildViewById(rootView, id);
      if (txtErro == null) {
        break missingId;
      }

      id = R.id.txtPendente;
      TextView txtPendente = ViewBindings.findChildViewById(rootView, id);
      if (txtPendente == null) {
        break missingId;
      }

      id = R.id.txtSucesso;
      TextView txtSucesso = ViewBindings.findChildViewById(rootView, id);
      if (txtSucesso == null) {
        break missingId;
      }

      id = R.id.txtTotal;
      TextView txtTotal = ViewBindings.findChildViewById(rootView, id);
      if (txtTotal == null) {
        break missingId;
      }

      // Only reached when all eight lookups returned views; the cast assumes the root is a
      // LinearLayout.
      return new ActivityHistoricoBinding((LinearLayout) rootView, btnLimpar, btnVoltarHistorico,
          listaHistorico, txtCancelado, txtErro, txtPendente, txtSucesso, txtTotal);
    }
    // Builds the message from the resource name of the id that failed, for example naming txtTotal
    // if only that view were absent from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException signals the absent view, so callers see a failure at bind time
    // instead of a null field later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
