/*
 * Provides a screen that starts a USSD credit transfer from a Vodacom SIM on this phone, once the
 * account holds the "servicos" permission. onCreate binds the views and fills the SIM spinner
 * through carregarSimsVodacom, whose simsVodacom list maps spinner positions to 1-based slot
 * numbers. simSelecionado reads that mapping, and atualizarLimite shows the remaining daily limit
 * for the chosen SIM. iniciar checks the amount and number, asks for missing phone permissions,
 * reloads the SIMs, checks the limit and any running transfer, then saves the SIM and hands off to
 * TransferenciaCreditoManager. onResume reloads the SIMs so the list stays current.
 */
package com.example.sistemassd

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.telephony.SubscriptionManager
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.example.sistemassd.account.AccountApi
import com.example.sistemassd.service.TransferenciaCreditoManager
import com.example.sistemassd.storage.ConfigStorage

import java.text.Normalizer
import java.text.NumberFormat
import java.util.Locale

class TransferirCreditoActivity : AppCompatActivity() {
    private lateinit var edtValor: EditText
    private lateinit var edtNumero: EditText
    private lateinit var spSim: Spinner
    private lateinit var spDispositivo: Spinner
    private lateinit var txtEstado: TextView
    private lateinit var txtLimite: TextView
    private lateinit var btnIniciar: Button
    private val requestPerms = 5117
    /**
     * Spinner position i matches simsVodacom[i], which holds slot index + 1. The placeholder label
     * shown when no Vodacom SIM is found has no entry here.
     */
    private val simsVodacom = mutableListOf<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // This check runs before setContentView, so a user without the permission leaves before
        // any view is bound; the return stops the rest of onCreate.
        if (!AccountApi.hasPermission(this, "servicos")) {
            Toast.makeText(this, "O administrador ainda não autorizou esta função.", Toast.LENGTH_LONG).show()
            finish()
            return
        }
        
        setContentView(R.layout.activity_transferir_credito)
        edtValor = findViewById(R.id.edtValorCredito)
        edtNumero = findViewById(R.id.edtNumeroCredito)
        spSim = findViewById(R.id.spSimCredito)
        spDispositivo = findViewById(R.id.spDispositivoCredito)
        txtEstado = findViewById(R.id.txtEstadoCredito)
        txtLimite = findViewById(R.id.txtLimiteSimCredito)
        btnIniciar = findViewById(R.id.btnIniciarCredito)

