/*
 * Holds typed references to every view of the settings layout that callers need, so they read
 * fields instead of looking views up by id. The shorter inflate overload calls the longer one,
 * which inflates R.layout.activity_configuracoes and passes its root to bind. bind looks up each
 * child id in a fixed order and builds the object only once all 29 are found. If a view is
 * missing, binding stops with a NullPointerException naming the first absent id. The references
 * are final and set once in the private constructor, so a binding always refers to the one view
 * tree it was bound from.
 */
package com.example.sistemassd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.sistemassd.R;

/**
 * Instances come only from inflate or bind, because the constructor is private. getRoot from
 * ViewBinding is narrowed to return the ScrollView at the top of the layout.
 */
public final class ActivityConfiguracoesBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. bind casts the view it receives to ScrollView
   * before storing it, so this field never holds another view type.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field is final and marked NonNull, and bind never constructs the object while any
   * lookup returned null. Callers can therefore use the fields without null checks.
   */
  @NonNull
  public final Button btnAcessibilidadeLocal;

  @NonNull
  public final Button btnAdicionarFalhaUssd;

  @NonNull
  public final Button btnGuardarApiRecebimentos;

  @NonNull
  public final Button btnGuardarLocal;

  @NonNull
  public final Button btnGuardarSucessoUssd;

  @NonNull
  public final Button btnPermissoesLocal;

  @NonNull
  public final Button btnPermitirNotificacoesRecebimentos;

  @NonNull
  public final Button btnVoltarConfigLocal;

  @NonNull
  public final CheckBox chkFornecedorLocal;

  @NonNull
  public final CheckBox chkRecebimentosAtivos;

  @NonNull
  public final EditText edtApiRecebimentosUrl;

  @NonNull
  public final EditText edtLimiteSim1Local;

  @NonNull
  public final EditText edtLimiteSim2Local;

  @NonNull
  public final EditText edtMensagemFalhaUssd;

  @NonNull
  public final EditText edtMensagensSucessoUssd;

  @NonNull
  public final EditText edtRepeticoesFalhaUssd;

  /**
   * These two rule lists and the four sections below are typed as LinearLayout, so callers get
   * only ViewGroup and LinearLayout methods on them.
   */
  @NonNull
  public final LinearLayout listaRegrasFalhaUssd;

  @NonNull
  public final LinearLayout listaRegrasSucessoUssd;

  @NonNull
  public final LinearLayout secaoLimites;

  @NonNull
  public final LinearLayout secaoPermissoes;

  @NonNull
  public final LinearLayout secaoRecebimentosApi;

  @NonNull
  public final LinearLayout secaoRegrasUssd;

  @NonNull
  public final Spinner spnAcaoFalhaUssd;

  @NonNull
  public final TextView tituloLimites;

  @NonNull
  public final TextView tituloPermissoes;

  @NonNull
  public final TextView tituloRecebimentosApi;

  @NonNull
  public final TextView tituloRegrasUssd;

  @NonNull
  public final TextView txtRegrasFalhaUssd;

  @NonNull
  public final TextView txtRegrasSucessoUssd;

  /**
   * Parameters follow the field declaration order, grouped by view type. bind passes the views in
   * exactly this order, so swapping two arguments of the same type would bind the wrong view and
   * the compiler could not catch it.
   */
  private ActivityConfiguracoesBinding(@NonNull ScrollView rootView,
      @NonNull Button btnAcessibilidadeLocal, @NonNull Button btnAdicionarFalhaUssd,
      @NonNull Button btnGuardarApiRecebimentos, @NonNull Button btnGuardarLocal,
      @NonNull Button btnGuardarSucessoUssd, @NonNull Button btnPermissoesLocal,
      @NonNull Button btnPermitirNotificacoesRecebimentos, @NonNull Button btnVoltarConfigLocal,
      @NonNull CheckBox chkFornecedorLocal, @NonNull CheckBox chkRecebimentosAtivos,
      @NonNull EditText edtApiRecebimentosUrl, @NonNull EditText edtLimiteSim1Local,
      @NonNull EditText edtLimiteSim2Local, @NonNull EditText edtMensagemFalhaUssd,
      @NonNull EditText edtMensagensSucessoUssd, @NonNull EditText edtRepeticoesFalhaUssd,
      @NonNull LinearLayout listaRegrasFalhaUssd, @NonNull LinearLayout listaRegrasSucessoUssd,
      @NonNull LinearLayout secaoLimites, @NonNull LinearLayout secaoPermissoes,
      @NonNull LinearLayout secaoRecebimentosApi, @NonNull LinearLayout secaoRegrasUssd,
      @NonNull Spinner spnAcaoFalhaUssd, @NonNull TextView tituloLimites,
      @NonNull TextView tituloPermissoes, @NonNull TextView tituloRecebimentosApi,
      @NonNull TextView tituloRegrasUssd, @NonNull TextView txtRegrasFalhaUssd,
      @NonNull TextView txtRegrasSucessoUssd) {
    this.rootView = rootView;
    this.btnAcessibilidadeLocal = btnAcessibilidadeLocal;
    this.btnAdicionarFalhaUssd = btnAdicionarFalhaUssd;
    this.btnGuardarApiRecebimentos = btnGuardarApiRecebimentos;
    this.btnGuardarLocal = btnGuardarLocal;
    this.btnGuardarSucessoUssd = btnGuardarSucessoUssd;
    this.btnPermissoesLocal = btnPermissoesLocal;
    this.btnPermitirNotificacoesRecebimentos = btnPermitirNotificacoesRecebimentos;
    this.btnVoltarConfigLocal = btnVoltarConfigLocal;
    this.chkFornecedorLocal = chkFornecedorLocal;
    this.chkRecebimentosAtivos = chkRecebimentosAtivos;
    this.edtApiRecebimentosUrl = edtApiRecebimentosUrl;
    this.edtLimiteSim1Local = edtLimiteSim1Local;
    this.edtLimiteSim2Local = edtLimiteSim2Local;
    this.edtMensagemFalhaUssd = edtMensagemFalhaUssd;
    this.edtMensagensSucessoUssd = edtMensagensSucessoUssd;
    this.edtRepeticoesFalhaUssd = edtRepeticoesFalhaUssd;
    this.listaRegrasFalhaUssd = listaRegrasFalhaUssd;
    this.listaRegrasSucessoUssd = listaRegrasSucessoUssd;
    this.secaoLimites = secaoLimites;
    this.secaoPermissoes = secaoPermissoes;
    this.secaoRecebimentosApi = secaoRecebimentosApi;
    this.secaoRegrasUssd = secaoRegrasUssd;
    this.spnAcaoFalhaUssd = spnAcaoFalhaUssd;
    this.tituloLimites = tituloLimites;
    this.tituloPermissoes = tituloPermissoes;
    this.tituloRecebimentosApi = tituloRecebimentosApi;
    this.tituloRegrasUssd = tituloRegrasUssd;
    this.txtRegrasFalhaUssd = txtRegrasFalhaUssd;
    this.txtRegrasSucessoUssd = txtRegrasSucessoUssd;
  }

  /**
   * Returns the same ScrollView on every call. This is the view to hand to setContentView or to
   * add to a container.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. With a null parent, LayoutInflater does not turn the
   * layout root's layout_ attributes into LayoutParams, so the caller's container decides the
   * root's size.
   */
  @NonNull
  public static ActivityConfiguracoesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfiguracoesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps LayoutInflater from attaching the view itself. inflate with true
    // would return parent instead of the layout root, and bind needs the root. The parent is still
    // used to build the root's LayoutParams.
    View root = inflater.inflate(R.layout.activity_configuracoes, parent, false);
    // Attaching is done by hand after inflating. parent must be non-null whenever attachToParent
    // is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any already inflated view whose tree contains these ids, such as one from inflate or
   * from setContentView. It searches below rootView for each id and returns a binding only when
   * all 29 lookups succeed.
   */
  @NonNull
  public static ActivityConfiguracoesBinding bind(@NonNull View rootView) {
    // Any view that is not found leaves the block with its id, for the error below.
    int id;
    // Lookups run top to bottom and stop at the first miss, so only the first missing id is
    // reported. For example, if both edtLimiteSim1Local and spnAcaoFalhaUssd are absent, the error
    // names edtLimiteSim1Local and spnAcaoFalhaUssd is never searched.
    missingId: {
      id = R.id.btnAcessibilidadeLocal;
      // The generic result is assigned to a Button, so Java inserts a cast. A view found under
      // this id that is not a Button throws ClassCastException here instead of reaching the null
      // check.
      Button btnAcessibilidadeLocal = ViewBindings.findChildViewById(rootView, id);
      if (btnAcessibilidadeLocal == null) {
        break missingId;
      }

      id = R.id.btnAdicionarFalhaUssd;
      Button btnAdicionarFalhaUssd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdicionarFalhaUssd == null) {
        break missingId;
      }

      id = R.id.btnGuardarApiRecebimentos;
      Button btnGuardarApiRecebimentos = ViewBindings.findChildViewById(rootView, id);
      if (btnGuardarApiRecebimentos == null) {
        break missingId;
      }

      id = R.id.btnGuardarLocal;
      Button btnGuardarLocal = ViewBindings.findChildViewById(rootView, id);
      if (btnGuardarLocal == null) {
        break missingId;
      }

      id = R.id.btnGuardarSucessoUssd;
      Button btnGuardarSucessoUssd = ViewBindings.findChildViewById(rootView, id);
      if (btnGuardarSucessoUssd == null) {
        break missingId;
      }

      id = R.id.btnPermissoesLocal;
      Button btnPermissoesLocal = ViewBindings.findChildViewById(rootView, id);
      if (btnPermissoesLocal == null) {
        break missingId;
      }

      id = R.id.btnPermitirNotificacoesRecebimentos;
      Button btnPermitirNotificacoesRecebimentos = ViewBindings.findChildViewById(rootView, id);
      if (btnPermitirNotificacoesRecebimentos == null) {
        break missingId;
      }

      id = R.id.btnVoltarConfigLocal;
      Button btnVoltarConfigLocal = ViewBindings.findChildViewById(rootView, id);
      if (btnVoltarConfigLocal == null) {
        break missingId;
      }

      id = R.id.chkFornecedorLocal;
      CheckBox chkFornecedorLocal = ViewBindings.findChildViewById(rootView, id);
      if (chkFornecedorLocal == null) {
        break missingId;
      }

      id = R.id.chkRecebimentosAtivos;
      CheckBox chkRecebimentosAtivos = ViewBindings.findChildViewById(rootView, id);
      if (chkRecebimentosAtivos == null) {
        break missingId;
      }

      id = R.id.edtApiRecebimentosUrl;
      EditText edtApiRecebimentosUrl = ViewBindings.findChildViewById(rootView, id);
      if (edtApiRecebimentosUrl == null) {
        break missingId;
      }

      id = R.id.edtLimiteSim1Local;
      EditText edtLimiteSim1Local = ViewBindings.findChildViewById(rootView, id);
      if (edtLimiteSim1Local == null) {
        break missingId;
      }

      id = R.id.edtLimiteSim2Local;
      EditText edtLimiteSim2Local = ViewBindings.findChildViewById(rootView, id);
      if (edtLimiteSim2Local == null) {
        break missingId;
      }

      id = R.id.edtMensagemFalhaUssd;
      EditText edtMensagemFalhaUssd = ViewBindings.findChildViewById(rootView, id);
      if (edtMensagemFalhaUssd == null) {
        break missingId;
      }

      id = R.id.edtMensagensSucessoUssd;
      EditText edtMensagensSucessoUssd = ViewBindings.findChildViewById(rootView, id);
      if (edtMensagensSucessoUssd == null) {
        break missingId;
      }

      id = R.id.edtRepeticoesFalhaUssd;
      EditText edtRepeticoesFalhaUssd = ViewBindings.findChildViewById(rootView, id);
      if (edtRepeticoesFalhaUssd == null) {
        break missingId;
      }

      id = R.id.listaRegrasFalhaUssd;
      LinearLayout listaRegrasFalhaUssd = ViewBindings.findChildViewById(rootView, id);
      if (listaRegrasFalhaUssd == null) {
        break missingId;
      }

      id = R.id.listaRegrasSucessoUssd;
      LinearLayout listaRegrasSucessoUssd = ViewBindings.findChildViewById(rootView, id);
      if (listaRegrasSucessoUssd == null) {
        break missingId;
      }

      id = R.id.secaoLimites;
      LinearLayout secaoLimites = ViewBindings.findChildViewById(rootView, id);
      if (secaoLimites == null) {
        break missingId;
      }

      id = R.id.secaoPermissoes;
      LinearLayout secaoPermissoes = ViewBindings.findChildViewById(rootView, id);
      if (secaoPermissoes == null) {
        break missingId;
      }

      id = R.id.secaoRecebimentosApi;
      LinearLayout secaoRecebimentosApi = ViewBindings.findChildViewById(rootView, id);
      if (secaoRecebimentosApi == null) {
        break missingId;
      }

      id = R.id.secaoRegrasUssd;
      LinearLayout secaoRegrasUssd = ViewBindings.findChildViewById(rootView, id);
      if (secaoRegrasUssd == null) {
        break missingId;
      }

      id = R.id.spnAcaoFalhaUssd;
      Spinner spnAcaoFalhaUssd = ViewBindings.findChildViewById(rootView, id);
      if (spnAcaoFalhaUssd == null) {
        break missingId;
      }

      id = R.id.tituloLimites;
      TextView tituloLimites = ViewBindings.findChildViewById(rootView, id);
      if (tituloLimites == null) {
        break missingId;
      }

      id = R.id.tituloPermissoes;
      TextView tituloPermissoes = ViewBindings.findChildViewById(rootView, id);
      if (tituloPermissoes == null) {
        break missingId;
      }

      id = R.id.tituloRecebimentosApi;
      TextView tituloRecebimentosApi = ViewBindings.findChildViewById(rootView, id);
      if (tituloRecebimentosApi == null) {
        break missingId;
      }

      id = R.id.tituloRegrasUssd;
      TextView tituloRegrasUssd = ViewBindings.findChildViewById(rootView, id);
      if (tituloRegrasUssd == null) {
        break missingId;
      }

      id = R.id.txtRegrasFalhaUssd;
      TextView txtRegrasFalhaUssd = ViewBindings.findChildViewById(rootView, id);
      if (txtRegrasFalhaUssd == null) {
        break missingId;
      }

      id = R.id.txtRegrasSucessoUssd;
      TextView txtRegrasSucessoUssd = ViewBindings.findChildViewById(rootView, id);
      if (txtRegrasSucessoUssd == null) {
        break missingId;
      }

      // Reached only after every lookup above succeeded. If the passed root is not a ScrollView,
      // the cast throws ClassCastException even though all the children exist.
      return new ActivityConfiguracoesBinding((ScrollView) rootView, btnAcessibilidadeLocal,
          btnAdicionarFalhaUssd, btnGuardarApiRecebimentos, btnGuardarLocal,
          btnGuardarSucessoUssd, btnPermissoesLocal, btnPermitirNotificacoesRecebimentos,
          btnVoltarConfigLocal, chkFornecedorLocal, chkRecebimentosAtivos, edtApiRecebimentosUrl,
          edtLimiteSim1Local, edtLimiteSim2Local, edtMensagemFalhaUssd, edtMensagensSucessoUssd,
          edtRepeticoesFalhaUssd, listaRegrasFalhaUssd, listaRegrasSucessoUssd, secaoLimites,
          secaoPermissoes, secaoRecebimentosApi, secaoRegrasUssd, spnAcaoFalhaUssd, tituloLimites,
          tituloPermissoes, tituloRecebimentosApi, tituloRegrasUssd, txtRegrasFalhaUssd,
          txtRegrasSucessoUssd);
    }
    // id still holds the value assigned just before the failed lookup. getResourceName turns that
    // number into a "package:id/entry" string, so the message ends in a readable name such as
    // id/btnGuardarLocal.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws instead of returning null, which keeps its NonNull result true. Callers
    // either get a binding with every field set or no binding at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
