/*
 * Lists the account's devices in a dialog and lets the user register this phone or switch a device
 * on or off. Every action's result goes to concluir, which reloads on success and re-shows the
 * held list on failure.
 */
package com.example.sistemassd

import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.sistemassd.account.AccountApi
import com.example.sistemassd.account.lista
import com.example.sistemassd.account.pedir
import org.json.JSONObject

/** The account's devices, in dialogs: lists them, registers this one, turns one on or off. */
class DispositivosActivity : AppCompatActivity() {
    private var dispositivos = listOf<JSONObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        carregar()
    }

    private fun carregar() = pedir({ AccountApi.myDevices(this) }) { result ->
        if (!result.ok) { Toast.makeText(this, result.data.optString("error"), Toast.LENGTH_LONG).show(); finish(); return@pedir }
        dispositivos = result.lista("devices")
        mostrarLista()
    }

    private fun mostrarLista() {
        val nomes = dispositivos.map {
            "${it.optString("model")} [${if (it.optBoolean("enabled", true)) "ATIVO" else "DESATIVADO"}]"
        }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle("Os meus dispositivos")
            // Tapping a device turns it off when on, and on when off.
            .apply { if (nomes.isEmpty()) setMessage("Ainda não existem dispositivos.") else setItems(nomes) { _, which -> alternar(dispositivos[which]) } }
            .setPositiveButton("Registar este dispositivo") { _, _ ->
                pedir({ AccountApi.registerThisDevice(this, AccountApi.deviceId(this, criar = true)!!, Build.MODEL) }) { concluir(it, "Dispositivo registado.") }
            }
            .setNeutralButton("Atualizar") { _, _ -> carregar() }
            .setNegativeButton("Fechar") { _, _ -> finish() }
            .show()
    }

    private fun alternar(dispositivo: JSONObject) {
        // ligado is the opposite of the current state, so a device with enabled true is sent
        // false.
        val ligado = !dispositivo.optBoolean("enabled", true)
        pedir({ AccountApi.setMyDeviceEnabled(this, dispositivo.optString("deviceId"), ligado) }) { concluir(it, "Dispositivo atualizado.") }
    }

    private fun concluir(result: AccountApi.Result, mensagem: String) {
        Toast.makeText(this, if (result.ok) mensagem else result.data.optString("error"), Toast.LENGTH_LONG).show()
        if (result.ok) carregar() else mostrarLista()
    }
}
