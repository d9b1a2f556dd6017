/*
 * Binds the dialog_detalhes_ussd layout to final fields: a ScrollView root, one close Button and
 * ten TextViews named detalhe-something. Control runs from the one-argument inflate to the
 * three-argument inflate and then to bind, which checks all eleven ids in order and only then
 * calls the private constructor. A returned binding therefore always has every view set; if any
 * view is missing from the layout, bind throws instead.
 */
package com.example.sistemassd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.sistemassd.R;

/**
 * Immutable holder of view references; every field is final and is set once in the private
 * constructor.
 */
public final class DialogDetalhesUssdBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The only Button; all other children are TextViews. Each lookup casts on assignment, so a view
   * of the wrong type under an id throws ClassCastException.
   */
  @NonNull
  public final Button btnFecharDetalhesUssd;

  @NonNull
  public final TextView detalheData;

  @NonNull
  public final TextView detalheDispositivo;

  @NonNull
  public final TextView detalheEstado;

  @NonNull
  public final TextView detalheEstadoSaldo;

  @NonNull
  public final TextView detalheMensagemOperadora;

  @NonNull
  public final TextView detalheNumero;

  @NonNull
  public final TextView detalheQuantidade;

  @NonNull
  public final TextView detalheSaldo;

  @NonNull
  public final TextView detalheSim;

  @NonNull
  public final TextView detalheSubtitulo;

  /**
   * Called only from bind, once all eleven lookups have returned non-null views.
   */
  private DialogDetalhesUssdBinding(@NonNull ScrollView rootView,
      @NonNull Button btnFecharDetalhesUssd, @NonNull TextView detalheData,
      @NonNull TextView detalheDispositivo, @NonNull TextView detalheEstado,
      @NonNull TextView detalheEstadoSaldo, @NonNull TextView detalheMensagemOperadora,
      @NonNull TextView detalheNumero, @NonNull TextView detalheQuantidade,
      @NonNull TextView detalheSaldo, @NonNull TextView detalheSim,
      @NonNull TextView detalheSubtitulo) {
    this.rootView = rootView;
    this.btnFecharDetalhesUssd = btnFecharDetalhesUssd;
    this.detalheData = detalheData;
    this.detalheDispositivo = detalheDispositivo;
    this.detalheEstado = detalheEstado;
    this.detalheEstadoSaldo = detalheEstadoSaldo;
    this.detalheMensagemOperadora = detalheMensagemOperadora;
    this.detalheNumero = detalheNumero;
    this.detalheQuantidade = detalheQuantidade;
    this.detalheSaldo = detalheSaldo;
    this.detalheSim = detalheSim;
    this.detalheSubtitulo = detalheSubtitulo;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDetalhesUssdBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout parameters are not applied and nothing is attached, so
    // the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDetalhesUssdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true, so the inflater returns the layout's
    // own root, which bind expects to be the ScrollView.
    View root = inflater.inflate(R.layout.dialog_detalhes_ussd, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; a null parent throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDetalhesUssdBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, reported below.
    int id;
    // Ids are checked in the order shown. If detalheData and detalheSim are both missing, id is
    // still detalheData when the break runs, so only that id is named.
    missingId: {
      id = R.id.btnFecharDetalhesUssd;
      Button btnFecharDetalhesUssd = ViewBindings.findChildViewById(rootView, id);
      if (btnFecharDetalhesUssd == null) {
        break missingId;
      }

      id = R.id.detalheData;
      TextView detalheData = ViewBindings.findChildViewById(rootView, id);
      if (detalheData == null) {
        break missingId;
      }

      id = R.id.detalheDispositivo;
      TextView detalheDispositivo = ViewBindings.findChildViewById(rootView, id);
      if (detalheDispositivo == null) {
        break missingId;
      }

      id = R.id.detalheEstado;
      TextView detalheEstado = ViewBindings.findChildViewById(rootView, id);
      if (detalheEstado == null) {
        break missingId;
      }

      id = R.id.detalheEstadoSaldo;
      TextView detalheEstadoSaldo = ViewBindings.findChildViewById(rootView, id);
      if (detalheEstadoSaldo == null) {
        break missingId;
      }

      id = R.id.detalheMensagemOperadora;
      TextView detalheMensagemOperadora = ViewBindings.findChildViewById(rootView, id);
      if (detalheMensagemOperadora == null) {
        break missingId;
      }

      id = R.id.detalheNumero;
      TextView detalheNumero = ViewBindings.findChildViewById(rootView, id);
      if (detalheNumero == null) {
        break missingId;
      }

      id = R.id.detalheQuantidade;
      TextView detalheQuantidade = ViewBindings.findChildViewById(rootView, id);
      if (detalheQuantidade == null) {
        break missingId;
      }

      id = R.id.detalheSaldo;
      TextView detalheSaldo = ViewBindings.findChildViewById(rootView, id);
      if (detalheSaldo == null) {
        break missingId;
      }

      id = R.id.detalheSim;
      TextView detalheSim = ViewBindings.findChildViewById(rootView, id);
      if (detalheSim == null) {
        break missingId;
      }

      id = R.id.detalheSubtitulo;
      TextView detalheSubtitulo = ViewBindings.findChildViewById(rootView, id);
      if (detalheSubtitulo == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view passed to bind is not a ScrollView.
      return new DialogDetalhesUssdBinding((ScrollView) rootView, btnFecharDetalhesUssd, detalheData,
          detalheDispositivo, detalheEstado, detalheEstadoSaldo, detalheMensagemOperadora,
          detalheNumero, detalheQuantidade, detalheSaldo, detalheSim, detalheSubtitulo);
    }
    // Converts the numeric id left in id into its package:id/entry resource name to make the
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
