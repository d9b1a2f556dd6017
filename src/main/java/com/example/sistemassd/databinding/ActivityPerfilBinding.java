/*
 * Binds the activity_perfil layout: a ScrollView root with three buttons, one ImageView and eight
 * TextViews. Both inflate overloads end in bind, which searches for the twelve child ids in
 * declaration order and builds the instance only if all are present. The result is a fixed set of
 * non-null references, so code using it can read or update these views without further lookups.
 */
package com.example.sistemassd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.sistemassd.R;

public final class ActivityPerfilBinding implements ViewBinding {
  /**
   * The root ScrollView is the only view kept private; getRoot returns it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnAlterarFoto;

  @NonNull
  public final Button btnSairPerfil;

  @NonNull
  public final Button btnVoltarPerfil;

  /**
   * The only ImageView in the binding; bind requires the view under this id to be assignable to
   * ImageView.
   */
  @NonNull
  public final ImageView imgFotoPerfil;

  @NonNull
  public final TextView txtAdminPerfil;

  @NonNull
  public final TextView txtDispositivoPerfil;

  @NonNull
  public final TextView txtEmailPerfil;

  @NonNull
  public final TextView txtMensagemPerfil;

  @NonNull
  public final TextView txtModeloPerfil;

  @NonNull
  public final TextView txtNomePerfil;

  @NonNull
  public final TextView txtStatusPerfil;

  @NonNull
  public final TextView txtUidPerfil;

  /**
   * Private, so instances come only from bind after all twelve views were found.
   */
  private ActivityPerfilBinding(@NonNull ScrollView rootView, @NonNull Button btnAlterarFoto,
      @NonNull Button btnSairPerfil, @NonNull Button btnVoltarPerfil,
      @NonNull ImageView imgFotoPerfil, @NonNull TextView txtAdminPerfil,
      @NonNull TextView txtDispositivoPerfil, @NonNull TextView txtEmailPerfil,
      @NonNull TextView txtMensagemPerfil, @NonNull TextView txtModeloPerfil,
      @NonNull TextView txtNomePerfil, @NonNull TextView txtStatusPerfil,
      @NonNull TextView txtUidPerfil) {
    this.rootView = rootView;
    this.btnAlterarFoto = btnAlterarFoto;
    this.btnSairPerfil = btnSairPerfil;
    this.btnVoltarPerfil = btnVoltarPerfil;
    this.imgFotoPerfil = imgFotoPerfil;
    this.txtAdminPerfil = txtAdminPerfil;
    this.txtDispositivoPerfil = txtDispositivoPerfil;
    this.txtEmailPerfil = txtEmailPerfil;
    this.txtMensagemPerfil = txtMensagemPerfil;
    this.txtModeloPerfil = txtModeloPerfil;
    this.txtNomePerfil = txtNomePerfil;
    this.txtStatusPerfil = txtStatusPerfil;
    this.txtUidPerfil = txtUidPerfil;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPerfilBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment: the caller receives a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPerfilBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater does not add the root, though parent, when given, still
    // determines the layout params. A true attachToParent requires parent to be non-null for
    // addView.
    View root = inflater.inflate(R.layout.activity_perfil, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPerfilBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each of the twelve lookups sets id first; a null result breaks to the throw with id naming
    // the first absent view in this order.
    missingId: {
      id = R.id.btnAlterarFoto;
      Button btnAlterarFoto = ViewBindings.findChildViewById(rootView, id);
      if (btnAlterarFoto == null) {
        break missingId;
      }

      id = R.id.btnSairPerfil;
      Button btnSairPerfil = ViewBindings.findChildViewById(rootView, id);
      if (btnSairPerfil == null) {
        break missingId;
      }

      id = R.id.btnVoltarPerfil;
      Button btnVoltarPerfil = ViewBindings.findChildViewById(rootView, id);
      if (btnVoltarPerfil == null) {
        break missingId;
      }

      id = R.id.imgFotoPerfil;
      ImageView imgFotoPerfil = ViewBindings.findChildViewById(rootView, id);
      if (imgFotoPerfil == null) {
        break missingId;
      }

      id = R.id.txtAdminPerfil;
      TextView txtAdminPerfil = ViewBindings.findChildViewById(rootView, id);
      if (txtAdminPerfil == null) {
        break missingId;
      }

      id = R.id.txtDispositivoPerfil;
      TextView txtDispositivoPerfil = ViewBindings.findChildViewById(rootView, id);
      if (txtDispositivoPerfil == null) {
        break missingId;
      }

      id = R.id.txtEmailPerfil;
      TextView txtEmailPerfil = ViewBindings.findChildViewById(rootView, id);
      if (txtEmailPerfil == null) {
        break missingId;
      }

      id = R.id.txtMensagemPerfil;
      TextView txtMensagemPerfil = ViewBindings.findChildViewById(rootView, id);
      if (txtMensagemPerfil == null) {
        break missingId;
      }

      id = R.id.txtModeloPerfil;
      TextView txtModeloPerfil = ViewBindings.findChildViewById(rootView, id);
      if (txtModeloPerfil == null) {
        break missingId;
      }

      id = R.id.txtNomePerfil;
      TextView txtNomePerfil = ViewBindings.findChildViewById(rootView, id);
      if (txtNomePerfil == null) {
        break missingId;
      }

      id = R.id.txtStatusPerfil;
      TextView txtStatusPerfil = ViewBindings.findChildViewById(rootView, id);
      if (txtStatusPerfil == null) {
        break missingId;
      }

      id = R.id.txtUidPerfil;
      TextView txtUidPerfil = ViewBindings.findChildViewById(rootView, id);
      if (txtUidPerfil == null) {
        break missingId;
      }

      // All twelve views exist here; casting the root requires it to be a ScrollView, otherwise a
      // ClassCastException is thrown.
      return new ActivityPerfilBinding((ScrollView) rootView, btnAlterarFoto, btnSairPerfil,
          btnVoltarPerfil, imgFotoPerfil, txtAdminPerfil, txtDispositivoPerfil, txtEmailPerfil,
          txtMensagemPerfil, txtModeloPerfil, txtNomePerfil, txtStatusPerfil, txtUidPerfil);
    }
    // Resource name lookup turns the failing id into readable text, for example the txtUidPerfil
    // entry if that view were absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception replaces a null field, so a layout lacking any of these views cannot produce a
    // partially bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
