/*
 * Sets up and runs stock production over USSD. The radio groups save their choices to StockManager
 * at once. Changes to the package or quantity call atualizar, which derives totals and cost from
 * StockManager and the field. produzir checks the quantity and phone permissions, marks a
 * production as started and then dials the USSD code on the selected SIM, undoing the start if
 * dialing fails. A 500 ms loop on the main thread calls atualizar again, so counters that change
 * while the screen is open show up.
 */
package com.example.sistemassd

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telephony.SubscriptionManager
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.example.sistemassd.databinding.ActivityStockBinding
import com.example.sistemassd.service.StockManager
import com.example.sistemassd.service.USSDManager
import com.example.sistemassd.storage.ConfigStorage
import com.example.sistemassd.utils.Constants
import java.util.Locale

/**
 * Produção de pacotes (stock) por USSD: escolhe o pacote, a quantidade, o SIM e o modo de voz,
 * inicia a produção e mostra o progresso que o StockUSSDAccessibilityService vai registando.
 */
class StockActivity : AppCompatActivity() {

    private lateinit var binding: ActivityStockBinding
    /**
     * Main looper, so the refresh loop runs on the UI thread; onDestroy clears it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val requestPerms = 5131

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStockBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Checked before the listener is set, so restoring the saved choice doesn't write it back.
        // A stored size other than 5 shows as 7 GB.
        binding.radioPacoteStock.check(
            if (StockManager.obterGBPorProducao(this) == 5) R.id.radioStock5GB else R.id.radioStock7GB
        )
        // Any selection other than the 5 GB button saves 7.
        binding.radioPacoteStock.setOnCheckedChangeListener { _, id ->
            StockManager.definirPacote(this, if (id == R.id.radioStock5GB) 5 else 7)
            atualizar()
        }
        // Stored modes other than final and desativada show as the per-production option.
        binding.radioModoVoz.check(
            when (StockManager.obterModoVoz(this)) {
                StockManager.MODO_VOZ_FINAL -> R.id.radioVozFinal
                StockManager.MODO_VOZ_DESATIVADA -> R.id.radioVozDesativada
                else -> R.id.radioVozCada
            }
        )
        binding.radioModoVoz.setOnCheckedChangeListener { _, id ->
            StockManager.definirModoVoz(
                this,
                when (id) {
                    R.id.radioVozFinal -> StockManager.MODO_VOZ_FINAL
                    R.id.radioVozDesativada -> StockManager.MODO_VOZ_DESATIVADA
                    else -> StockManager.MODO_VOZ_CADA
                }
            )
        }
        // Each keystroke recalculates the totals; the quantity is read from the field, not stored.
        binding.edtQuantidadeProducoes.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                atualizar()
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // The card and the button do the same thing.
        binding.cardSim1.setOnClickListener { selecionarSim(1) }
        binding.btnSelecionarSim1.setOnClickListener { selecionarSim(1) }
        binding.cardSim2.setOnClickListener { selecionarSim(2) }
        binding.btnSelecionarSim2.setOnClickListener { selecionarSim(2) }

        binding.btnProduzirStock.setOnClickListener { produzir() }
        binding.btnCancelarStock.setOnClickListener {
            StockManager.cancelar(this)
            Toast.makeText(this, "Produção de stock cancelada.", Toast.LENGTH_SHORT).show()
            atualizar()
        }
        binding.btnVoltarStock.setOnClickListener { finish() }

        atualizarSims()
        // Posted at once, so the first refresh runs right after onCreate and then every 500 ms.
        handler.post(atualizarRunnable)
    }

    private fun selecionarSim(sim: Int) {
        if (USSDManager.selecionarSim(this, sim)) {
            Toast.makeText(this, "SIM $sim selecionado para o stock.", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "SIM $sim recusado: apenas cartões Vodacom ativos são aceites.", Toast.LENGTH_LONG).show()
        }
        // Redrawn whether the SIM was accepted or not, so the Estado lines follow the current
        // selection.
        atualizarSims()
    }

    private fun atualizarSims() {
        // Without READ_PHONE_STATE the call throws SecurityException, and every slot then shows no
        // card. A null list is treated as empty too.
        val chips = try {
            (getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager).activeSubscriptionInfoList.orEmpty()
        } catch (e: SecurityException) {
            emptyList()
        }
        val simAtual = ConfigStorage(this).obterSim()
        listOf(
            Triple(binding.txtOperadoraSim1, binding.txtEstadoSim1, binding.txtSaldoSim1),
            Triple(binding.txtOperadoraSim2, binding.txtEstadoSim2, binding.txtSaldoSim2)
        ).forEachIndexed { slot, (operadora, estado, saldo) ->
            val sim = slot + 1
            // Slots are 0-based and SIM numbers 1-based: slot 0 is SIM 1.
            val chip = chips.firstOrNull { it.simSlotIndex == slot }
            // A card with a blank carrier name also reads as sem cartão.
            operadora.text = "SIM $sim: ${chip?.carrierName?.toString()?.takeIf { it.isNotBlank() } ?: "sem cartão"}"
            // A missing card is checked before selection, so a selected empty slot shows
            // indisponível.
            estado.text = when {
                chip == null -> "Estado: indisponível"
                sim == simAtual -> "Estado: selecionado"
                else -> "Estado: ativo"
            }
            saldo.text = if (USSDManager.saldoDoSimConhecido(this, sim)) {
                "Saldo: ${USSDManager.obterSaldoSim(this, sim)} MB"
            } else {
                "Saldo: ainda não consultado"
            }
        }
    }

    /**
     * Blank or non-numeric input counts as 0.
     */
    private fun quantidade(): Int = binding.edtQuantidadeProducoes.text.toString().trim().toIntOrNull() ?: 0

