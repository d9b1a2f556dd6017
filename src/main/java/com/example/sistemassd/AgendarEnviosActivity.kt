/*
 * Manages the account's scheduled sends through dialogs only, with no layout of its own. Each
 * action goes to AccountApi through pedir, and its result comes back to a callback that opens the
 * next dialog. carregar fetches and stores the schedules, mostrarLista shows them, and every
 * change passes through concluir. Creating a schedule runs escolherDispositivo, then formulario,
 * then criar, which checks the fields before anything is sent.
 */
package com.example.sistemassd

import android.app.AlertDialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.sistemassd.account.AccountApi
import com.example.sistemassd.account.lista
import com.example.sistemassd.account.pedir
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * Scheduled sends, in dialogs: lists them, creates one for a device of the account, turns one on
 * or off, or cancels it. A schedule's status is ativo, pausado, cancelado or entregue (handed to
 * its device as a job); "quando" is sent in epoch milliseconds.
 */
class AgendarEnviosActivity : AppCompatActivity() {
    /**
     * One pattern serves both display and parsing, so the text prefilled in the form goes back
     * through criar unchanged. Times are read and shown in the device's default time zone.
     */
    private val formato = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    /**
     * Replaced as a whole on each successful load; the list dialog's item indices point into it.
     */
    private var agendamentos = listOf<JSONObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        carregar()
    }

    /**
     * A failed load shows the server's error and closes the activity, since there is no list to
     * fall back to.
     */
    private fun carregar() = pedir({ AccountApi.getSchedules(this) }) { result ->
        if (!result.ok) { Toast.makeText(this, result.data.optString("error"), Toast.LENGTH_LONG).show(); finish(); return@pedir }
        agendamentos = result.lista("schedules")
        mostrarLista()
    }

    private fun mostrarLista() {
        // Each row reads number, MB, formatted time and upper-cased status, e.g. a 500 MB schedule
        // with status pausado ends in "500 MB — … [PAUSADO]". A missing quando formats as the
        // epoch's start.
        val nomes = agendamentos.map {
            "${it.optString("numero")} — ${it.optInt("mb")} MB — ${formato.format(Date(it.optLong("quando")))} [${it.optString("status").uppercase()}]"
        }.toTypedArray()
        // An empty list gets a message and no items. Otherwise the tapped index picks the matching
        // schedule, because nomes is mapped in the same order.
        AlertDialog.Builder(this)
            .setTitle("Envios agendados")
            .apply { if (nomes.isEmpty()) setMessage("Ainda não existem envios agendados.") else setItems(nomes) { _, which -> menuAgendamento(agendamentos[which]) } }
            .setPositiveButton("Novo agendamento") { _, _ -> escolherDispositivo() }
            .setNeutralButton("Atualizar") { _, _ -> carregar() }
            .setNegativeButton("Fechar") { _, _ -> finish() }
            .show()
    }

    private fun menuAgendamento(agendamento: JSONObject) {
        // Only the exact status ativo counts as on. Pausado, cancelado and entregue all offer
        // Ativar, which sends ativo.
        val ativo = agendamento.optString("status") == "ativo"
        AlertDialog.Builder(this)
            .setTitle("${agendamento.optString("numero")} — ${agendamento.optInt("mb")} MB")
            .setItems(arrayOf(if (ativo) "Desativar" else "Ativar", "Cancelar agendamento", "Voltar")) { _, which ->
                when (which) {
                    // Index 0 is the toggle and 1 cancels; Voltar re-shows the cached list without
                    // asking the server.
                    0 -> atualizar(agendamento, if (ativo) "pausado" else "ativo")
                    1 -> atualizar(agendamento, "cancelado")
                    else -> mostrarLista()
                }
            }
            .show()
    }

    /**
     * Only the status is sent, addressed by the schedule's id.
     */
    private fun atualizar(agendamento: JSONObject, status: String) =
        pedir({ AccountApi.updateSchedule(this, agendamento.optString("id"), JSONObject().put("status", status)) }) { concluir(it, "Agendamento atualizado.") }

    private fun escolherDispositivo() = pedir({ AccountApi.myDevices(this) }) { result ->
        val dispositivos = result.lista("devices")
        // A failed request is checked before the empty case, so a server error is never reported
        // as having no devices. Both cases return to the list.
        when {
            !result.ok -> { Toast.makeText(this, result.data.optString("error"), Toast.LENGTH_LONG).show(); mostrarLista() }
            dispositivos.isEmpty() -> { Toast.makeText(this, "Registe primeiro um dispositivo em Dispositivos.", Toast.LENGTH_LONG).show(); mostrarLista() }
            else -> AlertDialog.Builder(this)
                .setTitle("Enviar a partir de")
                .setItems(dispositivos.map { it.optString("model") }.toTypedArray()) { _, which -> formulario(dispositivos[which]) }
                .setNegativeButton("Voltar") { _, _ -> mostrarLista() }
                .show()
        }
    }

    private fun formulario(dispositivo: JSONObject) {
        val numero = EditText(this).apply { hint = "Número de destino"; inputType = InputType.TYPE_CLASS_PHONE }
        val mb = EditText(this).apply { hint = "MB a enviar"; inputType = InputType.TYPE_CLASS_NUMBER }
        // Starts at the current minute, so a schedule left at it is due at once.
        val quando = EditText(this).apply { hint = "AAAA-MM-DD HH:MM"; setText(formato.format(Date())) }
        val campos = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Padding values are in pixels.
            setPadding(48, 16, 48, 0)
            addView(numero); addView(mb); addView(quando)
        }
        AlertDialog.Builder(this)
            .setTitle("Agendar envio")
            .setView(campos)
            .setPositiveButton("Agendar") { _, _ ->
                criar(dispositivo, numero.text.toString().trim(), mb.text.toString().trim().toIntOrNull(), quando.text.toString().trim())
            }
            .setNegativeButton("Cancelar") { _, _ -> mostrarLista() }
            .show()
    }

    /**
     * A non-numeric MB arrives as null and is refused here.
     */
    private fun criar(dispositivo: JSONObject, numero: String, mb: Int?, quandoTexto: String) {
        // A ParseException and a null parse both end as null, which is refused below.
        val quando = try { formato.parse(quandoTexto)?.time } catch (e: ParseException) { null }
        // The first failing check wins: with an empty number and 0 MB, only the number message
        // shows.
        val erro = when {
            numero.isEmpty() -> "Informe o número de destino."
            mb == null || mb <= 0 -> "Informe os MB a enviar."
            quando == null -> "Data inválida. Use AAAA-MM-DD HH:MM."
            else -> null
        }
        // On any error the form is not reopened, so the user starts again from the list.
        if (erro != null) { Toast.makeText(this, erro, Toast.LENGTH_LONG).show(); mostrarLista(); return }
        // quando is the parsed local time in epoch milliseconds. deviceId comes from the device
        // picked in escolherDispositivo.
        val payload = JSONObject().put("numero", numero).put("mb", mb).put("quando", quando).put("deviceId", dispositivo.optString("deviceId"))
        pedir({ AccountApi.createSchedule(this, payload) }) { concluir(it, "Envio agendado.") }
    }

    private fun concluir(result: AccountApi.Result, mensagem: String) {
        Toast.makeText(this, if (result.ok) mensagem else result.data.optString("error"), Toast.LENGTH_LONG).show()
        // Success reloads from the server so the change shows; failure re-shows the list already
        // held.
        if (result.ok) carregar() else mostrarLista()
    }
}
