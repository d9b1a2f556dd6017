/*
 * Wraps the activity_login layout: a ScrollView root with email and password fields, an enter
 * button, two TextViews with button-style names, and a status text. All construction goes through
 * bind, reached directly or via inflate, which checks six ids in a fixed order before building the
 * instance. btnCriarConta and btnEsqueciSenha are typed as TextView, so only TextView methods are
 * available on them through this class.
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

public final class ActivityLoginBinding implements ViewBinding {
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

  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull TextView btnCriarConta,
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
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached from any container; the caller attaches getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment happens through addView only when requested, so a null parent is allowed only
    // with attachToParent false.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in declaration order and stop at the first null, so id then names that view.
    missingId: {
      id = R.id.btnCriarConta;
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

      // All six views exist at this point; the root is cast to ScrollView, which fails for any
      // other root type.
      return new ActivityLoginBinding((ScrollView) rootView, btnCriarConta, btnEntrar,
          btnEsqueciSenha, edtEmail, edtSenha, txtStatus);
    }
    // The failing id is turned into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
