/*
 * Lets an administrator review and change accounts through a chain of dialogs. carregar fetches
 * the account list on a background thread and stores it in users. mostrarLista shows that list,
 * and tapping an account opens menuUtilizador. Each change goes through atualizar, which sends a
 * patch on a background thread. After a success it reloads the list, and after a failure it shows
 * the list it already holds. Whenever the dialog chain ends, the activity closes.
 */
package com.example.sistemassd

import android.app.AlertDialog
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.sistemassd.account.AccountApi
import org.json.JSONObject

class AdminContasActivity : AppCompatActivity() {
    /**
     * keys and labels are parallel arrays, so entry i of each names the same permission.
     * editarPermissoes reads both by the same index, so any addition must go into both.
     */
    private val keys = arrayOf("enviarMegas", "configuracoes", "historico", "recebimentos", "console", "stock", "servicos")
    private val labels = arrayOf("Enviar megas", "Configurações", "Histórico", "Recebimentos", "Console", "Stock", "Serviços")
    /**
     * Replaced on every successful load. mostrarLista uses the position of the tapped row as an
     * index into this list.
     */
    private var users = listOf<JSONObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        carregar()
    }

    private fun carregar() {
        Thread {
            // Any exception becomes a failed Result carrying a local error message, so the UI code
            // only has to handle one result shape.
            val result = try { AccountApi.adminUsers(this) } catch (e: Exception) { AccountApi.Result(false, 0, JSONObject().put("error", "Falha ao contactar o servidor.")) }
            runOnUiThread {
                // A rotated screen was destroyed while the request ran; its new instance loads again.
                if (isFinishing || isDestroyed) return@runOnUiThread
                // A load failure shows the error and closes the activity, because there is no list
                // to fall back on.
                if (!result.ok) { Toast.makeText(this, result.data.optString("error"), Toast.LENGTH_LONG).show(); finish(); return@runOnUiThread }
                val array = result.data.optJSONArray("users")
                // A missing users array gives an empty list, and entries that are not objects are
                // skipped.
                users = buildList { for (i in 0 until (array?.length() ?: 0)) array?.optJSONObject(i)?.let(::add) }
                mostrarLista()
            }
        }.start()
    }

    private fun mostrarLista() {
        if (users.isEmpty()) {
            AlertDialog.Builder(this)
                .setTitle("Gestão de contas")
                .setMessage("Ainda não existem contas.")
                .setPositiveButton("Voltar") { _, _ -> finish() }
                .show()
            return
        }
        val names = users.map {
            // Approval is checked first, so an account that is both unapproved and disabled shows
            // as PENDENTE. A missing enabled field counts as enabled.
            val estado = when {
                !it.optBoolean("approved") -> "PENDENTE"
                !it.optBoolean("enabled", true) -> "DESATIVADA"
                else -> "APROVADA"
            }
            "${it.optString("name")} — ${it.optString("email")} [$estado]"
        }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle("Contas registadas")
            .setItems(names) { _, which -> menuUtilizador(users[which]) }
            .setNegativeButton("Fechar") { _, _ -> finish() }
            .setNeutralButton("Atualizar") { _, _ -> carregar() }
            .show()
    }

    private fun menuUtilizador(user: JSONObject) {
        val opcoes = arrayOf(
            if (user.optBoolean("approved")) "Retirar aprovação" else "Aprovar conta",
            "Definir permissões",
            if (user.optBoolean("enabled", true)) "Desativar conta" else "Ativar conta",
            "Voltar"
        )
        AlertDialog.Builder(this)
            .setTitle(user.optString("name"))
            .setItems(opcoes) { _, which ->
                when (which) {
                    // Both approving and revoking approval also send enabled true, so either
                    // action reactivates a disabled account.
                    0 -> atualizar(user, JSONObject().put("approved", !user.optBoolean("approved")).put("enabled", true))
                    1 -> editarPermissoes(user)
                    // A missing enabled field reads as true, so the first toggle sends false.
                    2 -> atualizar(user, JSONObject().put("enabled", !user.optBoolean("enabled", true)))
                    else -> mostrarLista()
                }
            }
            .show()
    }

    private fun editarPermissoes(user: JSONObject) {
        val antigas = user.optJSONObject("permissions") ?: JSONObject()
        // A missing permissions object or key starts the box unchecked.
        val estados = BooleanArray(keys.size) { antigas.optBoolean(keys[it], false) }
        AlertDialog.Builder(this)
            .setTitle("Permissões de ${user.optString("name")}")
            .setMultiChoiceItems(labels, estados) { _, index, value -> estados[index] = value }
            .setPositiveButton("Guardar") { _, _ ->
                val permissions = JSONObject()
                // All seven keys are sent, not only the changed ones, so the saved set replaces
                // the whole permissions object with exactly what the dialog showed.
                keys.indices.forEach { permissions.put(keys[it], estados[it]) }
                atualizar(user, JSONObject().put("permissions", permissions))
            }
            .setNegativeButton("Cancelar") { _, _ -> mostrarLista() }
            .show()
    }

    private fun atualizar(user: JSONObject, payload: JSONObject) {
        Thread {
            val result = try { AccountApi.adminPatch(this, user.optString("id"), payload) } catch (e: Exception) { AccountApi.Result(false, 0, JSONObject().put("error", "Falha ao contactar o servidor.")) }
            runOnUiThread {
                if (isFinishing || isDestroyed) return@runOnUiThread
                // Success shows a fixed message, and failure shows the error text from the server
                // or from the caught exception.
                Toast.makeText(this, if (result.ok) "Conta atualizada." else result.data.optString("error"), Toast.LENGTH_LONG).show()
                // The list is reloaded only on success, so it mirrors server state; on failure the
                // list already held is shown again.
                if (result.ok) carregar() else mostrarLista()
            }
        }.start()
    }
}
