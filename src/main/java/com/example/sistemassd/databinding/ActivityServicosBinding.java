/*
 * Maps the activity_servicos layout to typed fields: one button, four text views and the root
 * LinearLayout. Either inflate overload builds the views and hands the root to bind. bind looks up
 * each child by ID and constructs the instance only when all five are found; otherwise it throws.
 * The public fields are therefore never null on a returned instance.
 */
package com.example.sistemassd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.sistemassd.R;

public final class ActivityServicosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnVoltarServicos;

  @NonNull
  public final TextView txtCodigoUSSD;

  @NonNull
  public final TextView txtEstado;

  @NonNull
  public final TextView txtInternet;

  @NonNull
  public final TextView txtTransferir;

  private ActivityServicosBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnVoltarServicos, @NonNull TextView txtCodigoUSSD,
      @NonNull TextView txtEstado, @NonNull TextView txtInternet, @NonNull TextView txtTransferir) {
    this.rootView = rootView;
    this.btnVoltarServicos = btnVoltarServicos;
    this.txtCodigoUSSD = txtCodigoUSSD;
    this.txtEstado = txtEstado;
    this.txtInternet = txtInternet;
    this.txtTransferir = txtTransferir;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityServicosBinding inflate(@NonNull LayoutInflater inflater) {
    // Standalone inflation with no parent; adding getRoot() to the screen is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityServicosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater, so the returned View is always this layout's
    // root. The parent, when given, only informs layout params, and a non-null parent is required
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_servicos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityServicosBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before every lookup, so after a break it holds the ID that was missing.
    // Lookups stop at the first absent view.
    missingId: {
      id = R.id.btnVoltarServicos;
      Button btnVoltarServicos = ViewBindings.findChildViewById(rootView, id);
      if (btnVoltarServicos == null) {
        break missingId;
      }

      id = R.id.txtCodigoUSSD;
      TextView txtCodigoUSSD = ViewBindings.findChildViewById(rootView, id);
      if (txtCodigoUSSD == null) {
        break missingId;
      }

      id = R.id.txtEstado;
      TextView txtEstado = ViewBindings.findChildViewById(rootView, id);
      if (txtEstado == null) {
        break missingId;
      }

      id = R.id.txtInternet;
      TextView txtInternet = ViewBindings.findChildViewById(rootView, id);
      if (txtInternet == null) {
        break missingId;
      }

      id = R.id.txtTransferir;
      TextView txtTransferir = ViewBindings.findChildViewById(rootView, id);
      if (txtTransferir == null) {
        break missingId;
      }

      // Succeeds only if the inflated root really is a LinearLayout; otherwise the cast throws
      // ClassCastException.
      return new ActivityServicosBinding((LinearLayout) rootView, btnVoltarServicos, txtCodigoUSSD,
          txtEstado, txtInternet, txtTransferir);
    }
    // Reports the missing view by its resource entry name, resolved from the same id left set by
    // the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
