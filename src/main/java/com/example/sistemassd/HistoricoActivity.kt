/*
 * Shows the send history from DatabaseHelper as a list with per-status counters, and lets the user
 * delete all of it after a confirmation. carregarHistorico reads the cursor once, turns each row
 * into a map of ready-to-show strings while it tallies statuses, and then installs a new
 * BaseAdapter over that list. It runs from onCreate, on every onResume and after a deletion. The
 * banco helper opened in onCreate serves loading, counting and deleting, and onDestroy closes it.
 * The "historico" permission is checked before any view or field is set up.
 */
package com.example.sistemassd

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.example.sistemassd.account.AccountApi
import com.example.sistemassd.database.DatabaseHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HistoricoActivity : AppCompatActivity() {

    private lateinit var banco: DatabaseHelper

    private lateinit var lista: ListView

    private lateinit var btnVoltarHistorico: Button
    private lateinit var btnLimpar: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs before setContentView, so a refused user never sees the layout; the return
        // stops the rest of onCreate and leaves the lateinit fields unset.
        if (!AccountApi.hasPermission(this, "historico")) {
            Toast.makeText(this, "O administrador ainda não autorizou esta função.", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        setContentView(R.layout.activity_historico)

        btnVoltarHistorico = findViewById(R.id.btnVoltarHistorico)
        btnLimpar = findViewById(R.id.btnLimpar)
        lista = findViewById(R.id.listaHistorico)

        banco = DatabaseHelper(this)

        btnVoltarHistorico.setOnClickListener {
            finish()
        }

        btnLimpar.setOnClickListener {
            confirmarApagarHistorico()
        }

        carregarHistorico()
    }

    /**
     * Reloads each time the screen returns to the foreground, so records added while another
     * screen was open appear here.
     */
    override fun onResume() {
        super.onResume()
        carregarHistorico()
    }

    /**
     * The counters come from the same pass that fills the list, so txtTotal always equals the
     * number of rows shown.
     */
    private fun carregarHistorico() {
        val dados = ArrayList<HashMap<String, String>>()

        var total = 0
        var sucessos = 0
        var erros = 0
        var cancelados = 0
        var pendentes = 0

        // use closes the cursor even if a row throws partway through the loop.
        banco.listarHistorico().use { cursor ->
            while (cursor.moveToNext()) {
                total++

                val numero = obterTexto(cursor, "numero")
                val mb = obterTexto(cursor, "mb")
                // A missing "data" column or a failed read falls back to 0, which the next step
                // treats as no date.
                val dataLong = try {
                    cursor.getLong(cursor.getColumnIndexOrThrow("data"))
                } catch (_: Exception) {
                    0L
                }

                // Only positive values are formatted, as epoch milliseconds in the device locale;
                // 0 or a negative value ends up as "Data: Não disponível".
                val dataFormatada = if (dataLong > 0) {
                    try {
                        SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
                            .format(Date(dataLong))
                    } catch (_: Exception) {
                        ""
                    }
                } else {
                    ""
                }

                // Normalised before counting and colouring, so a stored " sucesso " becomes
                // "SUCESSO" and counts as a success.
                val status = obterTexto(cursor, "status")
                    .trim()
                    .uppercase(Locale.ROOT)

                val mensagem = obterTexto(cursor, "mensagem")

                // Any other value, blank included, counts only toward the total, so the four
                // counters can add up to less than it.
                when (status) {
                    "SUCESSO" -> sucessos++
                    "ERRO" -> erros++
                    "CANCELADO" -> cancelados++
                    "PENDENTE" -> pendentes++
                    else -> Unit
                }

                val item = HashMap<String, String>()
                item["numero"] = "Número: $numero"
                item["mb"] = "Pacote: $mb"
                // A blank status is shown as "SEM ESTADO", which matches no colour branch in
                // getView and so gets the default colour.
                item["status"] = status.ifBlank { "SEM ESTADO" }
                item["mensagem"] = "Mensagem: ${mensagem.ifBlank { "Sem mensagem registada" }}"
                item["data"] = "Data: ${dataFormatada.ifBlank { "Não disponível" }}"

                dados.add(item)
            }
        }

        findViewById<TextView>(R.id.txtTotal).text = total.toString()
        findViewById<TextView>(R.id.txtSucesso).text = sucessos.toString()
        findViewById<TextView>(R.id.txtErro).text = erros.toString()
        findViewById<TextView>(R.id.txtCancelado).text = cancelados.toString()
        findViewById<TextView>(R.id.txtPendente).text = pendentes.toString()

        val adapter = object : BaseAdapter() {
            override fun getCount(): Int {
                return dados.size
            }

            override fun getItem(position: Int): Any {
                return dados[position]
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            // Reuses convertView when one is given; every text field and the status colour are set
            // on each call, so a recycled row keeps nothing from its previous position.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val itemView = convertView ?: LayoutInflater
                    .from(this@HistoricoActivity)
                    .inflate(R.layout.item_historico, parent, false)

                val item = dados[position]

                itemView.findViewById<TextView>(R.id.historicoNumero).text =
                    item["numero"].orEmpty()

                itemView.findViewById<TextView>(R.id.historicoMb).text =
                    item["mb"].orEmpty()

                itemView.findViewById<TextView>(R.id.historicoMensagem).text =
                    item["mensagem"].orEmpty()

                itemView.findViewById<TextView>(R.id.historicoData).text =
                    item["data"].orEmpty()

                val status = item["status"].orEmpty()
                val txtStatus = itemView.findViewById<TextView>(R.id.historicoStatus)
                txtStatus.text = status

                txtStatus.setTextColor(
                    when (status) {
                        "SUCESSO" -> 0xFF38D996.toInt()
                        "ERRO" -> 0xFFE05B67.toInt()
                        "CANCELADO" -> 0xFFE0A84F.toInt()
                        "PENDENTE" -> 0xFF5CA9E6.toInt()
                        else -> 0xFFC6CCD8.toInt()
                    }
                )

                return itemView
            }
        }

        lista.adapter = adapter
    }

    /**
     * Returns the trimmed column text; a null value, or a missing column that makes
     * getColumnIndexOrThrow throw, becomes an empty string, so callers never get null.
     */
    private fun obterTexto(cursor: Cursor, coluna: String): String {
        return try {
            val index = cursor.getColumnIndexOrThrow(coluna)
            cursor.getString(index)?.trim().orEmpty()
        } catch (_: Exception) {
            ""
        }
    }

    /**
     * The count comes from totalEnvios, not from the list on screen; if it is zero or below, only
     * an information dialog is shown and nothing is deleted.
     */
    private fun confirmarApagarHistorico() {
        val total = banco.totalEnvios()

        if (total <= 0) {
            AlertDialog.Builder(this)
                .setTitle("Histórico vazio")
                .setMessage("Não existem registros para apagar.")
                .setPositiveButton("OK", null)
                .show()

            return
        }

        // Deletion runs only from the APAGAR button; CANCELAR just closes the dialog.
        AlertDialog.Builder(this)
            .setTitle("Apagar histórico")
            .setMessage(
                "Tem certeza que deseja apagar todo o histórico?\n\n" +
                        "Registros: $total\n\n" +
                        "Esta ação não pode ser desfeita."
            )
            .setNegativeButton("CANCELAR", null)
            .setPositiveButton("APAGAR") { _, _ ->
                apagarHistorico()
            }
            .show()
    }

    private fun apagarHistorico() {
        // The reload is inside the try, so a failure while deleting or while reading again shows
        // the error dialog instead of the success dialog.
        try {
            banco.apagarHistorico()
            carregarHistorico()

            AlertDialog.Builder(this)
                .setTitle("Histórico apagado")
                .setMessage("Todos os registros foram removidos com sucesso.")
                .setPositiveButton("OK", null)
                .show()
        } catch (erro: Exception) {
            AlertDialog.Builder(this)
                .setTitle("Erro")
                .setMessage(
                    "Não foi possível apagar o histórico.\n\n${erro.message ?: "Erro desconhecido."}"
                )
                .setPositiveButton("OK", null)
                .show()
        }
    }

    override fun onDestroy() {
        // The empty catch also covers the case where onCreate finished early and banco was never
        // set, because reading it would throw.
        try {
            banco.close()
        } catch (_: Exception) {
        }

        super.onDestroy()
    }
}
