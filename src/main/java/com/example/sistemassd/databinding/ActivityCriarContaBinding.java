/*
 * Binds the account-creation layout. inflate loads R.layout.activity_criar_conta and passes its
 * root to bind, which finds six views by id below the ScrollView root and wraps them in an object
 * whose fields cannot change. The first id not found stops binding with a NullPointerException
 * carrying its resource name, so a returned binding has every field set.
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

public final class ActivityCriarContaBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCriarConta;

  /**
   * Although it is named like a button, this field is typed TextView. The layout may use a plain
   * TextView or any subclass under this id, and callers get only TextView methods on it.
   */
  @NonNull
  public final TextView btnVoltarLogin;

  @NonNull
  public final EditText edtEmail;

  @NonNull
  public final EditText edtNome;

  @NonNull
  public final EditText edtSenha;

  @NonNull
  public final TextView txtStatus;

  private ActivityCriarContaBinding(@NonNull ScrollView rootView, @NonNull Button btnCriarConta,
      @NonNull TextView btnVoltarLogin, @NonNull EditText edtEmail, @NonNull EditText edtNome,
      @NonNull EditText edtSenha, @NonNull TextView txtStatus) {
    this.rootView = rootView;
    this.btnCriarConta = btnCriarConta;
    this.btnVoltarLogin = btnVoltarLogin;
    this.edtEmail = edtEmail;
    this.edtNome = edtNome;
    this.edtSenha = edtSenha;
    this.txtStatus = txtStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCriarContaBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false. With no parent, the root's layout_ attributes
    // are not turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCriarContaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false makes LayoutInflater return the layout root rather than parent, which
    // bind needs. When attachToParent is true, parent must not be null, since addView is called on
    // it.
    View root = inflater.inflate(R.layout.activity_criar_conta, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCriarContaBinding bind(@NonNull View rootView) {
    // Any view that is not found leaves the block with its id, for the error below.
    int id;
    // Ids are checked in the order below, and only the first missing one is reported. If edtEmail
    // and txtStatus are both absent, the error names edtEmail.
    missingId: {
      id = R.id.btnCriarConta;
      Button btnCriarConta = ViewBindings.findChildViewById(rootView, id);
      if (btnCriarConta == null) {
        break missingId;
      }

      id = R.id.btnVoltarLogin;
      // Any TextView, including a Button, satisfies this lookup. A view of an unrelated class
      // under this id throws ClassCastException at the assignment.
      TextView btnVoltarLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnVoltarLogin == null) {
        break missingId;
      }

      id = R.id.edtEmail;
      EditText edtEmail = ViewBindings.findChildViewById(rootView, id);
      if (edtEmail == null) {
        break missingId;
      }

      id = R.id.edtNome;
      EditText edtNome = ViewBindings.findChildViewById(rootView, id);
      if (edtNome == null) {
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

      // Reached only when all six views exist. A root that is not a ScrollView still fails at this
      // cast with ClassCastException.
      return new ActivityCriarContaBinding((ScrollView) rootView, btnCriarConta, btnVoltarLogin,
          edtEmail, edtNome, edtSenha, txtStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
