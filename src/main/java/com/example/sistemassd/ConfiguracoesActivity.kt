/*
 * Edits the app's local settings and the rules used to read USSD answers. onCreate fills the form
 * from ConfigStorage and USSDManager, then wires one button per group. The groups are provider
 * mode with the per-SIM transfer limits, failure rules kept in ErrosStorage, and success messages
 * kept in SucessosStorage and mirrored in ConfigStorage as one text. The last group is the
 * payments API switch and URL, which also reconfigure RecebimentoSyncScheduler. mostrarLimites and
 * mostrarRegras redraw from storage after every change, and onResume refreshes the accessibility
 * label.
 */
package com.example.sistemassd

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.example.sistemassd.databinding.ActivityConfiguracoesBinding
import com.example.sistemassd.model.ErroUSSD
import com.example.sistemassd.service.RecebimentoSyncScheduler
import com.example.sistemassd.service.StockUSSDAccessibilityService
import com.example.sistemassd.service.USSDAccessibilityService
import com.example.sistemassd.service.USSDManager
import com.example.sistemassd.storage.ConfigStorage
import com.example.sistemassd.storage.ErrosStorage
import com.example.sistemassd.storage.SucessosStorage
import com.example.sistemassd.utils.AccessibilityUtils

class ConfiguracoesActivity : AppCompatActivity() {
    private lateinit var binding: ActivityConfiguracoesBinding
    private lateinit var config: ConfigStorage
    private lateinit var erros: ErrosStorage
    private lateinit var sucessos: SucessosStorage
    /**
     * The same request code serves both permission buttons.
     */
    private val requestPerms = 5121

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConfiguracoesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        config = ConfigStorage(this)
        erros = ErrosStorage(this)
        sucessos = SucessosStorage(this)

