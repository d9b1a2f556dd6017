/*
 * Handles the SMS-received broadcast. It keeps only messages whose sender contains MPESA or EMOLA,
 * joins the parts into one text and has RecebimentoParser turn that text into a receipt. Each
 * receipt is stored once per transaction id. When receipts are enabled in ConfigStorage, a sync is
 * requested right after saving.
 */
package com.example.sistemassd.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import com.example.sistemassd.storage.ConfigStorage
import com.example.sistemassd.storage.RecebimentoStorage
import com.example.sistemassd.utils.Logger
import java.util.Locale

/** Turns incoming payment SMS (M-Pesa, e-Mola) into stored receipts. */
class SmsRecebimentoReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return
        val partes = Telephony.Sms.Intents.getMessagesFromIntent(intent)
        if (partes.isNullOrEmpty()) return

        // "M-PESA", "MPesa", "e-Mola"... are compared without case, spaces or dashes.
        val remetente = partes[0].displayOriginatingAddress.orEmpty()
            .uppercase(Locale.ROOT).filter { it.isLetterOrDigit() }
        // The sender picks the operator label passed to the parser, e.g. "e-Mola" becomes "EMOLA"
        // and maps to "E-MOLA". Any other sender returns here, so ordinary SMS are ignored.
        val operadora = when {
            remetente.contains("MPESA") -> "MPESA"
            remetente.contains("EMOLA") -> "E-MOLA"
            else -> return
        }

        // A long SMS arrives in several parts, in order.
        val texto = partes.joinToString("") { it.displayMessageBody.orEmpty() }
        val recebimento = RecebimentoParser.processar(operadora, texto, System.currentTimeMillis())
        if (!RecebimentoParser.eRecebimentoValido(recebimento)) return

        val storage = RecebimentoStorage(context)
        // A transaction id that is already stored ends here, so a repeated message neither adds a
        // second receipt nor requests another sync.
        if (storage.existe(recebimento.idTransacao)) return
        storage.salvar(recebimento)
        Logger.sucesso("Recebimento $operadora ${recebimento.idTransacao}: ${recebimento.valor} MT de ${recebimento.numero}.")

        if (ConfigStorage(context).obterRecebimentosAtivados()) {
            RecebimentoSyncScheduler.solicitarAgora(context)
        }
    }
}
