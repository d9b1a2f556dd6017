/*
 * Gives the quick-actions screen typed references to its five image buttons and one status text,
 * taken from the activity_acoes_rapidas layout whose root is a ScrollView. inflate builds the view
 * tree and passes it to bind, or bind can be called on a tree that already exists. bind looks up
 * each required child in a fixed order and returns the holder only when all six are present;
 * otherwise it throws and names the first absent ID.
 */
package com.example.sistemassd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.sistemassd.R;

public final class ActivityAcoesRapidasBinding implements ViewBinding {
  /**
   * The tree passed to bind, cast to ScrollView, and reachable only through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton btnConsole;

  @NonNull
  public final ImageButton btnEnvioManual;

  @NonNull
  public final ImageButton btnHistorico;

  @NonNull
  public final ImageButton btnVoltar;

  @NonNull
  public final ImageButton btnWebhook;

  @NonNull
  public final TextView txtStatusWebhook;

  private ActivityAcoesRapidasBinding(@NonNull ScrollView rootView, @NonNull ImageButton btnConsole,
      @NonNull ImageButton btnEnvioManual, @NonNull ImageButton btnHistorico,
      @NonNull ImageButton btnVoltar, @NonNull ImageButton btnWebhook,
      @NonNull TextView txtStatusWebhook) {
    this.rootView = rootView;
    this.btnConsole = btnConsole;
    this.btnEnvioManual = btnEnvioManual;
    this.btnHistorico = btnHistorico;
    this.btnVoltar = btnVoltar;
    this.btnWebhook = btnWebhook;
    this.txtStatusWebhook = txtStatusWebhook;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAcoesRapidasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAcoesRapidasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false here even when attaching, because inflate with true
    // returns the parent instead of the layout root. The parent is still used to build layout
    // params, and addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_acoes_rapidas, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAcoesRapidasBinding bind(@NonNull View rootView) {
    // On a missing view, the block is left with id holding that view's ID.
    int id;
    missingId: {
      id = R.id.btnConsole;
      ImageButton btnConsole = ViewBindings.findChildViewById(rootView, id);
      if (btnConsole == null) {
        break missingId;
      }

      id = R.id.btnEnvioManual;
      ImageButton btnEnvioManual = ViewBindings.findChildViewById(rootView, id);
      if (btnEnvioManual == null) {
        break missingId;
      }

      id = R.id.btnHistorico;
      ImageButton btnHistorico = ViewBindings.findChildViewById(rootView, id);
      if (btnHistorico == null) {
        break missingId;
      }

      id = R.id.btnVoltar;
      ImageButton btnVoltar = ViewBindings.findChildViewById(rootView, id);
      if (btnVoltar == null) {
        break missingId;
      }

      id = R.id.btnWebhook;
      ImageButton btnWebhook = ViewBindings.findChildViewById(rootView, id);
      if (btnWebhook == null) {
        break missingId;
      }

      id = R.id.txtStatusWebhook;
      TextView txtStatusWebhook = ViewBindings.findChildViewById(rootView, id);
      if (txtStatusWebhook == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ScrollView, even when the tree
      // holds all six IDs.
      return new ActivityAcoesRapidasBinding((ScrollView) rootView, btnConsole, btnEnvioManual,
          btnHistorico, btnVoltar, btnWebhook, txtStatusWebhook);
    }
    // Reached only through a break. getResourceName turns id into its full resource name: if
    // btnHistorico is absent, the btnConsole and btnEnvioManual checks pass and the message ends
    // with id/btnHistorico.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