        binding.chkFornecedorLocal.isChecked = config.obterModoFornecedor()
        binding.chkRecebimentosAtivos.isChecked = config.obterRecebimentosAtivados()
        binding.edtApiRecebimentosUrl.setText(config.obterApiUrl())
        binding.edtMensagensSucessoUssd.setText(config.obterMensagensSucessoUssd())
        // Items are the TipoErro names in declaration order, which lets a spinner position index
        // values() directly in the add handler.
        binding.spnAcaoFalhaUssd.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            ErroUSSD.TipoErro.values().map { it.name }
        )
        mostrarLimites()
        mostrarRegras()

        // Provider mode is saved even when a limit is refused. The two SIMs are saved
        // independently, so one may be kept while the other is refused, and the message doesn't
        // say which.
        binding.btnGuardarLocal.setOnClickListener {
            config.salvarModoFornecedor(binding.chkFornecedorLocal.isChecked)
            // A limit that is not a number is refused like any value other than 9 or 10.
            val ok1 = USSDManager.definirLimiteTransferenciasPorSim(this, 1, binding.edtLimiteSim1Local.text.toString().trim().toIntOrNull() ?: 0)
            val ok2 = USSDManager.definirLimiteTransferenciasPorSim(this, 2, binding.edtLimiteSim2Local.text.toString().trim().toIntOrNull() ?: 0)
            val mensagem = if (ok1 && ok2) "Configurações guardadas." else "Limite inválido: use 9 ou 10 transferências."
            Toast.makeText(this, mensagem, Toast.LENGTH_SHORT).show()
            // Re-reading shows the stored values, so a refused entry is replaced by the limit
            // still in force.
            mostrarLimites()
        }

        binding.btnAdicionarFalhaUssd.setOnClickListener {
            val tipo = ErroUSSD.TipoErro.values()[binding.spnAcaoFalhaUssd.selectedItemPosition]
            // A blank or non-numeric count falls back to 3 repetitions.
            val repeticoes = binding.edtRepeticoesFalhaUssd.text.toString().trim().toIntOrNull() ?: 3
            // The message box is cleared only when the rule was stored. A false answer is reported
            // as an empty or duplicate message.
            if (erros.adicionar(binding.edtMensagemFalhaUssd.text.toString(), tipo, repeticoes)) {
                binding.edtMensagemFalhaUssd.setText("")
                mostrarRegras()
            } else {
                Toast.makeText(this, "Mensagem vazia ou já registada.", Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnGuardarSucessoUssd.setOnClickListener {
            val texto = binding.edtMensagensSucessoUssd.text.toString()
            // The text is kept as typed for the box. Lines deleted from the box are not removed
            // from SucessosStorage, because only adicionar is called.
            config.salvarMensagensSucessoUssd(texto)
            // One message per line; blank and repeated lines are skipped by the storage.
            texto.lines().forEach { sucessos.adicionar(it) }
            Toast.makeText(this, "Mensagens de sucesso guardadas.", Toast.LENGTH_SHORT).show()
            mostrarRegras()
        }

        binding.btnGuardarApiRecebimentos.setOnClickListener {
            val ativo = binding.chkRecebimentosAtivos.isChecked
            // The flag and URL are saved before the scheduler is configured with the same flag.
            config.salvarRecebimentosAtivados(ativo)
            config.salvarApiUrl(binding.edtApiRecebimentosUrl.text.toString())
            RecebimentoSyncScheduler.configurar(this, ativo)
            Toast.makeText(this, "API de recebimentos guardada.", Toast.LENGTH_SHORT).show()
        }

        binding.btnPermissoesLocal.setOnClickListener {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE),
                requestPerms
            )
        }

        binding.btnPermitirNotificacoesRecebimentos.setOnClickListener {
            val permissoes = mutableListOf(Manifest.permission.RECEIVE_SMS)
            // From Android 13 (TIRAMISU), posting notifications needs a runtime permission, so it
            // is asked for only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissoes.add(Manifest.permission.POST_NOTIFICATIONS)
            }
            ActivityCompat.requestPermissions(this, permissoes.toTypedArray(), requestPerms)
        }

        binding.btnAcessibilidadeLocal.setOnClickListener {
            // On return from settings, onResume updates this button with each service's state.
            startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
        }

        binding.btnVoltarConfigLocal.setOnClickListener { finish() }
    }

    /**
     * Also runs right after onCreate, so the label is set on first open too.
     */
    override fun onResume() {
        super.onResume()
        // Read again on return from the system's accessibility settings.
        val ussd = if (AccessibilityUtils.servicoAtivo(this, USSDAccessibilityService::class.java)) "ativo" else "inativo"
        val stock = if (AccessibilityUtils.servicoAtivo(this, StockUSSDAccessibilityService::class.java)) "ativo" else "inativo"
        binding.btnAcessibilidadeLocal.text = "Acessibilidade — USSD: $ussd | Stock: $stock"
    }

    /**
     * Shows the limits as USSDManager holds them, whatever was typed before.
     */
    private fun mostrarLimites() {
        binding.edtLimiteSim1Local.setText(USSDManager.obterLimiteTransferenciasPorSim(this, 1).toString())
        binding.edtLimiteSim2Local.setText(USSDManager.obterLimiteTransferenciasPorSim(this, 2).toString())
    }

    private fun mostrarRegras() {
        // Both lists are rebuilt from storage each time; removeAllViews keeps old rows from piling
        // up.
        val listaErros = erros.listar()
        binding.txtRegrasFalhaUssd.text = "Regras de falha: ${listaErros.size}"
        binding.listaRegrasFalhaUssd.removeAllViews()
        listaErros.forEach { erro ->
            linha(binding.listaRegrasFalhaUssd, "${erro.texto} — ${erro.tipo.name} (${erro.quantidadeRepeticoesTexto()})") {
                erros.remover(erro.id)
            }
        }

        val listaSucessos = sucessos.listar()
        binding.txtRegrasSucessoUssd.text = "Mensagens de sucesso: ${listaSucessos.size}"
        binding.listaRegrasSucessoUssd.removeAllViews()
        listaSucessos.forEach { sucesso ->
            linha(binding.listaRegrasSucessoUssd, sucesso.texto) {
                sucessos.remover(sucesso.id)
                // The box follows the list, so the next Guardar doesn't add the removed message again.
                val restantes = sucessos.listar().joinToString("\n") { it.texto }
                config.salvarMensagensSucessoUssd(restantes)
                binding.edtMensagensSucessoUssd.setText(restantes)
            }
        }
    }

    /**
     * Adds one row to [lista]; a tap asks for confirmation before [remover] runs.
     */
    private fun linha(lista: LinearLayout, texto: String, remover: () -> Unit) {
        val item = TextView(this)
        item.text = texto
        // Padding values are in pixels.
        item.setPadding(0, 16, 0, 16)
        item.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("Remover regra")
                .setMessage(texto)
                .setNegativeButton("CANCELAR", null)
                .setPositiveButton("REMOVER") { _, _ ->
                    remover()
                    // Redraws both lists, so the counts and rows reflect the removal.
                    mostrarRegras()
                }
                .show()
        }
        lista.addView(item)
    }
}
