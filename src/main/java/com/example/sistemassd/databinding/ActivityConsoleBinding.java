/*
 * Binds the console layout. inflate loads R.layout.activity_console and hands its root to bind,
 * which resolves six child views by id. It then wraps them, together with the LinearLayout root,
 * in an object whose fields cannot change. Lookup stops at the first id not found and throws with
 * that id's resource name, so a returned binding never has a null field.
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

public final class ActivityConsoleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnLimparConsole;

  @NonNull
  public final Button btnVoltarConsole;

  /**
   * This inner ScrollView is separate from the root. The root is a LinearLayout, and this view is
   * one of its descendants found by id.
   */
  @NonNull
  public final ScrollView scrollConsole;

  @NonNull
  public final TextView txtConsole;

  @NonNull
  public final TextView txtQuantidadeLogs;

  @NonNull
  public final TextView txtStatusConsole;

  private ActivityConsoleBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnLimparConsole, @NonNull Button btnVoltarConsole,
      @NonNull ScrollView scrollConsole, @NonNull TextView txtConsole,
      @NonNull TextView txtQuantidadeLogs, @NonNull TextView txtStatusConsole) {
    this.rootView = rootView;
    this.btnLimparConsole = btnLimparConsole;
    this.btnVoltarConsole = btnVoltarConsole;
    this.scrollConsole = scrollConsole;
    this.txtConsole = txtConsole;
    this.txtQuantidadeLogs = txtQuantidadeLogs;
    this.txtStatusConsole = txtStatusConsole;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConsoleBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching. The root's layout_
    // attributes therefore get no LayoutParams from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConsoleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached, so the returned view is the layout root that bind expects.
    // parent only supplies LayoutParams here, and must be non-null when attachToParent is true
    // because addView is then called on it.
    View root = inflater.inflate(R.layout.activity_console, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConsoleBinding bind(@NonNull View rootView) {
    // Any view that is not found leaves the block with its id, for the error below.
    int id;
    // The checks run in a fixed order. If btnLimparConsole and txtConsole are both missing, the
    // exception names btnLimparConsole, because the first break skips every later lookup.
    missingId: {
      id = R.id.btnLimparConsole;
      // The result is cast on assignment. A view under this id that is not a Button throws
      // ClassCastException rather than being treated as missing.
      Button btnLimparConsole = ViewBindings.findChildViewById(rootView, id);
      if (btnLimparConsole == null) {
        break missingId;
      }

      id = R.id.btnVoltarConsole;
      Button btnVoltarConsole = ViewBindings.findChildViewById(rootView, id);
      if (btnVoltarConsole == null) {
        break missingId;
      }

      id = R.id.scrollConsole;
      ScrollView scrollConsole = ViewBindings.findChildViewById(rootView, id);
      if (scrollConsole == null) {
        break missingId;
      }

      id = R.id.txtConsole;
      TextView txtConsole = ViewBindings.findChildViewById(rootView, id);
      if (txtConsole == null) {
        break missingId;
      }

      id = R.id.txtQuantidadeLogs;
      TextView txtQuantidadeLogs = ViewBindings.findChildViewById(rootView, id);
      if (txtQuantidadeLogs == null) {
        break missingId;
      }

      id = R.id.txtStatusConsole;
      TextView txtStatusConsole = ViewBindings.findChildViewById(rootView, id);
      if (txtStatusConsole == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after all six
      // children were found.
      return new ActivityConsoleBinding((LinearLayout) rootView, btnLimparConsole, btnVoltarConsole,
          scrollConsole, txtConsole, txtQuantidadeLogs, txtStatusConsole);
    }
    // getResourceName turns the failing numeric id into its "package:id/entry" name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
