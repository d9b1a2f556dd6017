/*
 * Gives typed, final references to the views of the activity_webhook layout: a ScrollView root,
 * eight Buttons, one ImageButton and seven TextViews. The one-argument inflate forwards to the
 * three-argument inflate, which inflates R.layout.activity_webhook and hands the root to bind.
 * bind looks up each required id and only then calls the private constructor, so every instance
 * holds all sixteen child views. bind can also be called directly on a view already inflated from
 * this layout, but that view's root must be a ScrollView.
 */
package com.example.sistemassd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.sistemassd.R;

/**
 * Instances come only from bind, since the constructor is private, and they hold nothing but final
 * view references.
 */
public final class ActivityWebhookBinding implements ViewBinding {
  /**
   * Root of the inflated hierarchy; it stays private and is exposed through getRoot with its
   * concrete ScrollView type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCopiarBotToken;

  @NonNull
  public final Button btnCopiarEndereco;

  @NonNull
  public final Button btnCopiarEndpoint;

  @NonNull
  public final Button btnCopiarUid;

  @NonNull
  public final Button btnCopiarUrl;

  @NonNull
  public final Button btnGerarBotToken;

  @NonNull
  public final Button btnIniciarWebhook;

  @NonNull
  public final Button btnPararWebhook;

  /**
   * The only ImageButton here. The typed lookup in bind casts to ImageButton, so a view of another
   * type under R.id.btnVoltar fails with ClassCastException rather than with the missing-view
   * exception.
   */
  @NonNull
  public final ImageButton btnVoltar;

  @NonNull
  public final TextView txtBotToken;

  @NonNull
  public final TextView txtEnderecoLocal;

  @NonNull
  public final TextView txtEndpoint;

  @NonNull
  public final TextView txtPorta;

  @NonNull
  public final TextView txtStatusBotToken;

  @NonNull
  public final TextView txtStatusServidor;

  @NonNull
  public final TextView txtUid;

