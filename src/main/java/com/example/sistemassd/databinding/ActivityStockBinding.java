/*
 * Holds typed, non-null references to the views of the activity_stock layout, whose root is a
 * ScrollView, so callers use fields instead of repeated id lookups. Both inflate overloads inflate
 * that layout and pass its root to bind, and bind is the only caller of the private constructor.
 * bind looks up each of the 37 child views by id in a fixed order and stops at the first one it
 * cannot find. In that case it throws a NullPointerException that names that view's resource id.
 * Once a binding is built, it always refers to the same views.
 */
package com.example.sistemassd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.sistemassd.R;

public final class ActivityStockBinding implements ViewBinding {
  /**
   * Kept private so callers reach the root only through getRoot, which returns it already typed as
   * a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Every public view field is final and set once in the constructor, so a binding keeps pointing
   * at the views bind found. Callers need no null checks, because bind never builds a binding
   * while any lookup has failed.
   */
  @NonNull
  public final Button btnCancelarStock;

  @NonNull
  public final Button btnProduzirStock;

  @NonNull
  public final Button btnSelecionarSim1;

  @NonNull
  public final Button btnSelecionarSim2;

  @NonNull
  public final Button btnVoltarStock;

  @NonNull
  public final LinearLayout cardSim1;

  @NonNull
  public final LinearLayout cardSim2;

  @NonNull
  public final EditText edtQuantidadeProducoes;

  @NonNull
  public final ProgressBar progressStock;

  /**
   * The two RadioGroup fields and the five RadioButton fields are separate references. The binding
   * stores no link between a group and its buttons and holds no selection state, so any choice
   * must be read from the views themselves.
   */
  @NonNull
  public final RadioGroup radioModoVoz;

  @NonNull
  public final RadioGroup radioPacoteStock;

  @NonNull
  public final RadioButton radioStock5GB;

  @NonNull
  public final RadioButton radioStock7GB;

  @NonNull
  public final RadioButton radioVozCada;

  @NonNull
  public final RadioButton radioVozDesativada;

  @NonNull
  public final RadioButton radioVozFinal;

  @NonNull
  public final TextView txtConcluidasStock;

  @NonNull
  public final TextView txtCustoTotal;

  @NonNull
  public final TextView txtErrosStock;

  @NonNull
  public final TextView txtEstadoSim1;

  @NonNull
  public final TextView txtEstadoSim2;

  @NonNull
  public final TextView txtGBAtivos;

  @NonNull
  public final TextView txtOperadoraSim1;

  @NonNull
  public final TextView txtOperadoraSim2;

  @NonNull
  public final TextView txtPendentesStock;

  @NonNull
  public final TextView txtProducaoAtual;

  @NonNull
  public final TextView txtProgressoStock;

  @NonNull
  public final TextView txtResultadoStock;

  @NonNull
  public final TextView txtSaldoAtual;

  @NonNull
  public final TextView txtSaldoNecessario;

  @NonNull
  public final TextView txtSaldoRestante;

  @NonNull
  public final TextView txtSaldoSim1;

  @NonNull
  public final TextView txtSaldoSim2;

  @NonNull
  public final TextView txtStatusProducao;

  @NonNull
  public final TextView txtSucessosStock;

  @NonNull
  public final TextView txtTotalGB;

  @NonNull
  public final TextView txtTotalProducoes;

