/*
 * Shows today's receipts read from RecebimentoStorage: the count, the total, separate totals for
 * M-Pesa and e-Mola, and one list row per receipt. Loading runs in onResume, so each return to the
 * screen re-reads storage.
 */
package com.example.sistemassd

import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.example.sistemassd.databinding.ActivityRecebimentosBinding
import com.example.sistemassd.service.RecebimentoParser
import com.example.sistemassd.storage.RecebimentoStorage
import java.text.NumberFormat
import java.util.Locale

class RecebimentosActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRecebimentosBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityRecebimentosBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnVoltarRecebimentos.setOnClickListener {
            finish()
        }
    }

    /**
     * Runs on first open and on every return, so new receipts appear without restarting the
     * activity.
     */
    override fun onResume() {
        super.onResume()
        carregarRecebimentos()
    }

    private fun carregarRecebimentos() {
        val storage = RecebimentoStorage(this)
        // Portuguese (Mozambique) number format fixed at two decimals, so 1500.5 prints with a
        // comma decimal mark, ending in ",50".
        val moeda = NumberFormat.getNumberInstance(Locale("pt", "MZ")).apply {
            minimumFractionDigits = 2
            maximumFractionDigits = 2
        }

        binding.txtTotalRecebimentos.text = "Recebimentos de hoje: ${storage.quantidadeHoje()}"
        binding.txtValorRecebimentos.text = "Total recebido: ${moeda.format(storage.totalHoje())} MT"
        binding.txtTotalMpesa.text = "M-Pesa: ${moeda.format(storage.totalMpesaHoje())} MT"
        binding.txtTotalEmola.text = "e-Mola: ${moeda.format(storage.totalEmolaHoje())} MT"

        // Each receipt takes two lines: time, operator and amount, then sender, transaction id and
        // whether it reached the server.
        val linhas = storage.listarHoje().map {
            "${RecebimentoParser.obterHora(it.dataHora)}  ${it.operadora}  ${moeda.format(it.valor)} MT\n" +
                "De: ${it.numero}  ID: ${it.idTransacao}  ${if (it.enviadoServidor) "Enviado" else "Pendente"}"
        }
        // A new adapter on each load replaces the old rows.
        binding.listaRecebimentos.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, linhas)
    }
}
