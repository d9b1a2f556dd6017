/*
 * Routes every accessibility event to the active USSD flow. A running credit transfer takes the
 * dialog first. Otherwise a running megas operation marks the dialog as open and lets USSDExecutor
 * read it. It then either hands a pending error to USSDManager or types a pending answer. The
 * FinalizacaoManager flags make the answer go out once per dialog and close the final dialog with
 * a single back action. The companion's responder is the shared typing-and-clicking step.
 */
package com.example.sistemassd.service

import android.accessibilityservice.AccessibilityService
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.example.sistemassd.storage.ConfigStorage
import com.example.sistemassd.utils.AccessibilityUtils
import com.example.sistemassd.utils.Constants
import com.example.sistemassd.utils.Logger

/**
 * Reads the operator's USSD dialogs and answers them for the send-megas flow (USSDExecutor).
 */
class USSDAccessibilityService : AccessibilityService() {

    override fun onServiceConnected() {
        super.onServiceConnected()
        USSDExecutor.inicializar(ConfigStorage(this), this)
        Logger.sucesso("SERVIÇO DE ACESSIBILIDADE USSD ATIVO")
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        val root = rootInActiveWindow ?: return
        // While a transfer is active, the megas flow never sees the dialog, not even the
        // final-dialog check at the end.
        if (TransferenciaCreditoManager.ativo) { TransferenciaCreditoManager.processarTela(this, root); return }

        if (USSDManager.estaExecutando()) {
            FinalizacaoManager.operacaoEmCurso()
            USSDExecutor.processarTela(root)

            val erro = USSDExecutor.obterErroPendente()
            if (USSDExecutor.possuiErroPendente() && erro != null) {
                // The USSD is closed before the configured action, which may dial again.
                USSDExecutor.limparErroPendente()
                fecharUltimoDialogo()
                USSDManager.tratarErroConfigurado(applicationContext, erro)
                return
            }

            val resposta = USSDExecutor.obterRespostaPendente()
            // respostaEmEnvio stays true from typing until the click callback, so events raised
            // during the delay do not type the answer again. If responder fails, it is false and a
            // later event retries.
            if (resposta != null && !FinalizacaoManager.respostaEmEnvio) {
                FinalizacaoManager.respostaEmEnvio = responder(root, resposta) {
                    FinalizacaoManager.respostaEmEnvio = false
                    USSDExecutor.confirmarRespostaEnviada()
                }
            }
        }

        // The operation ended on this dialog or before it: its last dialog is closed once.
        if (!USSDManager.estaExecutando()) fecharUltimoDialogo()
    }

    private fun fecharUltimoDialogo() {
        if (FinalizacaoManager.fecharUltimoDialogo()) performGlobalAction(GLOBAL_ACTION_BACK)
    }

    override fun onInterrupt() {}

    companion object {
        /**
         * Types [resposta] into the dialog's input and presses its send button after
         * Constants.DELAY_ANTES_DO_CLIQUE; [aoEnviar] runs once the button was pressed. Shared by
         * every USSD flow of the app (megas, stock, credit transfer).
         */
        fun responder(root: AccessibilityNodeInfo?, resposta: String, aoEnviar: () -> Unit = {}): Boolean {
            // Returns false without scheduling anything when there is no input field or setting
            // the text fails.
            val campo = AccessibilityUtils.localizarCampo(root) ?: return false
            val argumentos = Bundle().apply {
                putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, resposta)
            }
            if (!campo.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, argumentos)) return false
            // The click runs later on the main thread and looks up the button again from the same
            // root. aoEnviar runs only when that click reports success.
            Handler(Looper.getMainLooper()).postDelayed({
                if (AccessibilityUtils.localizarBotao(root)?.performAction(AccessibilityNodeInfo.ACTION_CLICK) == true) aoEnviar()
            }, Constants.DELAY_ANTES_DO_CLIQUE)
            return true
        }
    }
}
