/*
 * Maps the activity_main layout to typed fields. These are a LinearLayout root, two LinearLayout
 * containers for account controls and bottom navigation, seven buttons, and five more
 * LinearLayouts whose ids start with nav. Containers are looked up by id just like the buttons, so
 * removing or retyping any of these fourteen child views in the layout makes bind fail. inflate
 * creates the tree and hands it to bind. bind alone constructs the object, checking every id
 * before the constructor runs.
 */
package com.example.sistemassd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.sistemassd.R;

/**
 * Immutable holder: every field is final and public except the root, which is read through
 * getRoot.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Container views are bound as LinearLayout, so the layout must declare them with that type for
   * the assignment in bind to hold.
   */
  @NonNull
  public final LinearLayout accountControls;

  @NonNull
  public final LinearLayout bottomNavigation;

  @NonNull
  public final Button btnConfiguracoes;

  @NonNull
  public final Button btnConsole;

  @NonNull
  public final Button btnContaAdmin;

  @NonNull
  public final Button btnEnviarMegas;

  @NonNull
  public final Button btnHistorico;

  @NonNull
  public final Button btnRecebimentos;

  @NonNull
  public final Button btnSairConta;

  @NonNull
  public final LinearLayout navConsole;

  @NonNull
  public final LinearLayout navEnviarMegas;

  @NonNull
  public final LinearLayout navHistorico;

  @NonNull
  public final LinearLayout navInicio;

  @NonNull
  public final LinearLayout navRecebimentos;

  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout accountControls, @NonNull LinearLayout bottomNavigation,
      @NonNull Button btnConfiguracoes, @NonNull Button btnConsole, @NonNull Button btnContaAdmin,
      @NonNull Button btnEnviarMegas, @NonNull Button btnHistorico,
      @NonNull Button btnRecebimentos, @NonNull Button btnSairConta,
      @NonNull LinearLayout navConsole, @NonNull LinearLayout navEnviarMegas,
      @NonNull LinearLayout navHistorico, @NonNull LinearLayout navInicio,
      @NonNull LinearLayout navRecebimentos) {
    // Only bind calls this private constructor, after every argument has been found non-null.
    this.rootView = rootView;
    this.accountControls = accountControls;
    this.bottomNavigation = bottomNavigation;
    this.btnConfiguracoes = btnConfiguracoes;
    this.btnConsole = btnConsole;
    this.btnContaAdmin = btnContaAdmin;
    this.btnEnviarMegas = btnEnviarMegas;
    this.btnHistorico = btnHistorico;
    this.btnRecebimentos = btnRecebimentos;
    this.btnSairConta = btnSairConta;
    this.navConsole = navConsole;
    this.navEnviarMegas = navEnviarMegas;
    this.navHistorico = navHistorico;
    this.navInicio = navInicio;
    this.navRecebimentos = navRecebimentos;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, returning a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the inflater from attaching, but parent still shapes the root's layout
    // params. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Fourteen lookups run in a fixed order, containers first; the first null breaks out of the
    // block with id still set to that view's resource.
    missingId: {
      id = R.id.accountControls;
      LinearLayout accountControls = ViewBindings.findChildViewById(rootView, id);
      if (accountControls == null) {
        break missingId;
      }

      id = R.id.bottomNavigation;
      LinearLayout bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.btnConfiguracoes;
      Button btnConfiguracoes = ViewBindings.findChildViewById(rootView, id);
      if (btnConfiguracoes == null) {
        break missingId;
      }

      id = R.id.btnConsole;
      Button btnConsole = ViewBindings.findChildViewById(rootView, id);
      if (btnConsole == null) {
        break missingId;
      }

      id = R.id.btnContaAdmin;
      Button btnContaAdmin = ViewBindings.findChildViewById(rootView, id);
      if (btnContaAdmin == null) {
        break missingId;
      }

      id = R.id.btnEnviarMegas;
      Button btnEnviarMegas = ViewBindings.findChildViewById(rootView, id);
      if (btnEnviarMegas == null) {
        break missingId;
      }

      id = R.id.btnHistorico;
      Button btnHistorico = ViewBindings.findChildViewById(rootView, id);
      if (btnHistorico == null) {
        break missingId;
      }

      id = R.id.btnRecebimentos;
      Button btnRecebimentos = ViewBindings.findChildViewById(rootView, id);
      if (btnRecebimentos == null) {
        break missingId;
      }

      id = R.id.btnSairConta;
      Button btnSairConta = ViewBindings.findChildViewById(rootView, id);
      if (btnSairConta == null) {
        break missingId;
      }

      id = R.id.navConsole;
      LinearLayout navConsole = ViewBindings.findChildViewById(rootView, id);
      if (navConsole == null) {
        break missingId;
      }

      id = R.id.navEnviarMegas;
      LinearLayout navEnviarMegas = ViewBindings.findChildViewById(rootView, id);
      if (navEnviarMegas == null) {
        break missingId;
      }

      id = R.id.navHistorico;
      LinearLayout navHistorico = ViewBindings.findChildViewById(rootView, id);
      if (navHistorico == null) {
        break missingId;
      }

      id = R.id.navInicio;
      LinearLayout navInicio = ViewBindings.findChildViewById(rootView, id);
      if (navInicio == null) {
        break missingId;
      }

      id = R.id.navRecebimentos;
      LinearLayout navRecebimentos = ViewBindings.findChildViewById(rootView, id);
      if (navRecebimentos == null) {
        break missingId;
      }

      // Every child was found; the root is cast to LinearLayout and all fourteen references are
      // stored, so the fields never hold null.
      return new ActivityMainBinding((LinearLayout) rootView, accountControls, bottomNavigation,
          btnConfiguracoes, btnConsole, btnContaAdmin, btnEnviarMegas, btnHistorico,
          btnRecebimentos, btnSairConta, navConsole, navEnviarMegas, navHistorico, navInicio,
          navRecebimentos);
    }
    // Resolves the failing id to its resource name, so the exception text names, say, navInicio
    // rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a layout lacking any bound view fails immediately at
    // bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
