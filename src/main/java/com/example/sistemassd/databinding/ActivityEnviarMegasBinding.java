/*
 * Holds typed references to the views of the activity_enviar_megas layout: a ScrollView root,
 * three buttons, a number field, a SIM spinner and three text views. Callers either inflate the
 * layout through one of the inflate overloads or pass an already inflated root to bind. Both paths
 * end in bind, which looks up every required id and builds one immutable instance. Instances share
 * no state, and each call yields a new object over the views it was given.
 */
package com.example.sistemassd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.sistemassd.R;

public final class ActivityEnviarMegasBinding implements ViewBinding {
  /**
   * The layout's root view is kept private and exposed only through getRoot, which narrows the
   * return type to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCancelarLocal;

  @NonNull
  public final Button btnEnviarLocal;

  @NonNull
  public final Button btnVoltarLocal;

  @NonNull
  public final EditText edtNumero;

  @NonNull
  public final Spinner spSIM;

  @NonNull
  public final TextView txtEstadoEnvioLocal;

  @NonNull
  public final TextView txtResumoQuantidade;

  @NonNull
  public final TextView txtSaldoDisponivel;

  private ActivityEnviarMegasBinding(@NonNull ScrollView rootView,
      @NonNull Button btnCancelarLocal, @NonNull Button btnEnviarLocal,
      @NonNull Button btnVoltarLocal, @NonNull EditText edtNumero, @NonNull Spinner spSIM,
      @NonNull TextView txtEstadoEnvioLocal, @NonNull TextView txtResumoQuantidade,
      @NonNull TextView txtSaldoDisponivel) {
    this.rootView = rootView;
    this.btnCancelarLocal = btnCancelarLocal;
    this.btnEnviarLocal = btnEnviarLocal;
    this.btnVoltarLocal = btnVoltarLocal;
    this.edtNumero = edtNumero;
    this.spSIM = spSIM;
    this.txtEstadoEnvioLocal = txtEstadoEnvioLocal;
    this.txtResumoQuantidade = txtResumoQuantidade;
    this.txtSaldoDisponivel = txtSaldoDisponivel;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEnviarMegasBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEnviarMegasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false lets the inflater build layout params suited to
    // parent. Attaching is then done by hand only when asked, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_enviar_megas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEnviarMegasBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup stores its id first, so a break leaves id pointing at the first absent view in
    // this listed order and jumps past the return to the throw.
    missingId: {
      id = R.id.btnCancelarLocal;
      Button btnCancelarLocal = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelarLocal == null) {
        break missingId;
      }

      id = R.id.btnEnviarLocal;
      Button btnEnviarLocal = ViewBindings.findChildViewById(rootView, id);
      if (btnEnviarLocal == null) {
        break missingId;
      }

      id = R.id.btnVoltarLocal;
      Button btnVoltarLocal = ViewBindings.findChildViewById(rootView, id);
      if (btnVoltarLocal == null) {
        break missingId;
      }

      id = R.id.edtNumero;
      EditText edtNumero = ViewBindings.findChildViewById(rootView, id);
      if (edtNumero == null) {
        break missingId;
      }

      id = R.id.spSIM;
      Spinner spSIM = ViewBindings.findChildViewById(rootView, id);
      if (spSIM == null) {
        break missingId;
      }

      id = R.id.txtEstadoEnvioLocal;
      TextView txtEstadoEnvioLocal = ViewBindings.findChildViewById(rootView, id);
      if (txtEstadoEnvioLocal == null) {
        break missingId;
      }

      id = R.id.txtResumoQuantidade;
      TextView txtResumoQuantidade = ViewBindings.findChildViewById(rootView, id);
      if (txtResumoQuantidade == null) {
        break missingId;
      }

      id = R.id.txtSaldoDisponivel;
      TextView txtSaldoDisponivel = ViewBindings.findChildViewById(rootView, id);
      if (txtSaldoDisponivel == null) {
        break missingId;
      }

      // Reached only after all eight views were found; the cast requires the root itself to be a
      // ScrollView, otherwise a ClassCastException follows.
      return new ActivityEnviarMegasBinding((ScrollView) rootView, btnCancelarLocal, btnEnviarLocal,
          btnVoltarLocal, edtNumero, spSIM, txtEstadoEnvioLocal, txtResumoQuantidade,
          txtSaldoDisponivel);
    }
    // getResourceName converts the integer id to its full resource name, so the message identifies
    // the view, for example the edtNumero entry when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