  /**
   * Private, so instances come only from bind. The parameters are positional and most share a
   * type: 21 are TextView, 5 are Button and 5 are RadioButton. Swapping two same-typed arguments
   * in the call inside bind still compiles but wires a field to the wrong view, so this list, the
   * assignments and that call must stay in the same order.
   */
  private ActivityStockBinding(@NonNull ScrollView rootView, @NonNull Button btnCancelarStock,
      @NonNull Button btnProduzirStock, @NonNull Button btnSelecionarSim1,
      @NonNull Button btnSelecionarSim2, @NonNull Button btnVoltarStock,
      @NonNull LinearLayout cardSim1, @NonNull LinearLayout cardSim2,
      @NonNull EditText edtQuantidadeProducoes, @NonNull ProgressBar progressStock,
      @NonNull RadioGroup radioModoVoz, @NonNull RadioGroup radioPacoteStock,
      @NonNull RadioButton radioStock5GB, @NonNull RadioButton radioStock7GB,
      @NonNull RadioButton radioVozCada, @NonNull RadioButton radioVozDesativada,
      @NonNull RadioButton radioVozFinal, @NonNull TextView txtConcluidasStock,
      @NonNull TextView txtCustoTotal, @NonNull TextView txtErrosStock,
      @NonNull TextView txtEstadoSim1, @NonNull TextView txtEstadoSim2,
      @NonNull TextView txtGBAtivos, @NonNull TextView txtOperadoraSim1,
      @NonNull TextView txtOperadoraSim2, @NonNull TextView txtPendentesStock,
      @NonNull TextView txtProducaoAtual, @NonNull TextView txtProgressoStock,
      @NonNull TextView txtResultadoStock, @NonNull TextView txtSaldoAtual,
      @NonNull TextView txtSaldoNecessario, @NonNull TextView txtSaldoRestante,
      @NonNull TextView txtSaldoSim1, @NonNull TextView txtSaldoSim2,
      @NonNull TextView txtStatusProducao, @NonNull TextView txtSucessosStock,
      @NonNull TextView txtTotalGB, @NonNull TextView txtTotalProducoes) {
    // The assignments are plain and unchecked. Non-null values are guaranteed because bind reaches
    // this constructor only after every lookup has returned a view.
    this.rootView = rootView;
    this.btnCancelarStock = btnCancelarStock;
    this.btnProduzirStock = btnProduzirStock;
    this.btnSelecionarSim1 = btnSelecionarSim1;
    this.btnSelecionarSim2 = btnSelecionarSim2;
    this.btnVoltarStock = btnVoltarStock;
    this.cardSim1 = cardSim1;
    this.cardSim2 = cardSim2;
    this.edtQuantidadeProducoes = edtQuantidadeProducoes;
    this.progressStock = progressStock;
    this.radioModoVoz = radioModoVoz;
    this.radioPacoteStock = radioPacoteStock;
    this.radioStock5GB = radioStock5GB;
    this.radioStock7GB = radioStock7GB;
    this.radioVozCada = radioVozCada;
    this.radioVozDesativada = radioVozDesativada;
    this.radioVozFinal = radioVozFinal;
    this.txtConcluidasStock = txtConcluidasStock;
    this.txtCustoTotal = txtCustoTotal;
    this.txtErrosStock = txtErrosStock;
    this.txtEstadoSim1 = txtEstadoSim1;
    this.txtEstadoSim2 = txtEstadoSim2;
    this.txtGBAtivos = txtGBAtivos;
    this.txtOperadoraSim1 = txtOperadoraSim1;
    this.txtOperadoraSim2 = txtOperadoraSim2;
    this.txtPendentesStock = txtPendentesStock;
    this.txtProducaoAtual = txtProducaoAtual;
    this.txtProgressoStock = txtProgressoStock;
    this.txtResultadoStock = txtResultadoStock;
    this.txtSaldoAtual = txtSaldoAtual;
    this.txtSaldoNecessario = txtSaldoNecessario;
    this.txtSaldoRestante = txtSaldoRestante;
    this.txtSaldoSim1 = txtSaldoSim1;
    this.txtSaldoSim2 = txtSaldoSim2;
    this.txtStatusProducao = txtStatusProducao;
    this.txtSucessosStock = txtSucessosStock;
    this.txtTotalGB = txtTotalGB;
    this.txtTotalProducoes = txtTotalProducoes;
  }

  /**
   * Covariant override of ViewBinding.getRoot, so callers get the ScrollView type without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Shortcut for a standalone root. With no parent, the inflater has nothing to build the root's
   * layout parameters from, and nothing is attached.
   */
  @NonNull
  public static ActivityStockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated with attach set to false and added by hand afterwards. This
   * makes the view handed to bind the layout's own root rather than the parent. parent may be null
   * only when attachToParent is false; true with a null parent fails with a NullPointerException
   * at addView.
   */
  @NonNull
  public static ActivityStockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent still lets the inflater create layout parameters for the root from it, even
    // though the root is not attached yet.
    View root = inflater.inflate(R.layout.activity_stock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView. If a view is missing, the root has already been added to parent
    // when the exception is thrown.
    return bind(root);
  }