    private fun produzir() {
        val quantidade = quantidade()
        if (quantidade <= 0) {
            binding.edtQuantidadeProducoes.error = "Introduza uma quantidade de produções superior a zero"
            return
        }
        val permissoes = arrayOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
        // Only permissions not yet granted are requested.
        val pendentes = permissoes.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (pendentes.isNotEmpty()) {
            // Nada começa aqui: depois de autorizar, o utilizador volta a tocar em produzir.
            ActivityCompat.requestPermissions(this, pendentes.toTypedArray(), requestPerms)
            Toast.makeText(this, "Autorize as permissões e volte a iniciar a produção.", Toast.LENGTH_LONG).show()
            return
        }
        // The production is marked as started before dialing; false means one is already running,
        // and nothing is dialed.
        if (!StockManager.iniciarProducao(this, quantidade)) {
            Toast.makeText(this, "Já existe uma produção de stock em andamento.", Toast.LENGTH_LONG).show()
            return
        }
        val config = ConfigStorage(this)
        val sim = config.obterSim()
        // A blank stored code falls back to Constants.CODIGO_USSD.
        val codigo = config.obterCodigoUSSD().ifBlank { Constants.CODIGO_USSD }
        if (!USSDManager.abrirUSSD(this, codigo, sim)) {
            // Undoes the start, so the production isn't left active with no USSD session behind
            // it.
            StockManager.cancelar(this)
            Toast.makeText(this, "Não foi possível abrir o USSD no SIM $sim (apenas Vodacom). Verifique o SIM e o console.", Toast.LENGTH_LONG).show()
        }
        atualizar()
    }

    private fun atualizar() {
        val gb = StockManager.obterGBPorProducao(this)
        val quantidade = quantidade()
        val preco = StockManager.obterPrecoProducao(this)
        // For example, 3 productions of 5 GB at a price of 50.0 cost 150.00 MT, for a total of 15
        // GB (15360 MB).
        val custo = quantidade * preco
        val saldo = StockManager.obterSaldoCredito(this)
        binding.txtTotalProducoes.text = "Produções: $quantidade × $gb GB"
        binding.txtTotalGB.text = "Total: ${quantidade * gb} GB (${quantidade * gb * 1024} MB)"
        binding.txtCustoTotal.text = "Custo total: ${mt(custo)}"
        binding.txtSaldoNecessario.text = "Saldo necessário por produção: ${mt(preco)}"
        // O saldo só é conhecido depois de lido no menu USSD da operadora.
        binding.txtSaldoAtual.text = "Saldo atual: ${if (saldo > 0.0) mt(saldo) else "ainda não lido"}"
        // The remaining balance never goes below zero: a balance of 100 with a cost of 150 shows
        // 0.00 MT.
        binding.txtSaldoRestante.text = "Saldo restante: ${if (saldo > 0.0) mt((saldo - custo).coerceAtLeast(0.0)) else "—"}"
        binding.txtGBAtivos.text = "GB ativos: ${StockManager.obterGBProduzidos(this)} GB"

        val ativo = StockManager.estaAtivo(this)
        val total = StockManager.obterQuantidade(this)
        val concluidas = StockManager.obterConcluidas(this)
        // Kept at least 1, so the bar has a valid maximum before any production exists.
        binding.progressStock.max = total.coerceAtLeast(1)
        binding.progressStock.progress = concluidas
        binding.txtProgressoStock.text = "Progresso: ${StockManager.obterProgresso(this)}"
        binding.txtProducaoAtual.text = "Produção atual: ${StockManager.obterAtual(this)}/$total"
        binding.txtConcluidasStock.text = "Concluídas: $concluidas"
        // The success count reuses the completed count.
        binding.txtSucessosStock.text = "Sucessos: $concluidas (${StockManager.obterMBProduzidos(this)} MB)"
        binding.txtErrosStock.text = "Erros: ${StockManager.obterErros(this)}"
        binding.txtPendentesStock.text = "Pendentes: ${StockManager.obterPendentes(this)}"
        binding.txtStatusProducao.text = if (ativo) "Estado: em produção" else "Estado: parado"
        binding.txtResultadoStock.text = "Resultado: ${StockManager.obterResultado(this).ifBlank { "—" }}"
        // StockManager's state decides which button is enabled, so only one of start and cancel is
        // enabled at a time.
        binding.btnProduzirStock.isEnabled = !ativo
        binding.btnCancelarStock.isEnabled = ativo
    }

    /**
     * Locale.US fixes a dot decimal mark: 12.5 gives "12.50 MT", unlike the pt-MZ format on the
     * receipts screen.
     */
    private fun mt(valor: Double): String = String.format(Locale.US, "%.2f MT", valor)

    // Atualiza os totais e o progresso a cada 500 ms enquanto o ecrã está aberto.
    private val atualizarRunnable = object : Runnable {
        override fun run() {
            // Once the activity is finishing, the loop stops without reposting.
            if (isFinishing || isDestroyed) return
            atualizar()
            handler.postDelayed(this, 500L)
        }
    }

    override fun onDestroy() {
        // Removes the pending refresh and anything else posted to this handler.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