        spDispositivo.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            listOf("Este dispositivo — ${Build.MANUFACTURER} ${Build.MODEL}")
        )
        // Must run after spSim, txtEstado and btnIniciar are bound, because it writes to all
        // three.
        carregarSimsVodacom()

        findViewById<Button>(R.id.btnVoltarCredito).setOnClickListener {
            finish()
        }

        spSim.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                atualizarLimite()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
        btnIniciar.setOnClickListener { iniciar() }
        // Sets the limit text right away instead of waiting for a selection event.
        atualizarLimite()
    }

    private fun carregarSimsVodacom() {
        // The SIM picked on screen, kept across the reload while it is still listed.
        val escolhido = simSelecionado()
        simsVodacom.clear()
        val labels = mutableListOf<String>()
        // Without READ_PHONE_STATE the list stays empty and the screen falls into the no-SIM state
        // below; a SecurityException ends up the same way.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                val manager = getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager
                manager?.activeSubscriptionInfoList.orEmpty()
                    .sortedBy { it.simSlotIndex }
                    .forEach { info ->
                        // Strip accents so the operator name compares regardless of diacritics
                        val carrier = Normalizer.normalize(info.carrierName?.toString().orEmpty(), Normalizer.Form.NFD)
                            .replace(Regex("\\p{Mn}+"), "")
                            .uppercase()
                        // Only slots 0 and 1 are accepted, so slot 0 becomes SIM 1 and slot 1
                        // becomes SIM 2.
                        if (carrier.contains("VODACOM") && info.simSlotIndex in 0..1) {
                            simsVodacom.add(info.simSlotIndex + 1)
                            labels.add("SIM ${info.simSlotIndex + 1} — Vodacom")
                        }
                    }
            } catch (_: SecurityException) {
            }
        }
        if (labels.isEmpty()) {
            labels.add("Nenhum SIM Vodacom identificado")
            txtEstado.text = "Autorize a permissão de telefone e confirme que existe um SIM Vodacom ativo."
            // Disabling the button blocks any transfer until a later reload finds a Vodacom SIM
            // and enables it again.
            btnIniciar.isEnabled = false
        } else {
            btnIniciar.isEnabled = true
        }
        spSim.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            labels
        )

        // The saved preference is applied first, and the earlier on-screen choice then overrides
        // it while that SIM is still listed. If neither matches, the spinner keeps its default
        // position.
        val preferido = ConfigStorage(this).obterSim()
        simsVodacom.indexOf(preferido).takeIf { it >= 0 }?.let { spSim.setSelection(it) }
        escolhido?.let { simsVodacom.indexOf(it) }?.takeIf { it >= 0 }?.let { spSim.setSelection(it) }
    }

    /**
     * Returns null when the placeholder is shown, because position 0 lies past the empty list, and
     * also when nothing is selected (position -1).
     */
    private fun simSelecionado(): Int? = simsVodacom.getOrNull(spSim.selectedItemPosition)

    private fun atualizarLimite() {
        val sim = simSelecionado()
        if (sim == null) {
            txtLimite.text = "Limite disponível neste SIM: indisponível"
            return
        }
        // Always shows exactly two decimals, so a limit of 1500.5 appears with ",50" or ".50"
        // according to the locale.
        val moeda = NumberFormat.getNumberInstance(Locale("pt", "MZ")).apply {
            minimumFractionDigits = 2
            maximumFractionDigits = 2
        }
        txtLimite.text =
            "Limite disponível neste SIM: ${moeda.format(TransferenciaCreditoManager.limiteDisponivel(this, sim))} MT / 20.000,00 MT"
    }

    private fun iniciar() {
        // A comma is turned into a dot, so "150,50" parses as 150.5. This string, not the Double,
        // is what the manager receives later.
        val valor = edtValor.text.toString().trim().replace(',', '.')
        val numero = edtNumero.text.toString().trim()
        val quantia = valor.toDoubleOrNull()
        // Accepts amounts above 0 up to 20000 inclusive, the same ceiling shown in the limit text.
        if (quantia == null || quantia <= 0.0 || quantia > 20000.0) {
            edtValor.error = "Introduza um valor superior a zero, até 20.000,00 MT"
            return
        }
        val numeroNormalizado = numero.filter { it.isDigit() }
        // Only the digits are checked, so "+258 84 123 4567" becomes 258841234567 and matches:
        // optional 258, then a prefix from 82 to 88, then seven digits. The unfiltered numero is
        // what is sent.
        val numeroMocambicano = numeroNormalizado.matches(Regex("(?:258)?(?:82|83|84|85|86|87|88)\\d{7}"))
        if (!numeroMocambicano) {
            edtNumero.error = "Introduza um número moçambicano válido"
            return
        }
        val permissoes = arrayOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
        val pendentes = permissoes.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (pendentes.isNotEmpty()) {
            // Only the missing permissions are requested. This class has no result callback, so
            // the user must press the button again.
            ActivityCompat.requestPermissions(this, pendentes.toTypedArray(), requestPerms)
            txtEstado.text = "Autorize as permissões e volte a iniciar a operação."
            return
        }

        // Reloads here because READ_PHONE_STATE may have just been granted while the list was
        // still empty.
        carregarSimsVodacom()
        val sim = simSelecionado()
        if (sim == null) {
            txtEstado.text = "Transferência bloqueada: não foi identificado um SIM Vodacom ativo."
            btnIniciar.isEnabled = false
            return
        }
        // The per-SIM remaining limit can be below the 20000 ceiling, so an amount can pass the
        // first check and still fail here.
        if (quantia > TransferenciaCreditoManager.limiteDisponivel(this, sim)) {
            edtValor.error = "O valor excede o limite diário restante deste SIM"
            atualizarLimite()
            return
        }
        if (TransferenciaCreditoManager.ativo) {
            Toast.makeText(this, "Já existe uma transferência de crédito em andamento.", Toast.LENGTH_LONG).show()
            return
        }
        // Saved before the start attempt, so the next load preselects this SIM even if iniciar
        // returns false.
        ConfigStorage(this).salvarSim(sim)
        val ok = TransferenciaCreditoManager.iniciar(this, valor, numero, sim)
        txtEstado.text = if (ok) {
            "USSD iniciado neste dispositivo pelo SIM $sim (Vodacom). O sistema vai procurar Serviços e Transferir Crédito."
        } else {
            "Não foi possível iniciar. Verifique o SIM, permissões e console."
        }
        // After a successful start the button stays off until a reload turns it on again, for
        // example in onResume.
        btnIniciar.isEnabled = !ok
        atualizarLimite()
    }

    override fun onResume() {
        super.onResume()
        // Skips the reload when onCreate returned before binding the views.
        if (::spSim.isInitialized) {
            carregarSimsVodacom()
            atualizarLimite()
        }
    }
}
