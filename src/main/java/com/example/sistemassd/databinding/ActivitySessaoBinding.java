/*
 * Maps the activity_sessao layout, whose root is a ScrollView, to typed fields for its two edit
 * fields, one button and three text views. Inflation leads into bind, which resolves every child
 * by ID before building the instance. If any view is absent, bind throws NullPointerException
 * naming that view instead of returning. Each field's declared type must match the element in the
 * layout; for example, btnCriarConta and btnEsqueciSenha are looked up as TextView, not Button.
 */
package com.example.sistemassd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.sistemassd.R;

public final class ActivitySessaoBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnCriarConta;

  @NonNull
  public final Button btnEntrar;

  @NonNull
  public final TextView btnEsqueciSenha;

  @NonNull
  public final EditText edtEmail;

  @NonNull
  public final EditText edtSenha;

  @NonNull
  public final TextView txtStatus;

  private ActivitySessaoBinding(@NonNull ScrollView rootView, @NonNull TextView btnCriarConta,
      @NonNull Button btnEntrar, @NonNull TextView btnEsqueciSenha, @NonNull EditText edtEmail,
      @NonNull EditText edtSenha, @NonNull TextView txtStatus) {
    this.rootView = rootView;
    this.btnCriarConta = btnCriarConta;
    this.btnEntrar = btnEntrar;
    this.btnEsqueciSenha = btnEsqueciSenha;
    this.edtEmail = edtEmail;
    this.edtSenha = edtSenha;
    this.txtStatus = txtStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySessaoBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attaching; the caller shows getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySessaoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so root is this layout's ScrollView even
    // when a parent is given. A null parent combined with attachToParent true fails on the addView
    // call below.
    View root = inflater.inflate(R.layout.activity_sessao, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySessaoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Before each search the current ID goes into id, so breaking out leaves the first missing
    // view's ID for the error below.
    missingId: {
      id = R.id.btnCriarConta;
      // Typed as TextView even though its name suggests a button, matching the field declared
      // above.
      TextView btnCriarConta = ViewBindings.findChildViewById(rootView, id);
      if (btnCriarConta == null) {
        break missingId;
      }

      id = R.id.btnEntrar;
      Button btnEntrar = ViewBindings.findChildViewById(rootView, id);
      if (btnEntrar == null) {
        break missingId;
      }

      id = R.id.btnEsqueciSenha;
      TextView btnEsqueciSenha = ViewBindings.findChildViewById(rootView, id);
      if (btnEsqueciSenha == null) {
        break missingId;
      }

      id = R.id.edtEmail;
      EditText edtEmail = ViewBindings.findChildViewById(rootView, id);
      if (edtEmail == null) {
        break missingId;
      }

      id = R.id.edtSenha;
      EditText edtSenha = ViewBindings.findChildViewById(rootView, id);
      if (edtSenha == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      // The root must be a ScrollView; a layout with another root type fails this cast.
      return new ActivitySessaoBinding((ScrollView) rootView, btnCriarConta, btnEntrar,
          btnEsqueciSenha, edtEmail, edtSenha, txtStatus);
    }
    // Looks up the readable resource name of the missing ID so the exception message identifies
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