  /**
   * Does no inflation itself and works on any view that already holds this layout. All lookups are
   * made relative to rootView.
   */
  @NonNull
  public static ActivityStockBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be named in the error.
    int id;
    // A labeled block. A successful run returns from inside it, and every break jumps straight to
    // the error code after it, so the lines past the block run only on failure.
    missingId: {
      // Because lookups stop at the first null, only the earliest missing view is ever reported.
      // For example, if btnCancelarStock is found but btnProduzirStock is not, id still holds
      // R.id.btnProduzirStock at the break, the message names that id, and the views after it are
      // never looked up.
      id = R.id.btnCancelarStock;
      Button btnCancelarStock = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelarStock == null) {
        break missingId;
      }

      id = R.id.btnProduzirStock;
      Button btnProduzirStock = ViewBindings.findChildViewById(rootView, id);
      if (btnProduzirStock == null) {
        break missingId;
      }

      id = R.id.btnSelecionarSim1;
      Button btnSelecionarSim1 = ViewBindings.findChildViewById(rootView, id);
      if (btnSelecionarSim1 == null) {
        break missingId;
      }

      id = R.id.btnSelecionarSim2;
      Button btnSelecionarSim2 = ViewBindings.findChildViewById(rootView, id);
      if (btnSelecionarSim2 == null) {
        break missingId;
      }

      id = R.id.btnVoltarStock;
      Button btnVoltarStock = ViewBindings.findChildViewById(rootView, id);
      if (btnVoltarStock == null) {
        break missingId;
      }

      id = R.id.cardSim1;
      LinearLayout cardSim1 = ViewBindings.findChildViewById(rootView, id);
      if (cardSim1 == null) {
        break missingId;
      }

      id = R.id.cardSim2;
      LinearLayout cardSim2 = ViewBindings.findChildViewById(rootView, id);
      if (cardSim2 == null) {
        break missingId;
      }

      id = R.id.edtQuantidadeProducoes;
      EditText edtQuantidadeProducoes = ViewBindings.findChildViewById(rootView, id);
      if (edtQuantidadeProducoes == null) {
        break missingId;
      }

      id = R.id.progressStock;
      ProgressBar progressStock = ViewBindings.findChildViewById(rootView, id);
      if (progressStock == null) {
        break missingId;
      }

      id = R.id.radioModoVoz;
      RadioGroup radioModoVoz = ViewBindings.findChildViewById(rootView, id);
      if (radioModoVoz == null) {
        break missingId;
      }

      id = R.id.radioPacoteStock;
      RadioGroup radioPacoteStock = ViewBindings.findChildViewById(rootView, id);
      if (radioPacoteStock == null) {
        break missingId;
      }

      id = R.id.radioStock5GB;
      RadioButton radioStock5GB = ViewBindings.findChildViewById(rootView, id);
      if (radioStock5GB == null) {
        break missingId;
      }

      id = R.id.radioStock7GB;
      RadioButton radioStock7GB = ViewBindings.findChildViewById(rootView, id);
      if (radioStock7GB == null) {
        break missingId;
      }

      id = R.id.radioVozCada;
      RadioButton radioVozCada = ViewBindings.findChildViewById(rootView, id);
      if (radioVozCada == null) {
        break missingId;
      }

      id = R.id.radioVozDesativada;
      RadioButton radioVozDesativada = ViewBindings.findChildViewById(rootView, id);
      if (radioVozDesativada == null) {
        break missingId;
      }

      id = R.id.radioVozFinal;
      RadioButton radioVozFinal = ViewBindings.findChildViewById(rootView, id);
      if (radioVozFinal == null) {
        break missingId;
      }

      id = R.id.txtConcluidasStock;
      TextView txtConcluidasStock = ViewBindings.findChildViewById(rootView, id);
      if (txtConcluidasStock == null) {
        break missingId;
      }

      id = R.id.txtCustoTotal;
      TextView txtCustoTotal = ViewBindings.findChildViewById(rootView, id);
      if (txtCustoTotal == null) {
        break missingId;
      }

      id = R.id.txtErrosStock;
      TextView txtErrosStock = ViewBindings.findChildViewById(rootView, id);
      if (txtErrosStock == null) {
        break missingId;
      }

      id = R.id.txtEstadoSim1;
      TextView txtEstadoSim1 = ViewBindings.findChildViewById(rootView, id);
      if (txtEstadoSim1 == null) {
        break missingId;
      }

      id = R.id.txtEstadoSim2;
      TextView txtEstadoSim2 = ViewBindings.findChildViewById(rootView, id);
      if (txtEstadoSim2 == null) {
        break missingId;
      }

