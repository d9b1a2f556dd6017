/*
 * Runs only while StockManager reports an active stock run. Each new dialog text is logged and
 * checked against the success message for the configured GB per production. Any other text is
 * answered with StockManager's reply through USSDAccessibilityService.responder. A success records
 * progress, closes the dialog, announces it by voice and, when StockManager allows another
 * production, dials the USSD code again on the configured SIM. The companion keeps the live
 * instance so other code can clear the remembered screen or cancel with a spoken failure.
 */
package com.example.sistemassd.service

import android.accessibilityservice.AccessibilityService
import android.speech.tts.TextToSpeech
import android.view.accessibility.AccessibilityEvent
import com.example.sistemassd.storage.ConfigStorage
import com.example.sistemassd.utils.AccessibilityUtils
import com.example.sistemassd.utils.Constants
import com.example.sistemassd.utils.Logger
import java.util.Locale

/**
 * Lê e responde aos diálogos USSD da operadora enquanto uma produção de stock (StockManager)
 * está ativa, e anuncia o resultado por voz conforme o modo guardado.
 */
class StockUSSDAccessibilityService : AccessibilityService() {

    /**
     * Null until onCreate and shut down in onDestroy; every use goes through a safe call.
     */
    private var tts: TextToSpeech? = null

    // O mesmo diálogo gera vários eventos; cada tela é tratada uma só vez.
    private var ultimaTela = ""

    override fun onCreate() {
        super.onCreate()
        instancia = this
        tts = TextToSpeech(this) { status ->
            if (status == TextToSpeech.SUCCESS) tts?.language = Locale("pt", "PT")
        }
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event == null || !StockManager.estaAtivo(this)) return
        val root = rootInActiveWindow ?: return
        val texto = AccessibilityUtils.obterTexto(root)
        if (texto.isBlank() || texto == ultimaTela) return
        ultimaTela = texto
        Logger.tela(texto)

        // Success is checked before any answer, and the branch returns, so a success screen is
        // never answered as a menu.
        if (StockManager.eSucessoProducao(texto, StockManager.obterGBPorProducao(this))) {
            StockManager.registrarSucesso(this)
            performGlobalAction(GLOBAL_ACTION_BACK)
            anunciarProducao()
            if (StockManager.podeIniciarProxima(this)) {
                val config = ConfigStorage(this)
                // A blank stored code falls back to Constants.CODIGO_USSD. When dialing fails, the
                // run is recorded as an error through StockManager.registrarErro.
                val codigo = config.obterCodigoUSSD().ifBlank { Constants.CODIGO_USSD }
                if (!USSDManager.abrirUSSD(this, codigo, config.obterSim())) StockManager.registrarErro(this)
            }
            return
        }

        // A null reply means StockManager has no answer for this text, so the dialog is left
        // untouched.
        val resposta = StockManager.obterResposta(this, texto) ?: return
        USSDAccessibilityService.responder(root, resposta)
    }

    private fun anunciarProducao() {
        val concluidas = StockManager.obterConcluidas(this)
        val total = StockManager.obterQuantidade(this)
        when (StockManager.obterModoVoz(this)) {
            StockManager.MODO_VOZ_CADA -> falar("PRODUÇÃO $concluidas DE $total CONCLUÍDA")
            // In final mode only the last production speaks: 3 of 5 says nothing, while 5 of 5
            // announces the GB produced. Any other mode matches no branch and stays silent.
            StockManager.MODO_VOZ_FINAL -> if (concluidas >= total) {
                falar("STOCK FINALIZADO: ${StockManager.obterGBProduzidos(this)} GB ATIVOS")
            }
        }
    }

    private fun falar(mensagem: String) {
        // QUEUE_ADD places the message after any speech already playing, and the time-based id
        // gives each utterance its own id.
        tts?.speak(mensagem, TextToSpeech.QUEUE_ADD, null, "stock_${System.currentTimeMillis()}")
    }

    override fun onInterrupt() {}

    override fun onDestroy() {
        instancia = null
        tts?.shutdown()
        super.onDestroy()
    }

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy. While it is null, both companion functions
         * return without doing anything.
         */
        private var instancia: StockUSSDAccessibilityService? = null

        /** Uma nova produção começa sem tela lembrada: o seu primeiro menu pode repetir o último tratado. */
        fun esquecerTela() {
            instancia?.ultimaTela = ""
        }

        /**
         * Fecha o diálogo USSD aberto e anuncia a falha, exceto com a voz desativada.
         */
        fun cancelarEAnunciarFalha(mensagem: String) {
            val servico = instancia ?: return
            servico.performGlobalAction(GLOBAL_ACTION_BACK)
            if (StockManager.obterModoVoz(servico) != StockManager.MODO_VOZ_DESATIVADA) servico.falar(mensagem)
        }
    }
}
