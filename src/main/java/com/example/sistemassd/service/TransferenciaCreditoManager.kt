/*
 * Drives one credit transfer at a time as a small state machine. iniciar stores the amount, the
 * number and the SIM, then dials the USSD code. processarTela is then fed every dialog and answers
 * the current Etapa, moving to the next step only after the send button was actually clicked. A
 * dialog without an input field ends the transfer: the result is logged as success, cancel or
 * failure and the dialog is closed. Successful amounts are added to a per-SIM, per-day counter in
 * SharedPreferences, and limiteDisponivel derives the remaining allowance from it.
 */
package com.example.sistemassd.service

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.view.accessibility.AccessibilityNodeInfo
import com.example.sistemassd.storage.ConfigStorage
import com.example.sistemassd.utils.AccessibilityUtils
import com.example.sistemassd.utils.Constants
import com.example.sistemassd.utils.Logger
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToLong

/**
 * Transfers airtime credit over the operator's USSD menus: Serviços, Transferir Crédito, the
 * number, the amount and the confirmation. The dialogs come from USSDAccessibilityService.
 */
object TransferenciaCreditoManager {

    private const val PREFS = "transferencia_credito"

    /**
     * Daily limit per SIM, in centavos (20 000,00 MT).
     */
    private const val LIMITE_DIARIO_CENTAVOS = 2_000_000L

    /**
     * The declared order is the order of the dialogs. processarTela advances by ordinal, so
     * reordering these entries changes the flow.
     */
    private enum class Etapa { SERVICOS, TRANSFERIR, NUMERO, VALOR, CONFIRMACAO }

    var ativo = false

    private var etapa = Etapa.SERVICOS
    /**
     * True between typing an answer and its click, so events arriving during the delay are ignored
     * and the answer is not typed twice.
     */
    private var respondendo = false
    private var valor = ""
    private var numero = ""
    private var sim = 1
    private var appContext: Context? = null

    /**
     * Example: with 3 500,00 MT used today (350 000 centavos), 1 650 000 remain and 16500.0 is
     * returned. Usage above the limit gives 0.0.
     */
    fun limiteDisponivel(context: Context, sim: Int): Double =
        (LIMITE_DIARIO_CENTAVOS - usadoHoje(context, sim)).coerceAtLeast(0L) / 100.0

    fun iniciar(context: Context, valor: String, numero: String, sim: Int): Boolean {
        if (ativo) return false
        this.valor = valor
        // The operator's menu takes the 9-digit local number, so a 258 prefix is dropped.
        this.numero = numero.filter { it.isDigit() }.takeLast(9)
        this.sim = sim
        appContext = context.applicationContext
        etapa = Etapa.SERVICOS
        respondendo = false
        val codigo = ConfigStorage(context).obterCodigoUSSD().ifBlank { Constants.CODIGO_USSD }
        // ativo follows the result of the dial, so a failed dial leaves the manager free for
        // another iniciar.
        ativo = USSDManager.abrirUSSD(context, codigo, sim)
        if (ativo) Logger.info("CRÉDITO: TRANSFERÊNCIA DE $valor MT PARA ${this.numero} PELO SIM $sim")
        return ativo
    }

    /**
     * Reads one USSD dialog and answers it. The "a executar" dialog has no button and is skipped;
     * a dialog without an input field is the operator's last message.
     */
    fun processarTela(servico: AccessibilityService, root: AccessibilityNodeInfo) {
        if (!ativo || respondendo || AccessibilityUtils.localizarBotao(root) == null) return
        val texto = AccessibilityUtils.obterTexto(root)
        val tela = normalizar(texto)
        if (AccessibilityUtils.localizarCampo(root) == null) {
            when {
                tela.contains(Constants.TEXTO_SUCESSO) -> {
                    registrarUso()
                    Logger.sucesso("CRÉDITO: $valor MT TRANSFERIDOS PARA $numero")
                }
                // The match runs on normalised lowercase text, so "Cancelado" and "CANCELADA" both
                // match "cancel".
                tela.contains("cancel") -> Logger.aviso("CRÉDITO: TRANSFERÊNCIA CANCELADA: $texto")
                else -> Logger.erro("CRÉDITO: TRANSFERÊNCIA FALHOU: $texto")
            }
            terminar(servico)
            return
        }
        val resposta = when (etapa) {
            Etapa.SERVICOS -> opcao(tela, "servicos")
            Etapa.TRANSFERIR -> opcao(tela, "transferir credito")
            Etapa.NUMERO -> numero
            Etapa.VALOR -> valor
            Etapa.CONFIRMACAO -> Constants.OPCAO_CONFIRMACAO
        }
        if (resposta == null) {
            Logger.erro("CRÉDITO: OPÇÃO DA ETAPA $etapa NÃO ENCONTRADA: $texto")
            terminar(servico)
            return
        }
        // responder returns false when there is no field or the text cannot be set. In that case
        // respondendo stays false and the next event retries the same step. The step advances only
        // inside the click callback, and CONFIRMACAO, being last, stays as it is.
        respondendo = USSDAccessibilityService.responder(root, resposta) {
            respondendo = false
            if (etapa != Etapa.CONFIRMACAO) etapa = Etapa.values()[etapa.ordinal + 1]
        }
    }

    private fun terminar(servico: AccessibilityService) {
        ativo = false
        servico.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK)
    }

    /**
     * Option number of a menu line such as "5. Serviços".
     */
    private fun opcao(tela: String, item: String): String? =
        Regex("""(?<!\d)(\d{1,2})\s*[).:\-]\s*$item""").find(tela)?.groupValues?.get(1)

    /**
     * NFD splits each accented letter into its base letter plus a combining mark. The marks are
     * then removed and the text lowercased, so "Serviços" becomes "servicos".
     */
    private fun normalizar(texto: String): String =
        Normalizer.normalize(texto, Normalizer.Form.NFD)
            .replace(Regex("\\p{M}+"), "")
            .lowercase()

    /**
     * The key holds the device's current date as yyyy-MM-dd, so each SIM's counter starts from
     * zero every day. Locale.US keeps the digits ASCII.
     */
    private fun chaveHoje(sim: Int) = "sim_${sim}_" + SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    private fun usadoHoje(context: Context, sim: Int): Long =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(chaveHoje(sim), 0L)

    private fun registrarUso() {
        val context = appContext ?: return
        // An amount that does not parse counts as zero. Rounding rather than truncating keeps 0.29
        // * 100, which is slightly below 29 as a double, at 29 centavos.
        val centavos = ((valor.toDoubleOrNull() ?: 0.0) * 100).roundToLong()
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putLong(chaveHoje(sim), usadoHoje(context, sim) + centavos)
            .apply()
    }
}
