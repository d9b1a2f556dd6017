/*
 * Binds the dialog_menu_conta layout: a ScrollView root holding nine LinearLayouts and four
 * TextViews, one of which is btnMenuFechar. The one-argument inflate calls the three-argument
 * inflate, which inflates the layout without attaching it through the inflater, optionally adds
 * the root to parent, and hands it to bind. bind looks up all thirteen ids in a fixed order and
 * calls the private constructor only if every one was found; otherwise it throws with the name of
 * the first missing id.
 */
package com.example.sistemassd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.sistemassd.R;

/**
 * Each field is final and non-null once built, so holders can read the fields without checks; a
 * freshly inflated layout needs a new binding.
 */
public final class DialogMenuContaBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Menu entries are LinearLayouts, not Buttons. The lookup casts each found view, so if the
   * layout changes an entry's view to anything other than a LinearLayout, bind throws
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout btnMenuAgendarEnvios;

  @NonNull
  public final LinearLayout btnMenuContasDialog;

  @NonNull
  public final LinearLayout btnMenuCriarContaDialog;

  @NonNull
  public final LinearLayout btnMenuDefinicoesDialog;

  @NonNull
  public final LinearLayout btnMenuDispositivosDialog;

  /**
   * Named like an action but declared as TextView, so a Button under this id would also bind,
   * while a LinearLayout would not.
   */
  @NonNull
  public final TextView btnMenuFechar;

  @NonNull
  public final LinearLayout btnMenuGestaoSim;

  @NonNull
  public final LinearLayout btnMenuSairDialog;

  @NonNull
  public final LinearLayout btnMenuStockDialog;

  @NonNull
  public final LinearLayout btnMenuTransferirCredito;

  @NonNull
  public final TextView txtMenuContasSubtitulo;

  @NonNull
  public final TextView txtMenuEmail;

  @NonNull
  public final TextView txtMenuNome;

  /**
   * Private because bind is the only caller, and it passes views it has already checked for null.
   */
  private DialogMenuContaBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout btnMenuAgendarEnvios, @NonNull LinearLayout btnMenuContasDialog,
      @NonNull LinearLayout btnMenuCriarContaDialog,
      @NonNull LinearLayout btnMenuDefinicoesDialog,
      @NonNull LinearLayout btnMenuDispositivosDialog, @NonNull TextView btnMenuFechar,
      @NonNull LinearLayout btnMenuGestaoSim, @NonNull LinearLayout btnMenuSairDialog,
      @NonNull LinearLayout btnMenuStockDialog,
      @NonNull LinearLayout btnMenuTransferirCredito, @NonNull TextView txtMenuContasSubtitulo,
      @NonNull TextView txtMenuEmail, @NonNull TextView txtMenuNome) {
    this.rootView = rootView;
    this.btnMenuAgendarEnvios = btnMenuAgendarEnvios;
    this.btnMenuContasDialog = btnMenuContasDialog;
    this.btnMenuCriarContaDialog = btnMenuCriarContaDialog;
    this.btnMenuDefinicoesDialog = btnMenuDefinicoesDialog;
    this.btnMenuDispositivosDialog = btnMenuDispositivosDialog;
    this.btnMenuFechar = btnMenuFechar;
    this.btnMenuGestaoSim = btnMenuGestaoSim;
    this.btnMenuSairDialog = btnMenuSairDialog;
    this.btnMenuStockDialog = btnMenuStockDialog;
    this.btnMenuTransferirCredito = btnMenuTransferirCredito;
    this.txtMenuContasSubtitulo = txtMenuContasSubtitulo;
    this.txtMenuEmail = txtMenuEmail;
    this.txtMenuNome = txtMenuNome;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMenuContaBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, nothing is attached and the root's XML layout parameters are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMenuContaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so the returned view is the root of
    // dialog_menu_conta and not parent.
    View root = inflater.inflate(R.layout.dialog_menu_conta, parent, false);
    if (attachToParent) {
      // parent must be non-null here; a null parent with attachToParent true throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMenuContaBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, reported below.
    int id;
    // The order of these thirteen lookups decides which id is reported. If btnMenuFechar and
    // txtMenuNome are both absent, btnMenuFechar is checked first and is the one named.
    missingId: {
      id = R.id.btnMenuAgendarEnvios;
      LinearLayout btnMenuAgendarEnvios = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuAgendarEnvios == null) {
        break missingId;
      }

      id = R.id.btnMenuContasDialog;
      LinearLayout btnMenuContasDialog = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuContasDialog == null) {
        break missingId;
      }

      id = R.id.btnMenuCriarContaDialog;
      LinearLayout btnMenuCriarContaDialog = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuCriarContaDialog == null) {
        break missingId;
      }

      id = R.id.btnMenuDefinicoesDialog;
      LinearLayout btnMenuDefinicoesDialog = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuDefinicoesDialog == null) {
        break missingId;
      }

      id = R.id.btnMenuDispositivosDialog;
      LinearLayout btnMenuDispositivosDialog = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuDispositivosDialog == null) {
        break missingId;
      }

      id = R.id.btnMenuFechar;
      TextView btnMenuFechar = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuFechar == null) {
        break missingId;
      }

      id = R.id.btnMenuGestaoSim;
      LinearLayout btnMenuGestaoSim = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuGestaoSim == null) {
        break missingId;
      }

      id = R.id.btnMenuSairDialog;
      LinearLayout btnMenuSairDialog = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuSairDialog == null) {
        break missingId;
      }

      id = R.id.btnMenuStockDialog;
      LinearLayout btnMenuStockDialog = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuStockDialog == null) {
        break missingId;
      }

      id = R.id.btnMenuTransferirCredito;
      LinearLayout btnMenuTransferirCredito = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuTransferirCredito == null) {
        break missingId;
      }

      id = R.id.txtMenuContasSubtitulo;
      TextView txtMenuContasSubtitulo = ViewBindings.findChildViewById(rootView, id);
      if (txtMenuContasSubtitulo == null) {
        break missingId;
      }

      id = R.id.txtMenuEmail;
      TextView txtMenuEmail = ViewBindings.findChildViewById(rootView, id);
      if (txtMenuEmail == null) {
        break missingId;
      }

      id = R.id.txtMenuNome;
      TextView txtMenuNome = ViewBindings.findChildViewById(rootView, id);
      if (txtMenuNome == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed; the root cast throws ClassCastException
      // for a root that is not a ScrollView.
      return new DialogMenuContaBinding((ScrollView) rootView, btnMenuAgendarEnvios,
          btnMenuContasDialog, btnMenuCriarContaDialog, btnMenuDefinicoesDialog,
          btnMenuDispositivosDialog, btnMenuFechar, btnMenuGestaoSim, btnMenuSairDialog,
          btnMenuStockDialog, btnMenuTransferirCredito, txtMenuContasSubtitulo, txtMenuEmail,
          txtMenuNome);
    }
    // Uses the id last assigned before the break to build the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
