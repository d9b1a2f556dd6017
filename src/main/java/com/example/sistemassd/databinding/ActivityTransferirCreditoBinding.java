/*
 * Holds typed, non-null references to the eight child views of the activity_transferir_credito
 * layout, whose root is a ScrollView. Both inflate overloads inflate that layout and pass its root
 * to bind, the only caller of the private constructor. bind looks up each view by id in a fixed
 * order and throws a NullPointerException naming the first id it cannot find.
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

public final class ActivityTransferirCreditoBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnIniciarCredito;

  @NonNull
  public final Button btnVoltarCredito;

  @NonNull
  public final EditText edtNumeroCredito;

  @NonNull
  public final EditText edtValorCredito;

  @NonNull
  public final Spinner spDispositivoCredito;

  @NonNull
  public final Spinner spSimCredito;

  @NonNull
  public final TextView txtEstadoCredito;

  @NonNull
  public final TextView txtLimiteSimCredito;

  /**
   * Private, so bind is its only caller. Several parameters share a type, with two each of Button,
   * EditText, Spinner and TextView, so the argument order in bind must match this list exactly.
   */
  private ActivityTransferirCreditoBinding(@NonNull ScrollView rootView,
      @NonNull Button btnIniciarCredito, @NonNull Button btnVoltarCredito,
      @NonNull EditText edtNumeroCredito, @NonNull EditText edtValorCredito,
      @NonNull Spinner spDispositivoCredito, @NonNull Spinner spSimCredito,
      @NonNull TextView txtEstadoCredito, @NonNull TextView txtLimiteSimCredito) {
    this.rootView = rootView;
    this.btnIniciarCredito = btnIniciarCredito;
    this.btnVoltarCredito = btnVoltarCredito;
    this.edtNumeroCredito = edtNumeroCredito;
    this.edtValorCredito = edtValorCredito;
    this.spDispositivoCredito = spDispositivoCredito;
    this.spSimCredito = spSimCredito;
    this.txtEstadoCredito = txtEstadoCredito;
    this.txtLimiteSimCredito = txtLimiteSimCredito;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTransferirCreditoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so nothing is attached and the root gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTransferirCreditoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here. The manual addView keeps the returned value the layout root,
    // and attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_transferir_credito, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing-view exception from bind comes after addView, so the root may already sit in
    // parent.
    return bind(root);
  }

  @NonNull
  public static ActivityTransferirCreditoBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be named in the error.
    int id;
    // A break leaves id at the first view that was not found. For example, if spDispositivoCredito
    // is missing, the four views before it are found, spSimCredito and the later views are never
    // looked up, and the error names spDispositivoCredito.
    missingId: {
      id = R.id.btnIniciarCredito;
      Button btnIniciarCredito = ViewBindings.findChildViewById(rootView, id);
      if (btnIniciarCredito == null) {
        break missingId;
      }

      id = R.id.btnVoltarCredito;
      Button btnVoltarCredito = ViewBindings.findChildViewById(rootView, id);
      if (btnVoltarCredito == null) {
        break missingId;
      }

      id = R.id.edtNumeroCredito;
      EditText edtNumeroCredito = ViewBindings.findChildViewById(rootView, id);
      if (edtNumeroCredito == null) {
        break missingId;
      }

      id = R.id.edtValorCredito;
      EditText edtValorCredito = ViewBindings.findChildViewById(rootView, id);
      if (edtValorCredito == null) {
        break missingId;
      }

      id = R.id.spDispositivoCredito;
      Spinner spDispositivoCredito = ViewBindings.findChildViewById(rootView, id);
      if (spDispositivoCredito == null) {
        break missingId;
      }

      id = R.id.spSimCredito;
      Spinner spSimCredito = ViewBindings.findChildViewById(rootView, id);
      if (spSimCredito == null) {
        break missingId;
      }

      id = R.id.txtEstadoCredito;
      TextView txtEstadoCredito = ViewBindings.findChildViewById(rootView, id);
      if (txtEstadoCredito == null) {
        break missingId;
      }

      id = R.id.txtLimiteSimCredito;
      TextView txtLimiteSimCredito = ViewBindings.findChildViewById(rootView, id);
      if (txtLimiteSimCredito == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed. A root that is not a ScrollView fails here
      // with a ClassCastException.
      return new ActivityTransferirCreditoBinding((ScrollView) rootView, btnIniciarCredito,
          btnVoltarCredito, edtNumeroCredito, edtValorCredito, spDispositivoCredito, spSimCredito,
          txtEstadoCredito, txtLimiteSimCredito);
    }
    // Converts the numeric id into its package:type/entry name, so the message shows the view's id
    // name rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
