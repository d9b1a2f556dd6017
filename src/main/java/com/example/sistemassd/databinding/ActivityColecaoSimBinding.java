/*
 * Gives the SIM-collection screen typed, non-null references to twelve views from the
 * activity_colecao_sim layout, whose root is a ScrollView. The views come in matched pairs, one
 * per slot: a select button, a card and four texts each for slot 1 and slot 2. inflate creates the
 * tree and delegates to bind. bind checks the twelve IDs one after another and either builds the
 * holder from all of them or throws for the first one it cannot find. getRoot returns the same
 * ScrollView that bind received.
 */
package com.example.sistemassd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.sistemassd.R;

public final class ActivityColecaoSimBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Each field ending in 1 belongs to the first slot and its twin ending in 2 to the second. Code
   * that updates one slot should touch the matching set only.
   */
  @NonNull
  public final Button btnSelecionarSim1;

  @NonNull
  public final Button btnSelecionarSim2;

  /**
   * Card containers are LinearLayouts inside the scroll root, separate from the text views, which
   * are bound on their own.
   */
  @NonNull
  public final LinearLayout cardSim1;

  @NonNull
  public final LinearLayout cardSim2;

  @NonNull
  public final TextView txtEstadoSim1;

  @NonNull
  public final TextView txtEstadoSim2;

  @NonNull
  public final TextView txtNumeroSim1;

  @NonNull
  public final TextView txtNumeroSim2;

  @NonNull
  public final TextView txtOperadoraSim1;

  @NonNull
  public final TextView txtOperadoraSim2;

  @NonNull
  public final TextView txtSaldoSim1;

  @NonNull
  public final TextView txtSaldoSim2;

  /**
   * Private, so a holder exists only after bind has found every one of the twelve views.
   */
  private ActivityColecaoSimBinding(@NonNull ScrollView rootView,
      @NonNull Button btnSelecionarSim1, @NonNull Button btnSelecionarSim2,
      @NonNull LinearLayout cardSim1, @NonNull LinearLayout cardSim2,
      @NonNull TextView txtEstadoSim1, @NonNull TextView txtEstadoSim2,
      @NonNull TextView txtNumeroSim1, @NonNull TextView txtNumeroSim2,
      @NonNull TextView txtOperadoraSim1, @NonNull TextView txtOperadoraSim2,
      @NonNull TextView txtSaldoSim1, @NonNull TextView txtSaldoSim2) {
    this.rootView = rootView;
    this.btnSelecionarSim1 = btnSelecionarSim1;
    this.btnSelecionarSim2 = btnSelecionarSim2;
    this.cardSim1 = cardSim1;
    this.cardSim2 = cardSim2;
    this.txtEstadoSim1 = txtEstadoSim1;
    this.txtEstadoSim2 = txtEstadoSim2;
    this.txtNumeroSim1 = txtNumeroSim1;
    this.txtNumeroSim2 = txtNumeroSim2;
    this.txtOperadoraSim1 = txtOperadoraSim1;
    this.txtOperadoraSim2 = txtOperadoraSim2;
    this.txtSaldoSim1 = txtSaldoSim1;
    this.txtSaldoSim2 = txtSaldoSim2;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityColecaoSimBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no parent layout params and is not attached; the caller must add it
    // to a window or container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityColecaoSimBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the returned view the layout root. The parent, if
    // given, still supplies layout params for it.
    View root = inflater.inflate(R.layout.activity_colecao_sim, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true, or NullPointerException is thrown
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityColecaoSimBinding bind(@NonNull View rootView) {
    // On a missing view, the block is left with id holding that view's ID.
    int id;
    // The lookups run in a fixed order: both buttons, both cards, then the estado, numero,
    // operadora and saldo texts, slot 1 before slot 2. That order decides which absent view gets
    // reported.
    missingId: {
      id = R.id.btnSelecionarSim1;
      Button btnSelecionarSim1 = ViewBindings.findChildViewById(rootView, id);
      if (btnSelecionarSim1 == null) {
        break missingId;
      }

      id = R.id.btnSelecionarSim2;
      Button btnSelecionarSim2 = ViewBindings.findChildViewById(rootView, id);
      if (btnSelecionarSim2 == null) {
        break missingId;
      }

      id = R.id.cardSim1;
      LinearLayout cardSim1 = ViewBindings.findChildViewById(rootView, id);
      if (cardSim1 == null) {
        break missingId;
      }

      id = R.id.cardSim2;
      LinearLayout cardSim2 = ViewBindings.findChildViewById(rootView, id);
      if (cardSim2 == null) {
        break missingId;
      }

      id = R.id.txtEstadoSim1;
      TextView txtEstadoSim1 = ViewBindings.findChildViewById(rootView, id);
      if (txtEstadoSim1 == null) {
        break missingId;
      }

      id = R.id.txtEstadoSim2;
      TextView txtEstadoSim2 = ViewBindings.findChildViewById(rootView, id);
      if (txtEstadoSim2 == null) {
        break missingId;
      }

      id = R.id.txtNumeroSim1;
      TextView txtNumeroSim1 = ViewBindings.findChildViewById(rootView, id);
      if (txtNumeroSim1 == null) {
        break missingId;
      }

      id = R.id.txtNumeroSim2;
      TextView txtNumeroSim2 = ViewBindings.findChildViewById(rootView, id);
      if (txtNumeroSim2 == null) {
        break missingId;
      }

      id = R.id.txtOperadoraSim1;
      TextView txtOperadoraSim1 = ViewBindings.findChildViewById(rootView, id);
      if (txtOperadoraSim1 == null) {
        break missingId;
      }

      id = R.id.txtOperadoraSim2;
      TextView txtOperadoraSim2 = ViewBindings.findChildViewById(rootView, id);
      if (txtOperadoraSim2 == null) {
        break missingId;
      }

      id = R.id.txtSaldoSim1;
      TextView txtSaldoSim1 = ViewBindings.findChildViewById(rootView, id);
      if (txtSaldoSim1 == null) {
        break missingId;
      }

      id = R.id.txtSaldoSim2;
      TextView txtSaldoSim2 = ViewBindings.findChildViewById(rootView, id);
      if (txtSaldoSim2 == null) {
        break missingId;
      }

      // A ClassCastException comes from this cast when rootView is not a ScrollView, even if all
      // twelve IDs were found under it.
      return new ActivityColecaoSimBinding((ScrollView) rootView, btnSelecionarSim1,
          btnSelecionarSim2, cardSim1, cardSim2, txtEstadoSim1, txtEstadoSim2, txtNumeroSim1,
          txtNumeroSim2, txtOperadoraSim1, txtOperadoraSim2, txtSaldoSim1, txtSaldoSim2);
    }
    // Reached only through a break, with id set to the failing lookup. If txtNumeroSim1 and
    // txtSaldoSim2 are both missing, the first six checks pass and the message names txtNumeroSim1
    // alone, because the search stops there.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
