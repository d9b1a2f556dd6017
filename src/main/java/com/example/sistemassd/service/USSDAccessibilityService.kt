package com.example.sistemassd.service

import android.accessibilityservice.AccessibilityService
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.example.sistemassd.utils.AccessibilityUtils
import com.example.sistemassd.utils.Constants

/**
 * Reads the operator's USSD dialogs and answers them for the send-megas flow (USSDExecutor).
 */
class USSDAccessibilityService : AccessibilityService() {

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (TransferenciaCreditoManager.ativo) { TransferenciaCreditoManager.processarTela(this, rootInActiveWindow ?: return); return }
    }

    override fun onInterrupt() {}

    companion object {
        /**
         * Types [resposta] into the dialog's input and presses its send button after
         * Constants.DELAY_ANTES_DO_CLIQUE; [aoEnviar] runs once the button was pressed. Shared by
         * every USSD flow of the app (megas, stock, credit transfer).
         */
        fun responder(root: AccessibilityNodeInfo?, resposta: String, aoEnviar: () -> Unit = {}): Boolean {
            val campo = AccessibilityUtils.localizarCampo(root) ?: return false
            val argumentos = Bundle().apply {
                putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, resposta)
            }
            if (!campo.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, argumentos)) return false
            Handler(Looper.getMainLooper()).postDelayed({
                if (AccessibilityUtils.localizarBotao(root)?.performAction(AccessibilityNodeInfo.ACTION_CLICK) == true) aoEnviar()
            }, Constants.DELAY_ANTES_DO_CLIQUE)
            return true
        }
    }
}
