/*
 * Lets the user enter lines of a quantity and a phone number, turns them into a queue of data
 * transfers and runs them one at a time through USSDManager on the chosen SIM. lerDestinos parses
 * the input, adicionarEmBlocos splits each amount into blocks of at most 10 GB, and the blocks go
 * into fila, with indiceFila pointing at the current one. iniciarProximaTransferencia starts the
 * entry at indiceFila under a new request code held in pedidoAtivo. A runnable polling every 400
 * ms on the main thread then watches USSDManager's stage for that code, advances the index on
 * FINALIZADO and pauses on ERRO. filaAtiva gates the send button and every step of this chain, so
 * cancelling or a failure stops further transfers.
 */
package com.example.sistemassd

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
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
import com.example.sistemassd.service.USSDManager
import com.example.sistemassd.storage.ConfigStorage
import com.example.sistemassd.utils.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EnviarMegasActivity : AppCompatActivity() {

    private lateinit var storage: ConfigStorage

    private lateinit var edtNumero: EditText
    private lateinit var txtResumoQuantidade: TextView
    private lateinit var txtSaldoDisponivel: TextView
    private lateinit var spSIM: Spinner
    private lateinit var txtEstado: TextView
    private lateinit var btnEnviar: Button
    private lateinit var btnCancelar: Button
    /**
     * Request code sent with the permission request in iniciarEnvioLocal.
     */
    private val requestCallPhone = 5101
    /**
     * Amounts are kept in MB at 1024 MB per GB, so a single transfer carries at most 10240 MB.
     */
    private val mbPorGB = 1024L
    private val maxMbPorTransferencia = mbPorGB * 10L
    /**
     * Bound to the main looper, so the polling runnable and the delayed starts both touch the
     * queue state on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val fila = mutableListOf<Transferencia>()
    private var indiceFila = 0
    private var filaAtiva = false
    /**
     * Code of the transfer currently in flight; the poller only reacts when USSDManager reports
     * this same code.
     */
    private var pedidoAtivo = ""
    /**
     * Code whose result has already been handled, so a FINALIZADO that stays visible across
     * several 400 ms polls advances the queue only once.
     */
    private var ultimoPedidoProcessado = ""

    /**
     * One queued block: a destination that always carries the 258 prefix and an amount of 1 to
     * 10240 MB.
     */
    private data class Transferencia(val numero: String, val mb: Long)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * Checked before the layout is set; finish plus return stops the rest of onCreate, so the
         * views stay uninitialised and the poller is never started.
         */
        if (!AccountApi.hasPermission(this, "enviarMegas")) {
            Toast.makeText(this, "O administrador ainda não autorizou esta função.", Toast.LENGTH_LONG).show()
            finish()
            return
        }
        setContentView(R.layout.activity_enviar_megas)
        storage = ConfigStorage(this)

        edtNumero = findViewById(R.id.edtNumero)
        txtResumoQuantidade = findViewById(R.id.txtResumoQuantidade)
        txtSaldoDisponivel = findViewById(R.id.txtSaldoDisponivel)
        spSIM = findViewById(R.id.spSIM)
        txtEstado = findViewById(R.id.txtEstadoEnvioLocal)
        btnEnviar = findViewById(R.id.btnEnviarLocal)
        btnCancelar = findViewById(R.id.btnCancelarLocal)
        val btnVoltar = findViewById<Button>(R.id.btnVoltarLocal)

        btnVoltar.setOnClickListener { finish() }
        spSIM.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            listOf("SIM 1", "SIM 2")
        )
        /**
         * The stored SIM is 1-based, so it is shifted to a spinner index, and out-of-range values
         * clamp to 0 or 1.
         */
        spSIM.setSelection((storage.obterSim() - 1).coerceIn(0, 1))
        btnEnviar.setOnClickListener { iniciarEnvioLocal() }
        /**
         * The quantity summary is rebuilt on every edit, so it always reflects the current text.
         */
        edtNumero.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                atualizarResumoQuantidade()
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        /**
         * The balance line follows the selected SIM and is refreshed again by every poll.
         */
        spSIM.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                atualizarSaldoDisponivel()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        atualizarResumoQuantidade()
        /**
         * Clearing the queue makes any pending delayed start return early in iniciarProximaTransferencia.
         */
        btnCancelar.setOnClickListener {
            // With filaAtiva false, the poller ignores any later FINALIZADO or ERRO for the
            // cancelled request code.
            filaAtiva = false
            fila.clear()
            indiceFila = 0
            USSDManager.cancelar()
            txtEstado.text = "Operação cancelada. Confirme o estado da última transferência antes de voltar a enviar."
            Logger.aviso("CANCELAMENTO SOLICITADO PELO UTILIZADOR; FILA LIMPA")
        }

        /**
         * Starts the polling loop, which reposts itself until onDestroy removes it.
         */
        handler.post(atualizarEstadoRunnable)
    }

    /**
     * Steps run in a fixed order: permissions, then no operation or queue already running, then
     * parse, then require a quantity on every line, split into blocks, replace the queue and start
     * the first block.
     */
    private fun iniciarEnvioLocal() {
        val permissoesNecessarias = arrayOf(
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
        )
        val faltamPermissoes = permissoesNecessarias.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        // Nothing is queued when a permission is missing; after granting, the user has to press
        // send again.
        if (faltamPermissoes.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, faltamPermissoes.toTypedArray(), requestCallPhone)
            txtEstado.text = "Autorize as permissões solicitadas e volte a iniciar o envio."
            return
        }

        if (USSDManager.estaExecutando() || filaAtiva) {
            Toast.makeText(this, "Já existe uma operação ou fila em andamento.", Toast.LENGTH_LONG).show()
            return
        }

        val destinos = lerDestinos()
        if (destinos.isEmpty()) {
            edtNumero.error = "Introduza um número ou uma lista de destinatários"
            return
        }
        // lerDestinos can return number-only entries through its single-line fallback, and they
        // are rejected here.
        val explicitamenteQuantificados = destinos.all { it.second != null }
        if (!explicitamenteQuantificados) {
            edtNumero.error = "Indique a quantidade e o número em cada linha. Ex.: 10 GB 841234567"
            return
        }
        val tarefas = mutableListOf<Transferencia>()
        destinos.forEach { (numero, mb) ->
            mb?.let { adicionarEmBlocos(tarefas, numero, it) }
        }
        if (tarefas.isEmpty()) {
            Toast.makeText(this, "Não há transferências válidas na fila.", Toast.LENGTH_LONG).show()
            return
        }
        fila.clear()
        fila.addAll(tarefas)
        indiceFila = 0
        filaAtiva = true
        // Both codes are cleared, so a request code left from an earlier queue cannot match the
        // new one.
        pedidoAtivo = ""
        ultimoPedidoProcessado = ""
        // The SIM is saved 1-based, matching the value read in onCreate.
        val simInicial = spSIM.selectedItemPosition + 1
        storage.salvarSim(simInicial)
        txtEstado.text = "Fila preparada: ${fila.size} transferências. A iniciar…"
        Logger.info("FILA DE MEGAS CRIADA | ${fila.size} transferências | SIM inicial=$simInicial")

        iniciarProximaTransferencia()
    }

    /**
     * Builds (number, MB) pairs, one per line that contains a recognisable number. An empty list
     * means either nothing usable or a problem already reported by a Toast.
     */
    private fun lerDestinos(): List<Pair<String, Long?>> {
        val texto = edtNumero.text.toString().trim()
        if (texto.isBlank()) return emptyList()

        val linhas = texto.lines().map { it.trim() }.filter { it.isNotBlank() }
        // Accepts an optional 258 followed by 82 to 88 and seven digits, and nothing counts when
        // another digit touches either end, so only 9- or 12-digit runs match.
        val regexNumero = Regex("(?<!\\d)(?:258)?(?:82|83|84|85|86|87|88)\\d{7}(?!\\d)")
        val regexQuantidade = Regex("(?i)(\\d+(?:[.,]\\d+)?)\\s*(GB|G|MB|M)?")
        val resultado = mutableListOf<Pair<String, Long?>>()

        linhas.forEach { linha ->
            val numeroEncontrado = regexNumero.find(linha) ?: return@forEach
            // E.g. 841234567 becomes 258841234567, and 258841234567 is kept as it is.
            val numero = numeroEncontrado.value.let {
                if (it.startsWith("258")) it else "258$it"
            }
            // A quantidade é procurada antes do número; se não houver nada antes, depois dele
            val antesDoNumero = linha.substring(0, numeroEncontrado.range.first).trim()
            val depoisDoNumero = linha.substring(numeroEncontrado.range.last + 1).trim()
            val trechoQuantidade = antesDoNumero.ifBlank { depoisDoNumero }
            val match = regexQuantidade.find(trechoQuantidade)
            // E.g. "1,5 GB 841234567": the text before the number is "1,5 GB", the comma becomes a
            // dot and 1.5 × 1024 gives 1536 MB. "10 841234567" has no unit, so the amount stays
            // null.
            val mb = if (match != null && trechoQuantidade.isNotBlank()) {
                val valor = match.groupValues[1].replace(',', '.').toDoubleOrNull()
                val unidade = match.groupValues[2].uppercase(Locale.ROOT)
                if (valor == null) {
                    null
                } else when (unidade) {
                    "GB", "G" -> (valor * mbPorGB).toLong()
                    "MB", "M" -> valor.toLong()
                    else -> null
                }
            } else {
                null
            }
            resultado.add(numero to mb)
        }

        // A single line whose number is split by spaces, such as "84 123 4567", fails the regex
        // above, so the spaces are removed and the whole line is matched instead.
        if (resultado.isEmpty() && linhas.size == 1) {
            val numero = linhas[0].replace(" ", "")
            if (numero.matches(Regex("^(?:258)?(?:82|83|84|85|86|87|88)\\d{7}$"))) {
                resultado.add((if (numero.startsWith("258")) numero else "258$numero") to null)
            }
        }

        // A null amount counts as 1 here, so only amounts that truncate to zero are rejected, e.g.
        // "0.5 MB" becomes 0.
        if (resultado.any { (it.second ?: 1L) <= 0L }) {
            Toast.makeText(this, "Verifique as quantidades GB/MB na lista.", Toast.LENGTH_LONG).show()
            return emptyList()
        }

        val temQuantidadeEspecifica = resultado.any { it.second != null }
        // Lines that mix given amounts and bare numbers are refused as a whole.
        if (temQuantidadeEspecifica && resultado.any { it.second == null }) {
            Toast.makeText(this, "Use quantidades em todas as linhas ou apenas números em todas as linhas.", Toast.LENGTH_LONG).show()
            return emptyList()
        }
        return resultado
    }

    // Divide o total em blocos de no máximo maxMbPorTransferencia MB
    private fun adicionarEmBlocos(destino: MutableList<Transferencia>, numero: String, totalMb: Long) {
        var restante = totalMb
        while (restante > 0L) {
            val bloco = minOf(restante, maxMbPorTransferencia)
            destino.add(Transferencia(numero, bloco))
            restante -= bloco
        }
    }

    private fun iniciarProximaTransferencia() {
        // Returns quietly when the queue was cancelled or finished, or when a USSD operation is
        // still running, which covers delayed starts that arrive late.
        if (!filaAtiva || indiceFila !in fila.indices) return
        if (USSDManager.estaExecutando()) return

        val tarefa = fila[indiceFila]
        // The code is a timestamp down to milliseconds plus the 1-based queue position, so every
        // block gets its own code.
        val codigo = "SSD-" + SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(Date()) + "-${indiceFila + 1}"
        pedidoAtivo = codigo

        txtEstado.text = "A iniciar ${indiceFila + 1}/${fila.size}\n${formatarGB(tarefa.mb)} GB → ${tarefa.numero}"
        Logger.info("ENVIO NA FILA | ${indiceFila + 1}/${fila.size} | SIM atual | DESTINO=${tarefa.numero} | MB=${tarefa.mb} | PEDIDO=$codigo")

        USSDManager.iniciarNovaOperacao(
            this,
            codigo,
            tarefa.numero,
            tarefa.mb.toString(),
        )
        // If the manager is not running and still reports INICIO right after the call, the start
        // is treated as failed and the queue stops, so the poller will not wait on it.
        if (!USSDManager.estaExecutando() &&
            USSDManager.obterEtapaAtual() == USSDManager.Etapa.INICIO
        ) {
            filaAtiva = false
            txtEstado.text = "Não foi possível iniciar a transferência. Verifique o SIM, os limites e o console."
        }
    }

    /**
     * A preview only: it does not fill the queue, and lerDestinos parses the text again when the
     * user sends.
     */
    private fun atualizarResumoQuantidade() {
        val texto = edtNumero.text.toString().trim()
        if (texto.isBlank()) {
            txtResumoQuantidade.text = "QUANTIDADE ADICIONADA\nAinda sem transferências"
            return
        }

        val regexNumero = Regex("(?<!\\d)(?:258)?(?:82|83|84|85|86|87|88)\\d{7}(?!\\d)")
        // Unlike lerDestinos, this requires a unit followed by a word boundary and searches the
        // whole line, not just the text before the number.
        val regexQuantidade = Regex("(?i)(\\d+(?:[.,]\\d+)?)\\s*(GB|G|MB|M)\\b")
        val linhas = texto.lines().map { it.trim() }.filter { it.isNotBlank() }
        var totalMb = 0L
        var validas = 0
        var prontas = true
        var transferenciasPrevistas = 0

        linhas.forEach { linha ->
            val numero = regexNumero.find(linha)
            val quantidade = regexQuantidade.find(linha)
            if (numero == null || quantidade == null) {
                prontas = false
                return@forEach
            }
            val valor = quantidade.groupValues[1].replace(',', '.').toDoubleOrNull()
            if (valor == null || valor <= 0.0) {
                prontas = false
                return@forEach
            }
            val unidade = quantidade.groupValues[2].uppercase(Locale.ROOT)
            val mb = when (unidade) {
                "GB", "G" -> (valor * mbPorGB).toLong()
                else -> valor.toLong()
            }
            if (mb <= 0L) {
                prontas = false
                return@forEach
            }
            totalMb += mb
            validas++
            transferenciasPrevistas += ((mb + maxMbPorTransferencia - 1L) / maxMbPorTransferencia).toInt()
        }

        val totalGb = totalMb.toDouble() / mbPorGB
        // Whole totals show without decimals, e.g. 20480 MB gives "20 GB"; others show two
        // decimals in the device locale.
        val totalFormatado = (if (totalMb % mbPorGB == 0L) {
            (totalMb / mbPorGB).toString()
        } else {
            String.format(Locale.getDefault(), "%.2f", totalGb)
        }) + " GB"
        // The total is shown only if every non-blank line produced a valid amount and number.
        txtResumoQuantidade.text = if (prontas && validas == linhas.size) {
            "QUANTIDADE ADICIONADA\n$totalFormatado\n$validas destinatários · $transferenciasPrevistas transferências previstas"
        } else {
            "QUANTIDADE ADICIONADA\nComplete cada linha com quantidade e número.\nEx.: 10 GB 841234567"
        }
    }

    private fun atualizarSaldoDisponivel() {
        val sim = spSIM.selectedItemPosition + 1
        // Shows the stored balance only once USSDManager marks it as known for this 1-based SIM
        // number.
        txtSaldoDisponivel.text = if (USSDManager.saldoDoSimConhecido(this, sim)) {
            val saldoMB = USSDManager.obterSaldoSim(this, sim)
            val saldoGB = saldoMB.toDouble() / mbPorGB
            val saldoGbTexto = String.format(Locale.getDefault(), "%.2f", saldoGB)
            "Último saldo lido — SIM $sim: $saldoMB MB ($saldoGbTexto GB)\n" +
                "O saldo será atualizado quando a operadora devolver uma nova resposta USSD."
        } else {
            "Saldo restante — SIM $sim: ainda não consultado.\n" +
                "O saldo real só será mostrado depois de ser lido da operadora."
        }
    }

    /**
     * Locale.US keeps a dot as the decimal separator: 1536 MB gives "1.50", and 10240 MB gives
     * "10".
     */
    private fun formatarGB(mb: Long): String {
        return if (mb % mbPorGB == 0L) {
            (mb / mbPorGB).toString()
        } else {
            String.format(Locale.US, "%.2f", mb.toDouble() / mbPorGB)
        }
    }

    // Acompanha o estado da operação USSD a cada 400 ms e avança a fila
    private val atualizarEstadoRunnable = object : Runnable {
        override fun run() {
            // Stops polling and does not reschedule once the activity is going away.
            if (isFinishing || isDestroyed) return
            atualizarSaldoDisponivel()
            val etapa = USSDManager.obterEtapaAtual()

            // Only the current request reached by this queue counts, and only once; otherwise a
            // FINALIZADO still showing on the next poll would advance indiceFila again before the
            // delayed start replaced pedidoAtivo.
            if (filaAtiva && pedidoAtivo.isNotBlank() && USSDManager.codigoPedido == pedidoAtivo && pedidoAtivo != ultimoPedidoProcessado) {
                when (etapa) {
                    USSDManager.Etapa.FINALIZADO -> {
                        ultimoPedidoProcessado = pedidoAtivo
                        // After the increment, indiceFila equals the number of blocks done, which
                        // the status text uses directly.
                        indiceFila++
                        if (indiceFila >= fila.size) {
                            filaAtiva = false
                            txtEstado.text = "Todos os envios da fila foram concluídos.\n${fila.size} transferências concluídas."
                            Logger.sucesso("FILA DE ENVIOS CONCLUÍDA: ${fila.size} transferências")
                        } else {
                            txtEstado.text = "Transferência $indiceFila/${fila.size} concluída. A preparar a próxima…"
                            // The 900 ms pause goes between the end of one operation and the next
                            // start; iniciarProximaTransferencia checks its guards again when it
                            // runs.
                            handler.postDelayed({ iniciarProximaTransferencia() }, 900L)
                        }
                    }
                    // An error pauses the queue instead of retrying, so the same block is never
                    // sent twice without the user checking first.
                    USSDManager.Etapa.ERRO -> {
                        filaAtiva = false
                        txtEstado.text = "A transferência falhou ou ficou sem confirmação. A fila foi pausada para evitar duplicações."
                        Logger.erro("FILA PAUSADA NA TRANSFERÊNCIA ${indiceFila + 1}/${fila.size}; confirme o resultado antes de retomar.")
                    }
                    else -> Unit
                }
            }

            if (!filaAtiva) {
                txtEstado.text = when (etapa) {
                    // Keeps any message already shown, such as the completion or failure text, and
                    // uses the default only when the field is blank.
                    USSDManager.Etapa.FINALIZADO -> txtEstado.text.ifBlank { "Operação USSD concluída." }
                    USSDManager.Etapa.ERRO -> txtEstado.text.ifBlank { "A operação USSD terminou com erro." }
                    else -> {
                        if (USSDManager.estaExecutando()) "Operação USSD em andamento: $etapa" else txtEstado.text
                    }
                }
            } else if (USSDManager.estaExecutando()) {
                val tarefa = fila.getOrNull(indiceFila)
                if (tarefa != null) {
                    txtEstado.text = "Transferência ${indiceFila + 1}/${fila.size}\n${formatarGB(tarefa.mb)} GB → ${tarefa.numero}\nSIM selecionado: ${USSDManager.simSelecionado}"
                }
            }
            // Send is allowed only when nothing is running, and cancel is allowed only while
            // something is.
            btnEnviar.isEnabled = !USSDManager.estaExecutando() && !filaAtiva
            btnCancelar.isEnabled = USSDManager.estaExecutando() || filaAtiva
            handler.postDelayed(this, 400L)
        }
    }

    override fun onDestroy() {
        // Removes the self-reposting poller and any pending delayed start, so neither runs against
        // a destroyed activity.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
