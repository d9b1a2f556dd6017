/*
 * Home screen after login. It shows the admin button only for the "admin" role, sizes the bottom
 * navigation bar around the system bottom inset, and starts the receive-sync and scheduled-send
 * background jobs. It also connects the buttons, a settings popup and the navigation bar to other
 * screens. Most entries go through permitido, which checks a permission key with AccountApi and
 * shows a toast when access is refused. Logout is started on a background thread while the login
 * screen opens at once with the task cleared.
 */
package com.example.sistemassd

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.PopupMenu
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.sistemassd.account.AccountApi
import com.example.sistemassd.service.EnvioAgendadoWorker
import com.example.sistemassd.service.RecebimentoSyncScheduler
import com.example.sistemassd.storage.ConfigStorage

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        val utilizador = AccountApi.user(this)
        val btnAdmin = findViewById<Button>(R.id.btnContaAdmin)
        // optString gives an empty string when "role" is missing, so any role other than "admin",
        // missing included, hides the button.
        btnAdmin.visibility = if (utilizador.optString("role") == "admin") View.VISIBLE else View.GONE
        btnAdmin.setOnClickListener { startActivity(Intent(this, AdminContasActivity::class.java)) }

        findViewById<Button>(R.id.btnSairConta).setOnClickListener {
            // The app does not wait for logout: the login screen opens right away, and the cleared
            // task removes this activity whatever the logout call returns.
            Thread { AccountApi.logout(this) }.start()
            startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }

        val bottomNavigation = findViewById<View>(R.id.bottomNavigation)
        // The padding is read once, before the listener is set, so repeated inset dispatches add
        // the inset to the original value rather than stacking on top of it.
        val bottomPadding = bottomNavigation.paddingBottom
        bottomNavigation.setOnApplyWindowInsetsListener { view, insets ->
            val bottomInset = insets.systemWindowInsetBottom
            val density = Resources.getSystem().displayMetrics.density
            // The bar is 76 dp plus the inset; with density 2.75 and a 66 px inset, that is 209 +
            // 66 = 275 px high.
            val baseHeight = (76 * density).toInt()
            val layoutParams = view.layoutParams
            // Layout params are set again only when the height actually changes, which avoids a
            // new layout request on every dispatch.
            if (layoutParams.height != baseHeight + bottomInset) {
                layoutParams.height = baseHeight + bottomInset
                view.layoutParams = layoutParams
            }
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottomPadding + bottomInset)
            insets
        }
        // Requests a dispatch now so the listener runs for the current insets.
        bottomNavigation.requestApplyInsets()

        val config = ConfigStorage(this)
        // Runs each time this activity is created; the receive flag comes from ConfigStorage.
        RecebimentoSyncScheduler.configurar(this, config.obterRecebimentosAtivados())
        EnvioAgendadoWorker.agendar(this)

        // Enviar Megas
        findViewById<Button>(R.id.btnEnviarMegas).setOnClickListener {
            if (!permitido("enviarMegas")) return@setOnClickListener
            startActivity(Intent(this, EnviarMegasActivity::class.java))
        }

        // Configuracoes (popup)
        findViewById<Button>(R.id.btnConfiguracoes).setOnClickListener { view ->
            val menu = PopupMenu(this, view)
            // Item ids 1 to 7 must match the branches of the click listener below.
            menu.menu.add(0, 1, 0, "Dispositivos")
            menu.menu.add(0, 2, 1, "Agendar envios")
            menu.menu.add(0, 3, 2, "Produção de pacotes (Stock)")
            menu.menu.add(0, 4, 3, "Configurações")
            menu.menu.add(0, 5, 4, "Terminar sessão")
            // Items 6 and 7 have order 3, which places them with Configurações and ahead of
            // "Terminar sessão", whose order is 4.
            menu.menu.add(0, 6, 3, "Gestão de SIM")
            menu.menu.add(0, 7, 3, "Transferir crédito")
            menu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    1 -> { startActivity(Intent(this, DispositivosActivity::class.java)); true }
                    2 -> { startActivity(Intent(this, AgendarEnviosActivity::class.java)); true }
                    // Only items 3 and 4 check a permission here, while items 1, 2 and 6 open
                    // directly; a refused item still returns true, so the click is consumed.
                    3 -> { if (permitido("stock")) { startActivity(Intent(this, StockActivity::class.java)) }; true }
                    4 -> { if (permitido("configuracoes")) { startActivity(Intent(this, ConfiguracoesActivity::class.java)) }; true }
                    // Same logout flow as btnSairConta: logout is not awaited, and the task is
                    // cleared.
                    5 -> { Thread { AccountApi.logout(this) }.start(); startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)); true }
                    6 -> { startActivity(Intent(this, GestaoSimActivity::class.java)); true }
                    // TransferirCreditoActivity makes its own "servicos" permission check.
                    7 -> { startActivity(Intent(this, TransferirCreditoActivity::class.java)); true }
                    else -> false
                }
            }
            menu.show()
        }

        // Historico
        findViewById<Button>(R.id.btnHistorico).setOnClickListener {
            if (!permitido("historico")) return@setOnClickListener
            startActivity(Intent(this, HistoricoActivity::class.java))
        }

        findViewById<Button>(R.id.btnRecebimentos).setOnClickListener {
            if (!permitido("recebimentos")) return@setOnClickListener
            startActivity(Intent(this, RecebimentosActivity::class.java))
        }

        findViewById<Button>(R.id.btnConsole).setOnClickListener {
            if (!permitido("console")) return@setOnClickListener
            startActivity(Intent(this, ConsoleActivity::class.java))
        }

        // Barra de navegação
        findViewById<View>(R.id.navEnviarMegas).setOnClickListener {
            // Same permission key and target as the matching main button above, so both routes are
            // gated the same way.
            if (!permitido("enviarMegas")) return@setOnClickListener; startActivity(Intent(this, EnviarMegasActivity::class.java))
        }
        findViewById<View>(R.id.navConsole).setOnClickListener {
            if (!permitido("console")) return@setOnClickListener; startActivity(Intent(this, ConsoleActivity::class.java))
        }
        findViewById<View>(R.id.navInicio).setOnClickListener { /* já estás no início */ }
        findViewById<View>(R.id.navHistorico).setOnClickListener {
            if (!permitido("historico")) return@setOnClickListener; startActivity(Intent(this, HistoricoActivity::class.java))
        }
        findViewById<View>(R.id.navRecebimentos).setOnClickListener {
            if (!permitido("recebimentos")) return@setOnClickListener; startActivity(Intent(this, RecebimentosActivity::class.java))
        }
    }

    /**
     * Returns true when AccountApi grants the key; otherwise it shows the refusal toast and
     * returns false, and callers then return early. HistoricoActivity repeats the "historico"
     * check in its own onCreate.
     */
    private fun permitido(chave: String): Boolean {
        if (AccountApi.hasPermission(this, chave)) return true
        Toast.makeText(this, "O administrador ainda não autorizou esta função.", Toast.LENGTH_LONG).show()
        return false
    }
}