  /**
   * Only bind calls this, after every lookup has succeeded, so none of these arguments is null.
   */
  private ActivityWebhookBinding(@NonNull ScrollView rootView, @NonNull Button btnCopiarBotToken,
      @NonNull Button btnCopiarEndereco, @NonNull Button btnCopiarEndpoint,
      @NonNull Button btnCopiarUid, @NonNull Button btnCopiarUrl,
      @NonNull Button btnGerarBotToken, @NonNull Button btnIniciarWebhook,
      @NonNull Button btnPararWebhook, @NonNull ImageButton btnVoltar,
      @NonNull TextView txtBotToken, @NonNull TextView txtEnderecoLocal,
      @NonNull TextView txtEndpoint, @NonNull TextView txtPorta,
      @NonNull TextView txtStatusBotToken, @NonNull TextView txtStatusServidor,
      @NonNull TextView txtUid) {
    this.rootView = rootView;
    this.btnCopiarBotToken = btnCopiarBotToken;
    this.btnCopiarEndereco = btnCopiarEndereco;
    this.btnCopiarEndpoint = btnCopiarEndpoint;
    this.btnCopiarUid = btnCopiarUid;
    this.btnCopiarUrl = btnCopiarUrl;
    this.btnGerarBotToken = btnGerarBotToken;
    this.btnIniciarWebhook = btnIniciarWebhook;
    this.btnPararWebhook = btnPararWebhook;
    this.btnVoltar = btnVoltar;
    this.txtBotToken = txtBotToken;
    this.txtEnderecoLocal = txtEnderecoLocal;
    this.txtEndpoint = txtEndpoint;
    this.txtPorta = txtPorta;
    this.txtStatusBotToken = txtStatusBotToken;
    this.txtStatusServidor = txtStatusServidor;
    this.txtUid = txtUid;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebhookBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root's XML layout parameters are not applied and nothing
    // is attached; the caller must add getRoot() to a window or container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebhookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so LayoutInflater uses parent only to build the root's layout
    // parameters and returns the layout root itself rather than parent. Attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.activity_webhook, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent; if parent is null, this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebhookBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, reported below.
    int id;
    // Lookups run in a fixed order, so when several views are absent only the first one in this
    // order is reported. For example, if btnCopiarEndereco and txtUid are both missing, the
    // message names btnCopiarEndereco.
    missingId: {
      id = R.id.btnCopiarBotToken;
      Button btnCopiarBotToken = ViewBindings.findChildViewById(rootView, id);
      if (btnCopiarBotToken == null) {
        break missingId;
      }

      id = R.id.btnCopiarEndereco;
      Button btnCopiarEndereco = ViewBindings.findChildViewById(rootView, id);
      if (btnCopiarEndereco == null) {
        break missingId;
      }

      id = R.id.btnCopiarEndpoint;
      Button btnCopiarEndpoint = ViewBindings.findChildViewById(rootView, id);
      if (btnCopiarEndpoint == null) {
        break missingId;
      }

      id = R.id.btnCopiarUid;
      Button btnCopiarUid = ViewBindings.findChildViewById(rootView, id);
      if (btnCopiarUid == null) {
        break missingId;
      }

      id = R.id.btnCopiarUrl;
      Button btnCopiarUrl = ViewBindings.findChildViewById(rootView, id);
      if (btnCopiarUrl == null) {
        break missingId;
      }

      id = R.id.btnGerarBotToken;
      Button btnGerarBotToken = ViewBindings.findChildViewById(rootView, id);
      if (btnGerarBotToken == null) {
        break missingId;
      }

      id = R.id.btnIniciarWebhook;
      Button btnIniciarWebhook = ViewBindings.findChildViewById(rootView, id);
      if (btnIniciarWebhook == null) {
        break missingId;
      }

      id = R.id.btnPararWebhook;
      Button btnPararWebhook = ViewBindings.findChildViewById(rootView, id);
      if (btnPararWebhook == null) {
        break missingId;
      }

      id = R.id.btnVoltar;
      ImageButton btnVoltar = ViewBindings.findChildViewById(rootView, id);
      if (btnVoltar == null) {
        break missingId;
      }

      id = R.id.txtBotToken;
      TextView txtBotToken = ViewBindings.findChildViewById(rootView, id);
      if (txtBotToken == null) {
        break missingId;
      }

      id = R.id.txtEnderecoLocal;
      TextView txtEnderecoLocal = ViewBindings.findChildViewById(rootView, id);
      if (txtEnderecoLocal == null) {
        break missingId;
      }

      id = R.id.txtEndpoint;
      TextView txtEndpoint = ViewBindings.findChildViewById(rootView, id);
      if (txtEndpoint == null) {
        break missingId;
      }

      id = R.id.txtPorta;
      TextView txtPorta = ViewBindings.findChildViewById(rootView, id);
      if (txtPorta == null) {
        break missingId;
      }

      id = R.id.txtStatusBotToken;
      TextView txtStatusBotToken = ViewBindings.findChildViewById(rootView, id);
      if (txtStatusBotToken == null) {
        break missingId;
      }

      id = R.id.txtStatusServidor;
      TextView txtStatusServidor = ViewBindings.findChildViewById(rootView, id);
      if (txtStatusServidor == null) {
        break missingId;
      }

      id = R.id.txtUid;
      TextView txtUid = ViewBindings.findChildViewById(rootView, id);
      if (txtUid == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups found a view. The cast throws ClassCastException if
      // the root is not a ScrollView, as when bind is given a view from another layout.
      return new ActivityWebhookBinding((ScrollView) rootView, btnCopiarBotToken,
          btnCopiarEndereco, btnCopiarEndpoint, btnCopiarUid, btnCopiarUrl, btnGerarBotToken,
          btnIniciarWebhook, btnPararWebhook, btnVoltar, txtBotToken, txtEnderecoLocal,
          txtEndpoint, txtPorta, txtStatusBotToken, txtStatusServidor, txtUid);
    }
    // id still holds the id that failed, and getResourceName turns it into a package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