      id = R.id.txtGBAtivos;
      TextView txtGBAtivos = ViewBindings.findChildViewById(rootView, id);
      if (txtGBAtivos == null) {
        break missingId;
      }

      id = R.id.txtOperadoraSim1;
      TextView txtOperadoraSim1 = ViewBindings.findChildViewById(rootView, id);
      if (txtOperadoraSim1 == null) {
        break missingId;
      }

      id = R.id.txtOperadoraSim2;
      TextView txtOperadoraSim2 = ViewBindings.findChildViewById(rootView, id);
      if (txtOperadoraSim2 == null) {
        break missingId;
      }

      id = R.id.txtPendentesStock;
      TextView txtPendentesStock = ViewBindings.findChildViewById(rootView, id);
      if (txtPendentesStock == null) {
        break missingId;
      }

      id = R.id.txtProducaoAtual;
      TextView txtProducaoAtual = ViewBindings.findChildViewById(rootView, id);
      if (txtProducaoAtual == null) {
        break missingId;
      }

      id = R.id.txtProgressoStock;
      TextView txtProgressoStock = ViewBindings.findChildViewById(rootView, id);
      if (txtProgressoStock == null) {
        break missingId;
      }

      id = R.id.txtResultadoStock;
      TextView txtResultadoStock = ViewBindings.findChildViewById(rootView, id);
      if (txtResultadoStock == null) {
        break missingId;
      }

      id = R.id.txtSaldoAtual;
      TextView txtSaldoAtual = ViewBindings.findChildViewById(rootView, id);
      if (txtSaldoAtual == null) {
        break missingId;
      }

      id = R.id.txtSaldoNecessario;
      TextView txtSaldoNecessario = ViewBindings.findChildViewById(rootView, id);
      if (txtSaldoNecessario == null) {
        break missingId;
      }

      id = R.id.txtSaldoRestante;
      TextView txtSaldoRestante = ViewBindings.findChildViewById(rootView, id);
      if (txtSaldoRestante == null) {
        break missingId;
      }

      id = R.id.txtSaldoSim1;
      TextView txtSaldoSim1 = ViewBindings.findChildViewById(rootView, id);
      if (txtSaldoSim1 == null) {
        break missingId;
      }

      id = R.id.txtSaldoSim2;
      TextView txtSaldoSim2 = ViewBindings.findChildViewById(rootView, id);
      if (txtSaldoSim2 == null) {
        break missingId;
      }

      id = R.id.txtStatusProducao;
      TextView txtStatusProducao = ViewBindings.findChildViewById(rootView, id);
      if (txtStatusProducao == null) {
        break missingId;
      }

      id = R.id.txtSucessosStock;
      TextView txtSucessosStock = ViewBindings.findChildViewById(rootView, id);
      if (txtSucessosStock == null) {
        break missingId;
      }

      id = R.id.txtTotalGB;
      TextView txtTotalGB = ViewBindings.findChildViewById(rootView, id);
      if (txtTotalGB == null) {
        break missingId;
      }

      id = R.id.txtTotalProducoes;
      TextView txtTotalProducoes = ViewBindings.findChildViewById(rootView, id);
      if (txtTotalProducoes == null) {
        break missingId;
      }

      // The cast happens only after all 37 lookups have succeeded. A root that is not a ScrollView
      // therefore fails here with a ClassCastException, not with the missing-view message.
      return new ActivityStockBinding((ScrollView) rootView, btnCancelarStock, btnProduzirStock,
          btnSelecionarSim1, btnSelecionarSim2, btnVoltarStock, cardSim1, cardSim2,
          edtQuantidadeProducoes, progressStock, radioModoVoz, radioPacoteStock, radioStock5GB,
          radioStock7GB, radioVozCada, radioVozDesativada, radioVozFinal, txtConcluidasStock,
          txtCustoTotal, txtErrosStock, txtEstadoSim1, txtEstadoSim2, txtGBAtivos, txtOperadoraSim1,
          txtOperadoraSim2, txtPendentesStock, txtProducaoAtual, txtProgressoStock,
          txtResultadoStock, txtSaldoAtual, txtSaldoNecessario, txtSaldoRestante, txtSaldoSim1,
          txtSaldoSim2, txtStatusProducao, txtSucessosStock, txtTotalGB, txtTotalProducoes);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the earlier
    // example yields a message ending in id/btnProduzirStock. The local missingId does not clash
    // with the label of the same name, because Java keeps labels and variables in separate
    // namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // This path never returns, so a caller can never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
