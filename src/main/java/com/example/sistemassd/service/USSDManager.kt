/*
 * Drives a USSD data-transfer order from one of two SIM slots: it validates the order, picks a
 * slot whose daily transfer counter is below its limit, dials the configured code through an
 * ACTION_CALL intent bound to that slot's phone account, and then waits for callers to advance the
 * stage and report sucesso, erro or a configured error. In supplier mode an order above 10240 MB
 * is split into blocks of at most 10240 MB, dialed one after another. All in-memory state lives in
 * this object, and most mutators are @Synchronized on it. Counters, balances, card identities,
 * per-card profiles and the set of finalized keys share one SharedPreferences file. The profiles
 * let the daily counter and the known balance follow a card when it is moved or swapped, and each
 * outcome is written to the local history table with a JSON details string.
 */
package com.example.sistemassd.service

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import androidx.core.content.ContextCompat
import com.example.sistemassd.database.DatabaseHelper
import com.example.sistemassd.model.ErroUSSD
import com.example.sistemassd.storage.ConfigStorage
import com.example.sistemassd.utils.Constants
import com.example.sistemassd.utils.Logger
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

object USSDManager {

    /**
     * Everything persisted here lives in this one preferences file: slot counters and balances,
     * the daily date, slot identities, per-card profile keys and the finalized-key set.
     */
    private const val PREFS_TRANSFERENCIAS = "contador_transferencias_sim"

    private const val CHAVE_SIM_1 = "sim_1_transferencias"
    private const val CHAVE_SIM_2 = "sim_2_transferencias"
    private const val CHAVE_LIMITE = "limite_transferencias_por_sim"
    /**
     * String set holding three kinds of key: bare order codes added by
     * registrarFinalizacaoDoPedido, block keys such as "CODE#BLOCO-2" and failure keys such as
     * "CODE#BLOCO-2#FALHA"; pedidoJaFoiFinalizado matches only the bare code.
     */
    private const val CHAVE_PEDIDOS_FINALIZADOS = "pedidos_finalizados"

    /**
     * Profile field that holds the day a card's counter belongs to; chavePerfilCartao turns it
     * into a per-card key.
     */
    private const val CAMPO_DIA_LIMITE = "dia_limite"

    private const val CHAVE_SALDO_SIM_1 = "sim_1_saldo_mb"
    private const val CHAVE_SALDO_SIM_2 = "sim_2_saldo_mb"

    private const val CHAVE_SALDO_CONHECIDO_SIM_1 = "sim_1_saldo_conhecido"
    private const val CHAVE_SALDO_CONHECIDO_SIM_2 = "sim_2_saldo_conhecido"

    private const val LIMITE_PADRAO = 10
    /**
     * Cap for registrarTentativa; tentativas is cleared only by iniciarNovaOperacao and reiniciar,
     * not between blocks or retries.
     */
    private const val MAX_TENTATIVAS = 3

    /**
     * Holds the yyyy-MM-dd of the last daily reset, which garantirContadorDoDiaAtual compares with
     * today.
     */
    private const val CHAVE_DIA_LIMITE_GLOBAL = "dia_limite_global"

    /**
     * Last identity string seen in each slot; verificarCartaoAtual compares it with the current
     * card to detect a swap.
     */
    private const val CHAVE_IDENTIDADE_SIM_1 = "sim_1_identidade"
    private const val CHAVE_IDENTIDADE_SIM_2 = "sim_2_identidade"

    private const val MB_POR_GB = 1024L
    /**
     * 10 * 1024 = 10240 MB. It is the largest single dial, the cap on an order outside supplier
     * mode, and the block size in supplier mode.
     */
    private const val MAX_MB_POR_TRANSFERENCIA = 10L * MB_POR_GB
    /**
     * 5 * 1024 = 5120 MB, the smallest order accepted while supplier mode is on.
     */
    private const val MIN_MB_MODO_FORNECEDOR = 5L * MB_POR_GB

    /**
     * Stages of one dial, moved by proximaEtapa or set by definirEtapa. FINALIZADO and ERRO are
     * terminal for estaExecutando, and erro() counts a failure only when the stage is NUMERO or
     * CONFIRMACAO.
     */
    enum class Etapa {
        INICIO,
        INTERNET,
        TRANSFERIR,
        QUANTIDADE,
        NUMERO,
        CONFIRMACAO,
        FINALIZADO,
        ERRO
    }

    var codigoPedido: String = ""
        private set

    /**
     * Starts as the constant and is replaced from ConfigStorage on each iniciar, falling back to
     * the constant when the stored value is blank; custom dials overwrite it as well.
     */
    var codigoUSSD: String = Constants.CODIGO_USSD
        private set

    var numero: String = ""
        private set

    var quantidade: String = ""
        private set

    /**
     * True from a started dial until sucesso, erro, cancelar, prepararRepeticao or the gap between
     * supplier blocks clears it; stage callbacks are ignored while it is false.
     */
    var executando: Boolean = false
        private set

    var finalizado: Boolean = false
        private set

    /**
     * Slot number, 1 or 2. Subscriptions are matched with simSlotIndex == simSelecionado - 1, so
     * SIM 1 is slot index 0.
     */
    var simSelecionado: Int = 1
        private set

    var etapaAtual: Etapa = Etapa.INICIO
        private set

    fun obterEtapaAtual(): Etapa {
        return etapaAtual
    }

    /**
     * Counts registrarTentativa calls for the current order, separately from the per-error
     * repetition count below.
     */
    private var tentativas: Int = 0

    /**
     * Guard used only by iniciar. It is set just before dialing and cleared whenever a session
     * ends, a retry is prepared or the next block is queued.
     */
    private var execucaoIniciada: Boolean = false
    /**
     * Id of the configured error handled last. A different id restarts repeticoesErroUsadas at 0,
     * so repetition limits apply per error, not per order.
     */
    private var erroAtualId: Long? = null
    private var repeticoesErroUsadas: Int = 0
    /**
     * One-shot slot for the next iniciar call, which reads and clears it before running any other
     * check.
     */
    private var simForcadoNaProximaExecucao: Int? = null

    /**
     * Entry point for an order: it checks the code and the total, prepares the block queue, and
     * dials the first block through iniciar. Every rejection only logs and returns.
     */
    @Synchronized
    fun iniciarNovaOperacao(
        context: Context,
        codigoPedidoRecebido: String,
        numeroDestino: String,
        quantidadeMB: String
    ) {
        // estaExecutando is false once the stage is FINALIZADO or ERRO, so a finished run never
        // blocks a new order.
        if (estaExecutando()) {
            Logger.aviso("JA EXISTE UMA EXECUCAO EM ANDAMENTO")
            return
        }

        val pedido = codigoPedidoRecebido.trim()

        if (pedido.isEmpty()) {
            Logger.erro("CODIGO DO PEDIDO VAZIO")
            return
        }

        // Only a bare code added by registrarFinalizacaoDoPedido matches here; block and failure
        // keys in the same set do not.
        if (pedidoJaFoiFinalizado(context, pedido)) {
            Logger.aviso("PEDIDO JA FOI FINALIZADO: $pedido")
            return
        }

        // Retry state and the stage are cleared before the quantity checks, so they are cleared
        // even when those checks reject the order, and the caller sees that nothing started.
        etapaAtual = Etapa.INICIO
        tentativas = 0
        repeticoesErroUsadas = 0
        erroAtualId = null
        simForcadoNaProximaExecucao = null
        contextExecucao = context.applicationContext
        ultimaMensagemOperadora = ""
        informacaoAposNumero = ""

        // The limits apply to the whole order. Example: with supplier mode off, 12288 MB is
        // rejected because it is above 10240; with supplier mode on, 4096 MB is rejected because
        // it is below 5120.
        val quantidadeTotal = quantidadeMB.trim().toLongOrNull()

        if (quantidadeTotal == null || quantidadeTotal <= 0L) {
            Logger.erro("QUANTIDADE TOTAL INVALIDA: $quantidadeMB")
            return
        }

        // Supplier mode is read once per order, so changing it in the settings does not affect
        // blocks that are already queued.
        modoFornecedorAtivo = ConfigStorage(context).obterModoFornecedor()

        if (!modoFornecedorAtivo && quantidadeTotal > MAX_MB_POR_TRANSFERENCIA) {
            Logger.erro("MODO FORNECEDOR DESATIVADO: MAXIMO 10 GB POR PEDIDO")
            return
        }

        if (modoFornecedorAtivo && quantidadeTotal < MIN_MB_MODO_FORNECEDOR) {
            Logger.erro("MODO FORNECEDOR: MINIMO 5 GB")
            return
        }

        quantidadeTotalSolicitadaMB = quantidadeTotal
        quantidadeRestanteMB = quantidadeTotal
        blocoAtual = 1
        // Ceiling division in calcularTotalBlocos: 25600 MB gives 3 blocks, dialed as 10240, 10240
        // and 5120 MB.
        totalBlocos = calcularTotalBlocos(quantidadeTotal)
        // A supplier order of 8192 MB fits in one dial, so no queue is formed and it runs like a
        // normal order.
        filaFornecedorAtiva = modoFornecedorAtivo && quantidadeTotal > MAX_MB_POR_TRANSFERENCIA
        quantidadeBlocoAtualMB = calcularProximoBloco()

        // The new code is stored only after every check passes, so a rejected call leaves
        // codigoPedido, numero and quantidade from the previous order.
        codigoPedido = pedido
        finalizado = false
        // execucaoIniciada must be false here, or iniciar returns at once with a warning.
        executando = false
        execucaoIniciada = false
        etapaAtual = Etapa.INICIO

        FinalizacaoManager.resetar()

        // The first block size is passed as the quantity, and iniciar substitutes
        // quantidadeBlocoAtualMB again whenever the queue is active.
        iniciar(
            context = context,
            numeroDestino = numeroDestino,
            quantidadeMB = quantidadeBlocoAtualMB.toString()
        )
    }

    /**
     * Same flow with a code generated from the current time in milliseconds, so two orders created
     * in the same millisecond get the same code.
     */
    @Synchronized
    fun iniciarNovaOperacao(
        context: Context,
        numeroDestino: String,
        quantidadeMB: String
    ) {
        val codigoGerado = "SSD-${System.currentTimeMillis()}"

        iniciarNovaOperacao(
            context = context,
            codigoPedidoRecebido = codigoGerado,
            numeroDestino = numeroDestino,
            quantidadeMB = quantidadeMB
        )
    }

    /**
     * Dials one request (a whole order or one block) after checking the number, the quantity, the
     * permission and the slot. Retries and queued blocks call it again with the stored number.
     */
    @Synchronized
    fun iniciar(
        context: Context,
        numeroDestino: String,
        quantidadeMB: String
    ) {
        // Unlike estaExecutando, this flag stays true for the whole session even if the stage
        // becomes terminal. It is cleared only by sucesso, erro, cancelar, prepararRepeticao or a
        // failed dial.
        if (execucaoIniciada) {
            Logger.aviso("JA EXISTE UMA EXECUCAO EM ANDAMENTO")
            return
        }

        contextExecucao = context.applicationContext

        val numeroRecebido = numeroDestino.trim()
        // While a supplier queue is active, the stored block size wins over the argument, so
        // retries and queued blocks always dial the current block.
        val quantidadeRecebida = if (filaFornecedorAtiva && quantidadeBlocoAtualMB > 0L) {
            quantidadeBlocoAtualMB.toString()
        } else {
            quantidadeMB.trim()
        }

        if (numeroRecebido.isEmpty()) {
            Logger.erro("NUMERO VAZIO")
            return
        }

        if (quantidadeRecebida.isEmpty()) {
            Logger.erro("QUANTIDADE VAZIA")
            return
        }

        val quantidadeNumerica = quantidadeRecebida.toLongOrNull()

        if (quantidadeNumerica == null || quantidadeNumerica <= 0L) {
            Logger.erro("QUANTIDADE INVALIDA: $quantidadeRecebida")
            return
        }

        // A direct call to iniciar without iniciarNovaOperacao still gets a time-based order code,
        // which the block and failure keys are built from.
        if (codigoPedido.trim().isEmpty()) {
            codigoPedido = "SSD-${System.currentTimeMillis()}"
        }

        val permissaoChamada = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CALL_PHONE
        )

        if (permissaoChamada != PackageManager.PERMISSION_GRANTED) {
            Logger.erro("PERMISSAO CALL_PHONE NAO ATIVA")
            return
        }

        val config = ConfigStorage(context)

        // Starts from the configured slot and treats anything other than 1 or 2 as 1. The forced
        // slot or the limit-based choice below may then replace it.
        simSelecionado = config.obterSim()

        if (simSelecionado != 1 && simSelecionado != 2) {
            simSelecionado = 1
        }

        // A forced slot comes from tratarErroConfigurado. It is cleared before its checks, so a
        // forced slot that is missing or at its limit stops this call instead of falling back to
        // the other SIM.
        val simForcado = simForcadoNaProximaExecucao
        if (simForcado != null) {
            simForcadoNaProximaExecucao = null

            if (!verificarCartaoAtual(context, simForcado)) {
                Logger.erro("SIM $simForcado NÃO ESTÁ DISPONÍVEL PARA A REPETIÇÃO")
                return
            }

            if (limiteDoSimAtingido(context, simForcado)) {
                Logger.erro("SIM $simForcado ATINGIU O LIMITE E NÃO PODE REPETIR")
                return
            }

            simSelecionado = simForcado
            Logger.info("SIM FORÇADO PARA ESTA EXECUÇÃO: SIM $simSelecionado")
        } else if (!selecionarSimComLimiteDisponivel(context)) {
            Logger.erro("TODOS OS SIMS ATINGIRAM O LIMITE")
            Logger.erro("SIM 1: ${quantidadeTransferenciasFinalizadas(context, 1)}/${obterLimiteTransferenciasPorSim(context)}")
            Logger.erro("SIM 2: ${quantidadeTransferenciasFinalizadas(context, 2)}/${obterLimiteTransferenciasPorSim(context)}")
            return
        }

        // Read on every dial, so a code changed in the settings applies to the next retry or
        // block.
        codigoUSSD = config.obterCodigoUSSD().ifBlank { Constants.CODIGO_USSD }

        numero = numeroRecebido
        quantidade = quantidadeRecebida

        // Each dial is a new USSD session, also for a repetition or the next supplier block: the
        // executor forgets the last session's confirmation and pending answers.
        USSDExecutor.limparProcessamento()
        execucaoIniciada = true
        executando = true
        finalizado = false
        etapaAtual = Etapa.INICIO

        // A true result only means the call activity was started. The outcome arrives later
        // through sucesso, erro or tratarErroConfigurado.
        val sucesso = executarUSSD(context)

        // A dial that fails to start ends the session in ERRO directly, without erro(), so nothing
        // is counted and no history row is written.
        if (!sucesso) {
            executando = false
            finalizado = true
            execucaoIniciada = false
            etapaAtual = Etapa.ERRO

            Logger.erro("NAO FOI POSSIVEL INICIAR O USSD")
            return
        }

        Logger.sucesso("EXECUCAO USSD INICIADA")
        Logger.info("CODIGO PEDIDO: ${codigoPedido}")
        Logger.info("SIM SELECIONADO: SIM $simSelecionado")
        Logger.info("CODIGO USSD: $codigoUSSD")
        Logger.info("TRANSFERENCIAS SIM $simSelecionado: ${quantidadeTransferenciasFinalizadas(context, simSelecionado)}/${obterLimiteTransferenciasPorSim(context, simSelecionado)}")
        Logger.info("SALDO CONHECIDO SIM $simSelecionado: ${obterSaldoSim(context, simSelecionado)} MB")
    }

    /**
     * Dials an arbitrary code on a given slot. It is refused while an order runs, but it sets
     * neither executando nor execucaoIniciada, so an order can start right after it.
     */
    @Synchronized
    fun iniciarUSSDPersonalizado(context: Context, codigo: String, sim: Int): Boolean {
        if (estaExecutando()) {
            Logger.aviso("USSD PERSONALIZADO BLOQUEADO: já existe uma operação em andamento")
            return false
        }

        if (sim !in 1..2 || codigo.isBlank()) {
            return false
        }

        val permissaoChamada = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CALL_PHONE
        )

        val permissaoEstadoTelefone = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_PHONE_STATE
        )

        if (permissaoChamada != PackageManager.PERMISSION_GRANTED ||
            permissaoEstadoTelefone != PackageManager.PERMISSION_GRANTED
        ) {
            Logger.erro("USSD PERSONALIZADO: permissões CALL_PHONE e READ_PHONE_STATE necessárias")
            return false
        }

        contextExecucao = context.applicationContext
        // simSelecionado and codigoUSSD are overwritten without the card or operator check.
        // adicionarSimAoIntent still fails when no active subscription sits in that slot.
        simSelecionado = sim
        codigoUSSD = codigo

        return executarUSSD(context.applicationContext, codigo).also {
            Logger.info("USSD PERSONALIZADO: código iniciado no SIM $sim")
        }
    }

    @Synchronized
    private fun selecionarSimComLimiteDisponivel(context: Context): Boolean {
        // The current simSelecionado is preferred, so a run stays on one card while that card has
        // capacity. Example: SIM 1 at 10/10 and SIM 2 at 3/10 switches to SIM 2.
        val simAtual = simSelecionado
        val outroSim = if (simAtual == 1) 2 else 1

        if (verificarCartaoAtual(context, simAtual)) {
            if (!limiteDoSimAtingido(context, simAtual)) {
                simSelecionado = simAtual
                Logger.info("SIM $simAtual DISPONIVEL")
                return true
            }

            Logger.aviso("SIM $simAtual ATINGIU O LIMITE")
        }

        if (verificarCartaoAtual(context, outroSim)) {
            if (!limiteDoSimAtingido(context, outroSim)) {
                simSelecionado = outroSim
                Logger.sucesso("TROCA AUTOMATICA PARA SIM $simSelecionado")
                Logger.info("TRANSFERENCIAS SIM $simSelecionado: ${quantidadeTransferenciasFinalizadas(context, simSelecionado)}/${obterLimiteTransferenciasPorSim(context)}")
                return true
            }

            Logger.aviso("SIM $outroSim TAMBEM ATINGIU O LIMITE")
        }

        // Also false when neither slot has a detected card, not only when both are at their
        // limits.
        return false
    }

    fun saldoSimSuficiente(
        context: Context,
        sim: Int,
        quantidadeMB: Long
    ): Boolean {
        if (sim != 1 && sim != 2) {
            return false
        }

        if (quantidadeMB <= 0L) {
            return false
        }

        // An unknown balance counts as enough, so this check only blocks after atualizarSaldoSim
        // has stored a real value. Example: a known 4000 MB against a 5120 MB request returns
        // false.
        if (!saldoDoSimConhecido(context, sim)) {
            Logger.info("SALDO DO SIM $sim AINDA NAO FOI CONSULTADO")
            return true
        }

        val saldoAtual = obterSaldoSim(context, sim)
        val suficiente = saldoAtual >= quantidadeMB

        Logger.info("VERIFICACAO SALDO SIM $sim: $saldoAtual MB / PEDIDO $quantidadeMB MB = $suficiente")

        return suficiente
    }

    fun obterSaldoSim(context: Context, sim: Int): Long {
        val prefs = context.getSharedPreferences(PREFS_TRANSFERENCIAS, Context.MODE_PRIVATE)
        val chave = obterChaveSaldoSim(sim)
        // The stored value is clamped to 0, and an unset key also reads as 0, so
        // saldoDoSimConhecido is needed to tell zero from unknown.
        return prefs.getLong(chave, 0L).coerceAtLeast(0L)
    }

    fun saldoDoSimConhecido(context: Context, sim: Int): Boolean {
        val prefs = context.getSharedPreferences(PREFS_TRANSFERENCIAS, Context.MODE_PRIVATE)
        return prefs.getBoolean(obterChaveSaldoConhecidoSim(sim), false)
    }

    @Synchronized
    fun atualizarSaldoSim(context: Context, sim: Int, saldoMB: Long): Boolean {
        if (sim != 1 && sim != 2) {
            Logger.erro("SIM INVALIDO AO ATUALIZAR SALDO: $sim")
            return false
        }

        if (saldoMB < 0L) {
            Logger.erro("SALDO INVALIDO: $saldoMB")
            return false
        }

        val prefs = context.getSharedPreferences(PREFS_TRANSFERENCIAS, Context.MODE_PRIVATE)

        // The same edit marks the balance as known, which enables the estimates in
        // registrarConsumoDeSaldo and the check in saldoSimSuficiente.
        prefs.edit()
            .putLong(obterChaveSaldoSim(sim), saldoMB)
            .putBoolean(obterChaveSaldoConhecidoSim(sim), true)
            .apply()

        Logger.sucesso("SALDO REAL ATUALIZADO - SIM $sim: $saldoMB MB")

        return true
    }

    @Synchronized
    fun registrarConsumoDeSaldo(context: Context, sim: Int, quantidadeMB: Long): Boolean {
        if (sim != 1 && sim != 2) {
            return false
        }

        if (quantidadeMB <= 0L) {
            return false
        }

        // Without a known balance there is nothing to subtract from, so no estimate is written and
        // the method returns false.
        if (!saldoDoSimConhecido(context, sim)) {
            Logger.info("SALDO SIM $sim NAO CONHECIDO - NAO FOI FEITA ESTIMATIVA")
            return false
        }

        val saldoAtual = obterSaldoSim(context, sim)
        // Clamped at 0: a 3000 MB balance after a 5120 MB transfer is stored as 0, not -2120.
        val novoSaldo = (saldoAtual - quantidadeMB).coerceAtLeast(0L)
        val prefs = context.getSharedPreferences(PREFS_TRANSFERENCIAS, Context.MODE_PRIVATE)

        prefs.edit()
            .putLong(obterChaveSaldoSim(sim), novoSaldo)
            .apply()

        Logger.sucesso("SALDO ESTIMADO SIM $sim: $saldoAtual -> $novoSaldo MB")
        return true
    }

    @Synchronized
    fun redefinirSaldoSim(context: Context, sim: Int): Boolean {
        if (sim != 1 && sim != 2) {
            return false
        }

        val prefs = context.getSharedPreferences(PREFS_TRANSFERENCIAS, Context.MODE_PRIVATE)

        // Zero and "not known" are written together, so later reads report NAO_CONFIRMADO instead
        // of an empty balance.
        prefs.edit()
            .putLong(obterChaveSaldoSim(sim), 0L)
            .putBoolean(obterChaveSaldoConhecidoSim(sim), false)
            .apply()

        Logger.sucesso("SALDO DO SIM $sim REDEFINIDO")
        return true
    }

    fun obterSaldoSim1(context: Context): Long {
        return obterSaldoSim(context, 1)
    }

    fun obterSaldoSim2(context: Context): Long {
        return obterSaldoSim(context, 2)
    }

    fun obterLimiteTransferenciasPorSim(context: Context, sim: Int): Int {
        val config = ConfigStorage(context)
        // Any slot value other than 2 reads slot 1's limit, and the result is raised to at least 1
        // whatever ConfigStorage returns.
        val simValido = if (sim == 2) 2 else 1
        return config.obterLimiteTransferenciasSim(simValido).coerceAtLeast(1)
    }

    fun obterLimiteTransferenciasPorSim(context: Context): Int {
        // Uses the slot currently held in simSelecionado, which automatic switching can change.
        return obterLimiteTransferenciasPorSim(context, simSelecionado)
    }

    @Synchronized
    fun definirLimiteTransferenciasPorSim(context: Context, sim: Int, limite: Int): Boolean {
        if (sim != 1 && sim != 2) {
            Logger.erro("SIM INVALIDO AO DEFINIR LIMITE: $sim")
            return false
        }

        if (limite != 9 && limite != 10) {
            Logger.erro("LIMITE INVALIDO: USE 9 OU 10")
            return false
        }

        ConfigStorage(context).salvarLimiteTransferenciasSim(sim, limite)

        Logger.sucesso("LIMITE DO SIM $sim ALTERADO PARA $limite TRANSFERENCIAS")
        return true
    }

    @Synchronized
    fun definirLimiteTransferenciasPorSim(context: Context, limite: Int): Boolean {
        return definirLimiteTransferenciasPorSim(context, simSelecionado, limite)
    }

    @Synchronized
    fun redefinirContadorSim(context: Context, sim: Int): Boolean {
        if (sim != 1 && sim != 2) {
            Logger.erro("SIM INVALIDO: $sim")
            return false
        }

        val prefs = context.getSharedPreferences(PREFS_TRANSFERENCIAS, Context.MODE_PRIVATE)
        val chave = obterChaveContadorSim(sim)

        // Only the slot key is written here; the card profile keeps its own counter.
        prefs.edit()
            .putInt(chave, 0)
            .apply()

        Logger.sucesso("CONTADOR DO SIM $sim REDEFINIDO PARA 0")
        return true
    }

    @Synchronized
    fun redefinirTodosContadores(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_TRANSFERENCIAS, Context.MODE_PRIVATE)

        // Writes the slot keys only; the card profiles and the finalized-key set are left as they
        // are.
        prefs.edit()
            .putInt(CHAVE_SIM_1, 0)
            .putInt(CHAVE_SIM_2, 0)
            .apply()

        Logger.sucesso("CONTADORES DOS DOIS SIMS REDEFINIDOS")
    }

    @Synchronized
    fun redefinirTudoDosSims(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_TRANSFERENCIAS, Context.MODE_PRIVATE)

        prefs.edit()
            .putInt(CHAVE_SIM_1, 0)
            .putInt(CHAVE_SIM_2, 0)
            .putLong(CHAVE_SALDO_SIM_1, 0L)
            .putLong(CHAVE_SALDO_SIM_2, 0L)
            .putBoolean(CHAVE_SALDO_CONHECIDO_SIM_1, false)
            .putBoolean(CHAVE_SALDO_CONHECIDO_SIM_2, false)
            .apply()

        Logger.sucesso("CONTADORES E SALDOS DOS DOIS SIMS REDEFINIDOS")
    }

    @Synchronized
    fun registrarTentativa(): Boolean {
        // Example: the first three calls return true and raise the count to 1, 2 and 3; the fourth
        // returns false and leaves it at 3.
        if (tentativas >= MAX_TENTATIVAS) {
            Logger.aviso("LIMITE DE TENTATIVAS ATINGIDO: $MAX_TENTATIVAS")
            return false
        }

        tentativas++

        Logger.aviso("TENTATIVA USSD: $tentativas/$MAX_TENTATIVAS")

        return true
    }

    fun obterTentativas(): Int {
        return tentativas
    }

    fun podeRepetir(): Boolean {
        return tentativas < MAX_TENTATIVAS
    }

    @Synchronized
    fun prepararRepeticao() {
        // Only the flags and the stage are reset. The order code, number, quantity, slot, forced
        // slot and per-error count are kept, so iniciar can dial the same request again.
        executando = false
        finalizado = false
        execucaoIniciada = false
        etapaAtual = Etapa.INICIO

        Logger.aviso("PREPARANDO REPETICAO DA OPERACAO")
        Logger.info("PEDIDO PRESERVADO: $codigoPedido")
        Logger.info("NUMERO PRESERVADO: $numero")
        Logger.info("QUANTIDADE PRESERVADA: $quantidade MB")
        Logger.info("SIM PRESERVADA: SIM $simSelecionado")
    }

    fun obterNumeroDestino(): String {
        return numero
    }

    fun obterQuantidadeMB(): Long {
        // Non-numeric or empty text gives 0, and a negative value is clamped to 0.
        return quantidade.trim()
            .toLongOrNull()
            ?.coerceAtLeast(0L)
            ?: 0L
    }

    /**
     * Applies a configured error's action (stop, retry on the same slot, or retry on the other
     * slot) within the error's repetition budget, by preparing the state and calling iniciar
     * again.
     */
    @Synchronized
    fun tratarErroConfigurado(
        context: Context,
        erro: ErroUSSD
    ): Boolean {
        // Outside a running session, only a TROCAR_SIM error may act, and only for an unfinished
        // order with a stored number and a numeric quantity. It clears execucaoIniciada so that
        // iniciar will dial again.
        if (!executando) {
            val podeRetomarTroca = erro.tipo == ErroUSSD.TipoErro.TROCAR_SIM &&
                    !finalizado &&
                    codigoPedido.isNotBlank() &&
                    numero.isNotBlank() &&
                    quantidade.toLongOrNull() != null

            if (!podeRetomarTroca) {
                Logger.aviso("AÇÃO DE ERRO IGNORADA: EXECUÇÃO ENCERRADA E NÃO É UMA TROCA DE SIM VÁLIDA")
                return false
            }

            Logger.aviso("TROCA DE SIM AUTORIZADA: SESSÃO ANTERIOR ENCERRADA, DADOS DO MESMO PEDIDO PRESERVADOS")
            execucaoIniciada = false
        }

        // A new error id resets the used-repetition count, while the same id seen again keeps
        // counting.
        if (erroAtualId != erro.id) {
            erroAtualId = erro.id
            repeticoesErroUsadas = 0
        }

        Logger.erro(
            "ERRO CONFIGURADO: ${erro.texto} | TIPO: ${erro.tipo} | REPETIÇÕES USADAS: $repeticoesErroUsadas | LIMITE: ${if (erro.infinito) "INFINITO" else erro.repeticoes}"
        )

        // Every path that gives up calls erro(), which ends the session and counts a failure when
        // the stage was NUMERO or CONFIRMACAO.
        if (erro.tipo == ErroUSSD.TipoErro.NAO_REPETIR) {
            Logger.aviso("AÇÃO DO ERRO: NÃO REPETIR")
            erro()
            return false
        }

        // Example with repeticoes = 2 and the same error id three times: counts 0 and 1 allow
        // retries (the count becomes 1, then 2), and the third call sees 2 >= 2 and ends with
        // erro(). An infinite error skips this check.
        if (!erro.infinito) {
            if (erro.repeticoes <= 0) {
                Logger.aviso("ERRO SEM REPETIÇÕES DISPONÍVEIS")
                erro()
                return false
            }

            if (repeticoesErroUsadas >= erro.repeticoes) {
                Logger.aviso("LIMITE DE REPETIÇÕES DO ERRO ATINGIDO: ${erro.repeticoes}")
                erro()
                return false
            }
        }

        // REPETIR keeps the slot, and TROCAR_SIM flips it from 1 to 2 or from 2 to 1.
        val simDaNovaTentativa = when (erro.tipo) {
            ErroUSSD.TipoErro.REPETIR -> simSelecionado
            ErroUSSD.TipoErro.TROCAR_SIM -> if (simSelecionado == 1) 2 else 1
            ErroUSSD.TipoErro.NAO_REPETIR -> simSelecionado
        }

        Logger.aviso("TROCA DE SIM: SIM ATUAL=$simSelecionado; SIM DESTINO=$simDaNovaTentativa; A VALIDAR DISPONIBILIDADE ANTES DE INICIAR USSD")

        // The target slot passes the same card and limit checks that iniciar applies to a forced
        // slot, so a failure is caught here and ends the session through erro().
        if (!verificarCartaoAtual(context, simDaNovaTentativa)) {
            Logger.erro("SIM $simDaNovaTentativa NÃO ESTÁ DISPONÍVEL PARA A REPETIÇÃO")
            erro()
            return false
        }

        if (limiteDoSimAtingido(context, simDaNovaTentativa)) {
            Logger.erro("SIM $simDaNovaTentativa ATINGIU O LIMITE DE TRANSFERÊNCIAS")
            erro()
            return false
        }

        // The count rises before the new dial, so a dial that fails to start still uses up one
        // repetition.
        repeticoesErroUsadas++
        simForcadoNaProximaExecucao = simDaNovaTentativa
        simSelecionado = simDaNovaTentativa

        Logger.aviso("NOVA TENTATIVA $repeticoesErroUsadas NO SIM $simSelecionado")

        if (erro.tipo == ErroUSSD.TipoErro.TROCAR_SIM) {
            Logger.sucesso("TROCA DE SIM: SIM $simSelecionado")
        } else {
            Logger.info("REPETINDO NO MESMO SIM: SIM $simSelecionado")
        }

        // prepararRepeticao leaves the forced slot untouched. It is set again just before iniciar,
        // which consumes it.
        prepararRepeticao()
        simForcadoNaProximaExecucao = simDaNovaTentativa

        iniciar(
            context = context,
            numeroDestino = numero,
            quantidadeMB = quantidade
        )

        // True only when iniciar passed every check and started the call activity.
        return estaExecutando()
    }

    @Synchronized
    fun iniciarConsultaSaldo(context: Context): Boolean {
        // Always returns false without dialing.
        Logger.aviso("CONSULTA *100# DESATIVADA")
        return false
    }

    @Synchronized
    fun selecionarSim(context: Context, sim: Int): Boolean {
        if (sim != 1 && sim != 2) {
            Logger.erro("SIM INVALIDO: $sim")
            return false
        }

        if (estaExecutando()) {
            Logger.aviso("NAO E POSSIVEL ALTERAR O SIM DURANTE UMA EXECUCAO")
            return false
        }

        // The operator check runs before the card-identity check, so a rejected card never has its
        // identity stored or its profile loaded.
        if (!simEhVodacom(context, sim)) {
            Logger.erro("SIM $sim RECUSADO: APENAS CARTOES VODACOM SAO ACEITES")
            return false
        }

        if (!verificarCartaoAtual(context, sim)) {
            Logger.erro("SIM $sim NAO ESTA DISPONIVEL")
            return false
        }

        simSelecionado = sim

        ConfigStorage(context).salvarSim(sim)

        Logger.sucesso("SIM MANUALMENTE SELECIONADO: SIM $sim")
        return true
    }

    /**
     * Dials a given code on a chosen slot after the permission, operator and card checks. The
     * session flags, the stage and execucaoIniciada are not touched.
     */
    @Synchronized
    fun abrirUSSD(context: Context, codigo: String, sim: Int): Boolean {
        if (sim != 1 && sim != 2) {
            Logger.erro("SIM INVALIDO PARA USSD: $sim")
            return false
        }

        if (codigo.trim().isEmpty()) {
            Logger.erro("CODIGO USSD VAZIO")
            return false
        }

        val permissaoChamada = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CALL_PHONE
        )

        if (permissaoChamada != PackageManager.PERMISSION_GRANTED) {
            Logger.erro("PERMISSAO CALL_PHONE NAO ATIVA")
            return false
        }

        val permissaoEstadoTelefone = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_PHONE_STATE
        )

        if (permissaoEstadoTelefone != PackageManager.PERMISSION_GRANTED) {
            Logger.erro("PERMISSAO READ_PHONE_STATE NAO ATIVA")
            return false
        }

        if (!simEhVodacom(context, sim)) {
            Logger.erro("SIM $sim RECUSADO PARA STOCK: APENAS VODACOM E ACEITE")
            return false
        }

        if (!verificarCartaoAtual(context, sim)) {
            Logger.erro("SIM $sim NAO ESTA DISPONIVEL PARA O USSD")
            return false
        }

        simSelecionado = sim

        // Saving the slot also makes it the starting slot for the next iniciar.
        ConfigStorage(context).salvarSim(sim)

        return executarUSSD(context, codigo)
    }

    private fun simEhVodacom(context: Context, sim: Int): Boolean {
        if (sim != 1 && sim != 2) {
            return false
        }

        val permissaoEstadoTelefone = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_PHONE_STATE
        )

        if (permissaoEstadoTelefone != PackageManager.PERMISSION_GRANTED) {
            Logger.erro("PERMISSAO READ_PHONE_STATE NAO ATIVA")
            return false
        }

        // Any exception, including a missing service, gives false, so the slot is treated as not
        // accepted.
        return try {
            val subscriptionManager =
                context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager
                    ?: return false

            val subscriptions = subscriptionManager.activeSubscriptionInfoList

            // A null list and an empty slot are both reported as no card.
            val subscription = subscriptions?.firstOrNull {
                it.simSlotIndex == sim - 1
            }

            if (subscription == null) {
                Logger.aviso("NENHUM CARTAO DETECTADO NO SIM $sim")
                false
            } else {
                val operadora = subscription.carrierName
                    ?.toString()
                    ?.trim()
                    .orEmpty()

                // NFD splits each accented letter into a base letter and a combining mark, the
                // regex removes the marks, and ROOT uppercasing avoids locale-specific case rules.
                // Example: " operadôra x " becomes "OPERADORA X".
                val operadoraNormalizada = Normalizer.normalize(
                    operadora,
                    Normalizer.Form.NFD
                ).replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "")
                    .uppercase(Locale.ROOT)
                    .trim()

                // This is a substring match, so any carrier name that contains the required
                // operator name after normalization is accepted.
                val ehVodacom = operadoraNormalizada.contains("VODACOM")

                Logger.info("OPERADORA SIM $sim: ${operadora.ifBlank { "DESCONHECIDA" }}")

                if (!ehVodacom) {
                    Logger.erro("SIM $sim NAO ACEITE: OPERADORA = ${operadora.ifBlank { "DESCONHECIDA" }}")
                }

                ehVodacom
            }
        } catch (e: SecurityException) {
            Logger.erro("SEM PERMISSAO PARA IDENTIFICAR OPERADORA DO SIM $sim: ${e.message}")
            false
        } catch (e: Exception) {
            Logger.erro("ERRO AO IDENTIFICAR OPERADORA DO SIM $sim: ${e.message}")
            false
        }
    }

    private fun executarUSSD(context: Context, codigo: String = codigoUSSD): Boolean {
        return try {
            // In a tel: URI a raw '#' would start a fragment and cut off the code, so it is
            // percent-encoded. Example: *1*2# becomes *1*2%23.
            val codigoCodificado = codigo.replace("#", "%23")
            var uri = Uri.parse("tel:" + codigoCodificado)

            val intent = Intent(Intent.ACTION_CALL, uri).apply {
                // Needed because context may be the application context, and starting an activity
                // from outside an activity requires a new task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // The intent is never sent without an explicit phone account, so the dial cannot fall
            // back to the system default SIM.
            val simConfigurado = adicionarSimAoIntent(context, intent)

            if (!simConfigurado) {
                Logger.erro("NAO FOI POSSIVEL SELECIONAR O SIM $simSelecionado")
                return false
            }

            context.startActivity(intent)

            true
        } catch (e: SecurityException) {
            Logger.erro("SEM PERMISSAO PARA CHAMAR: ${e.message}")
            false
        } catch (e: Exception) {
            Logger.erro("ERRO AO INICIAR USSD: ${e.message}")
            false
        }
    }

    private fun adicionarSimAoIntent(context: Context, intent: Intent): Boolean {
        return try {
            val permissaoEstadoTelefone = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            )

            if (permissaoEstadoTelefone != PackageManager.PERMISSION_GRANTED) {
                Logger.erro("PERMISSAO READ_PHONE_STATE NAO ATIVA")
                return false
            }

            val telecomManager =
                context.getSystemService(Context.TELECOM_SERVICE) as? TelecomManager

            if (telecomManager == null) {
                Logger.erro("TELECOMMANAGER NAO DISPONIVEL")
                return false
            }

            val subscriptionManager =
                context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager

            if (subscriptionManager == null) {
                Logger.erro("SUBSCRIPTIONMANAGER NAO DISPONIVEL")
                return false
            }

            // A null list from the platform is treated as empty.
            val subscriptions = subscriptionManager.activeSubscriptionInfoList
                ?: emptyList()

            if (subscriptions.isEmpty()) {
                Logger.erro("NENHUM SIM ATIVO ENCONTRADO")
                return false
            }

            // The subscription is matched by physical slot index, and its subscriptionId is then
            // used to find the phone account.
            val subscription = subscriptions
                .firstOrNull {
                    it.simSlotIndex == simSelecionado - 1
                }

            if (subscription == null) {
                Logger.erro("SIM $simSelecionado NAO ESTA DISPONIVEL")
                return false
            }

            val subscriptionId = subscription.subscriptionId

            val phoneAccountHandle = obterPhoneAccountHandle(
                telecomManager = telecomManager,
                subscriptionId = subscriptionId
            )

            if (phoneAccountHandle == null) {
                Logger.erro("PHONE ACCOUNT DO SIM $simSelecionado NAO ENCONTRADO")
                return false
            }

            intent.putExtra(
                TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE,
                phoneAccountHandle
            )

            Logger.sucesso("SIM $simSelecionado CONFIGURADO PARA O USSD")

            true
        } catch (e: SecurityException) {
            Logger.erro("SEM PERMISSAO PARA IDENTIFICAR O SIM: ${e.message}")
            false
        } catch (e: Exception) {
            Logger.erro("ERRO AO CONFIGURAR SIM: ${e.message}")
            false
        }
    }

    private fun obterPhoneAccountHandle(
        telecomManager: TelecomManager,
        subscriptionId: Int
    ): PhoneAccountHandle? {
        return try {
            // The slot is looked up again through contextExecucao. When that is null, or the id is
            // not among the active subscriptions, the slot is -1 and slot matching is switched
            // off.
            val slotPretendido = contextExecucao?.let { context ->
                val subscriptionManager = context.getSystemService(
                    Context.TELEPHONY_SUBSCRIPTION_SERVICE
                ) as? SubscriptionManager
                subscriptionManager?.activeSubscriptionInfoList
                    ?.firstOrNull { it.subscriptionId == subscriptionId }
                    ?.simSlotIndex
            } ?: -1

            // There are three kinds of match: an exact subscription id in the account extras
            // returns at once, the first account whose phone-id extra equals the slot is kept, and
            // the last account whose handle id ends in the subscription id is kept.
            val contasChamada = telecomManager.callCapablePhoneAccounts
            var melhorPorId: PhoneAccountHandle? = null
            var melhorPorSlot: PhoneAccountHandle? = null

            for (phoneAccountHandle in contasChamada) {
                // A failing lookup for one account yields null extras instead of aborting the
                // whole search.
                val phoneAccount = runCatching {
                    telecomManager.getPhoneAccount(phoneAccountHandle)
                }.getOrNull()

                val extras = phoneAccount?.extras
                val id = phoneAccountHandle.id.orEmpty()
                val componentName = phoneAccountHandle.componentName?.className.orEmpty()

                // Chaves dos extras da conta onde pode vir o subscriptionId ou o PHONE_ID.
                val subscriptionExtraKeys = listOf(
                    "android.telecom.extra.SUBSCRIPTION_ID",
                    "android.telephony.extra.SUBSCRIPTION_INDEX",
                    "subscription",
                    "subscription_id",
                    "subscriptionId",
                    "com.samsung.telecom.extra.SUBSCRIPTION_ID"
                )
                val phoneIdExtraKeys = listOf(
                    "android.telecom.extra.PHONE_ID",
                    "phone",
                    "phone_id",
                    "phoneId",
                    "com.samsung.telecom.extra.PHONE_ID"
                )

                // Keys are tried in list order, and the first value that parses as an integer
                // wins. Every value is read through toString, so the string "3" and the integer 3
                // both give 3.
                val subscriptionExtra = subscriptionExtraKeys.asSequence().mapNotNull {
                    extras?.get(it)?.toString()?.toIntOrNull()
                }.firstOrNull()
                val phoneExtra = phoneIdExtraKeys.asSequence().mapNotNull {
                    extras?.get(it)?.toString()?.toIntOrNull()
                }.firstOrNull()

                Logger.info(
                    "PHONE ACCOUNT: id=$id, subscriptionExtra=$subscriptionExtra, phoneExtra=$phoneExtra, slotPretendido=$slotPretendido, subscriptionPretendido=$subscriptionId, component=$componentName"
                )

                // A subscription-id match in the extras ends the search at once, ahead of both
                // fallbacks.
                if (subscriptionExtra == subscriptionId) return phoneAccountHandle
                if (slotPretendido >= 0 && phoneExtra == slotPretendido) {
                    if (melhorPorSlot == null) melhorPorSlot = phoneAccountHandle
                    else Logger.info("Mais de uma conta com PHONE_ID=$phoneExtra; a correspondência exata por subscriptionId tem prioridade")
                }

                // Example with subscriptionId 3: the ids "3", "abc/3" and "abc:3" match, but "13"
                // does not, because a separator must come before the number.
                if (
                    id == subscriptionId.toString() ||
                    id.endsWith("/$subscriptionId") ||
                    id.endsWith(":$subscriptionId")
                ) {
                    melhorPorId = phoneAccountHandle
                }
            }

            // After the loop, a slot match beats an id match; null is returned only when neither
            // was found.
            melhorPorSlot ?: melhorPorId.also {
                if (it == null) Logger.erro("NENHUMA PHONE ACCOUNT CORRESPONDE: subscriptionId=$subscriptionId, slot=$slotPretendido. Contas encontradas=${contasChamada.size}")
            }
        } catch (e: SecurityException) {
            Logger.erro("SEM PERMISSÃO PARA LER PHONE ACCOUNT: ${e.message}")
            null
        } catch (e: Exception) {
            Logger.erro("ERRO AO LOCALIZAR PHONE ACCOUNT: ${e.message}")
            null
        }
    }

    fun estaExecutando(): Boolean {
        // Both conditions are needed because definirEtapa can move the stage to a terminal value
        // while executando is still true.
        return executando &&
                etapaAtual != Etapa.FINALIZADO &&
                etapaAtual != Etapa.ERRO
    }

    @Synchronized
    fun definirEtapa(novaEtapa: Etapa) {
        // Ignored outside a running session, so late callbacks cannot move the stage of a finished
        // run or of a block waiting to start.
        if (!executando) return

        etapaAtual = novaEtapa
    }

    @Synchronized
    fun proximaEtapa() {
        if (!executando) return

        // Example: four calls from INICIO reach NUMERO, a fifth reaches CONFIRMACAO, and further
        // calls stay there.
        etapaAtual = when (etapaAtual) {
            Etapa.INICIO -> Etapa.INTERNET
            Etapa.INTERNET -> Etapa.TRANSFERIR
            Etapa.TRANSFERIR -> Etapa.QUANTIDADE
            Etapa.QUANTIDADE -> Etapa.NUMERO
            Etapa.NUMERO -> Etapa.CONFIRMACAO
            Etapa.CONFIRMACAO -> Etapa.CONFIRMACAO
            /*
                A etapa CONFIRMACAO mantém-se; só sucesso() muda o estado para FINALIZADO.
            */

            Etapa.FINALIZADO -> Etapa.FINALIZADO
            Etapa.ERRO -> Etapa.ERRO
        }
    }

    // ======================================================
    // CALLBACK • RELATÓRIO DE FINALIZAÇÃO
    // ======================================================

    @Volatile
    private var ultimaMensagemOperadora: String = ""
    /**
     * Both texts are volatile, so a message stored on one thread is seen when the details are
     * built on another. iniciarNovaOperacao clears them, but they are not cleared between blocks
     * or retries.
     */
    @Volatile
    private var informacaoAposNumero: String = ""
    /**
     * Application context saved by iniciarNovaOperacao, iniciar and iniciarUSSDPersonalizado.
     * sucesso and erro count blocks only while it is set, and writing history needs it.
     */
    private var contextExecucao: Context? = null
    /**
     * The whole order in MB, kept for the history row even after the blocks have used it up.
     */
    private var quantidadeTotalSolicitadaMB: Long = 0L
    /**
     * MB not yet transferred. sucesso subtracts each finished block, and the queue stops at 0.
     */
    private var quantidadeRestanteMB: Long = 0L
    private var quantidadeBlocoAtualMB: Long = 0L
    /**
     * 1-based number of the block being dialed, used in the block and failure keys.
     */
    private var blocoAtual: Int = 0
    private var totalBlocos: Int = 0
    private var modoFornecedorAtivo: Boolean = false
    /**
     * True only for supplier orders above 10240 MB. cancelar and the final sucesso clear it, and
     * the delayed block start checks it before dialing.
     */
    private var filaFornecedorAtiva: Boolean = false

    @Synchronized
    fun registarMensagemOperadora(mensagem: String) {
        val limpo = mensagem.trim()
        // Blank text or text over 5000 characters is dropped, so the previous message stays.
        if (limpo.isBlank() || limpo.length > 5000) return
        ultimaMensagemOperadora = limpo
    }

    @Synchronized
    fun registarInformacaoAposNumero(mensagem: String) {
        val limpo = mensagem.trim()
        if (limpo.isBlank() || limpo.length > 5000) return
        informacaoAposNumero = limpo
        Logger.info("INFORMAÇÃO INTERMÉDIA DA OPERADORA GUARDADA PARA OS DETALHES")
    }

    private fun construirDetalhesHistorico(mensagemPadrao: String): String {
        val context = contextExecucao
        val saldoConhecido = context?.let { saldoDoSimConhecido(it, simSelecionado) } == true
        // The balance is read only when it is known; otherwise saldoMB is -1 in the JSON to mark
        // it as missing.
        val saldoMB = if (saldoConhecido && context != null) obterSaldoSim(context, simSelecionado) else -1L
        // Without a captured operator message, the fallback text passed by the caller is reported
        // and scanned instead.
        val mensagemOperadora = ultimaMensagemOperadora.ifBlank { mensagemPadrao }
        // After lowercasing, only the listed Portuguese accents are mapped to plain letters, so
        // phrases match with or without accents. Example: "Não tem saldo suficiente" becomes "nao
        // tem saldo suficiente".
        val mensagemNormalizada = mensagemOperadora
            .lowercase(Locale.ROOT)
            .replace('á', 'a').replace('à', 'a').replace('ã', 'a').replace('â', 'a')
            .replace('é', 'e').replace('ê', 'e')
            .replace('í', 'i')
            .replace('ó', 'o').replace('ô', 'o').replace('õ', 'o')
            .replace('ú', 'u')
            .replace('ç', 'c')
        val mensagemIndicaSaldoInsuficiente = listOf(
            "saldo insuficiente",
            "mb insuficiente",
            "dados insuficientes",
            "nao tem saldo suficiente",
            "saldo nao suficiente",
            "pacote insuficiente",
            "insufficient balance",
            "insufficient funds"
        ).any { mensagemNormalizada.contains(it) }

        // A matching phrase always gives INSUFICIENTE. Otherwise an unknown balance gives
        // NAO_CONFIRMADO, and a known one gives SUFICIENTE when it covers the whole order (20480
        // MB against 15360 MB) and INSUFICIENTE when it does not.
        val statusSaldo = when {
            mensagemIndicaSaldoInsuficiente -> "INSUFICIENTE"
            !saldoConhecido || saldoMB >= quantidadeTotalSolicitadaMB -> {
                if (saldoConhecido) "SUFICIENTE" else "NAO_CONFIRMADO"
            }
            else -> "INSUFICIENTE"
        }

        // The keys are operatorMessage, numberInfoMessage, requestedMB, saldoMB, saldoKnown, sim,
        // deviceUsed (manufacturer and model, with blanks dropped) and saldoStatus.
        return JSONObject()
            .put("operatorMessage", mensagemOperadora)
            .put("numberInfoMessage", informacaoAposNumero)
            .put("requestedMB", quantidadeTotalSolicitadaMB)
            .put("saldoMB", saldoMB)
            .put("saldoKnown", saldoConhecido)
            .put("sim", simSelecionado)
            .put("deviceUsed", listOf(Build.MANUFACTURER, Build.MODEL).filter { it.isNotBlank() }.joinToString(" "))
            .put("saldoStatus", statusSaldo)
            .toString()
    }

    private fun registrarHistoricoLocal(status: String, mensagem: String) {
        // Without a saved context nothing is written. A database error is logged and swallowed, so
        // it never changes the outcome of the order.
        val context = contextExecucao ?: return
        try {
            val db = DatabaseHelper(context)
            // The amount recorded is the whole order, not the block dialed last.
            db.adicionarHistorico(
                numero,
                quantidadeTotalSolicitadaMB.toString(),
                status,
                construirDetalhesHistorico(mensagem)
            )
            db.close()
            Logger.info("HISTÓRICO LOCAL GUARDADO: $status | $numero | ${quantidadeTotalSolicitadaMB}MB")
        } catch (e: Exception) {
            Logger.erro("NÃO FOI POSSÍVEL GUARDAR HISTÓRICO LOCAL: ${e.message}")
        }
    }

    /**
     * Called when a transfer is confirmed. It counts the block, then either queues the next block
     * or closes the order and writes history.
     */
    @Synchronized
    fun sucesso() {
        // A second sucesso or erro after the session has ended is ignored.
        if (!executando && finalizado) {
            return
        }

        // The block is counted before any state changes, so a duplicate key or a full slot ends
        // the session through erro() while executando is still true. With no saved context,
        // counting is skipped.
        contextExecucao?.let { context ->
            if (!registrarFinalizacaoDoBloco(context)) {
                erro()
                return
            }
        }

        // Example for 15360 MB: the first sucesso leaves 5120 MB, so block 2 of 2 is queued; the
        // second leaves 0 and falls through to the final state.
        if (filaFornecedorAtiva && quantidadeRestanteMB > 0L) {
            quantidadeRestanteMB = (quantidadeRestanteMB - quantidadeBlocoAtualMB)
                .coerceAtLeast(0L)

            if (quantidadeRestanteMB > 0L) {
                blocoAtual++
                quantidadeBlocoAtualMB = calcularProximoBloco()
                // Between blocks the session is neither running nor finished. The per-error count
                // and the forced slot are cleared, so each block starts with its own retry budget.
                executando = false
                finalizado = false
                etapaAtual = Etapa.INICIO
                execucaoIniciada = false
                repeticoesErroUsadas = 0
                erroAtualId = null
                simForcadoNaProximaExecucao = null

                Logger.sucesso("BLOCO $blocoAtual/$totalBlocos CONCLUIDO: ${formatarGB(quantidadeBlocoAtualMB)} GB")
                Logger.info("RESTANTE: ${formatarGB(quantidadeRestanteMB)} GB")

                // The next dial is posted rather than made here, so this call returns before
                // iniciar runs.
                iniciarProximoBlocoAutomaticamente()
                return
            }
        }

        // Final state for the whole order; the history row is written after the state change.
        executando = false
        finalizado = true
        etapaAtual = Etapa.FINALIZADO
        execucaoIniciada = false
        quantidadeRestanteMB = 0L
        quantidadeBlocoAtualMB = 0L
        filaFornecedorAtiva = false
        repeticoesErroUsadas = 0
        erroAtualId = null
        simForcadoNaProximaExecucao = null

        Logger.sucesso("USSD FINALIZADO COM SUCESSO")
        Logger.sucesso("PEDIDO: $codigoPedido")
        Logger.sucesso("NUMERO: $numero")
        Logger.sucesso("QUANTIDADE TOTAL: ${formatarGB(quantidadeTotalSolicitadaMB)} GB")

        registrarHistoricoLocal("SUCESSO", "Transferência concluída localmente por USSD")
    }

    /**
     * Ends the session with a history row. Whether a failure is counted depends on how far the
     * stage got.
     */
    @Synchronized
    fun erro() {
        if (!executando && finalizado) {
            return
        }

        // A failure is counted only once the number or confirmation stage was reached; earlier
        // errors leave the slot counter unchanged.
        contextExecucao?.let { context ->
            if (etapaAtual == Etapa.NUMERO || etapaAtual == Etapa.CONFIRMACAO) {
                registrarFalhaDoBloco(context)
            }
        }

        // History is written last, using simSelecionado and the messages of the session that just
        // ended.
        executando = false
        finalizado = true
        etapaAtual = Etapa.ERRO
        execucaoIniciada = false
        repeticoesErroUsadas = 0
        erroAtualId = null
        simForcadoNaProximaExecucao = null

        Logger.erro("USSD FINALIZADO COM ERRO")
        Logger.erro("PEDIDO: $codigoPedido")

        registrarHistoricoLocal("ERRO", "A operação USSD terminou com erro")
    }

    /**
     * Writes no history and counts no failure. The supplier queue is stopped, so a block waiting
     * to start is not started.
     */
    @Synchronized
    fun cancelar() {
        filaFornecedorAtiva = false
        executando = false
        finalizado = true
        etapaAtual = Etapa.ERRO
        execucaoIniciada = false

        Logger.aviso("USSD CANCELADO")
        Logger.aviso("PEDIDO: $codigoPedido")
    }

    @Synchronized
    private fun registrarFalhaDoBloco(context: Context) {
        val pedido = codigoPedido.trim()

        if (pedido.isEmpty()) {
            return
        }

        val prefs = context.getSharedPreferences(PREFS_TRANSFERENCIAS, Context.MODE_PRIVATE)
        // Uses the same block-number rule as registrarFinalizacaoDoBloco, so a single-block order
        // gets the key "CODE#BLOCO-1#FALHA".
        val numeroBloco = if (blocoAtual > 0) blocoAtual else 1
        val chaveFalha = "$pedido#BLOCO-$numeroBloco#FALHA"
        // The stored set is copied before it is changed, because the instance returned by
        // getStringSet must not be modified.
        val pedidosFinalizados = prefs.getStringSet(CHAVE_PEDIDOS_FINALIZADOS, emptySet())
            ?.toMutableSet()
            ?: mutableSetOf()

        // add returns false for a key that is already present, so each block's failure is counted
        // at most once.
        if (!pedidosFinalizados.add(chaveFalha)) {
            Logger.aviso("FALHA JÁ CONTABILIZADA: $chaveFalha")
            return
        }

        // Unlike a success, a failure is counted without comparing the counter to the limit.
        val contadorAtual = quantidadeTransferenciasFinalizadas(context, simSelecionado)
        val limite = obterLimiteTransferenciasPorSim(context, simSelecionado)

        salvarPerfilAtualDoSlot(context, simSelecionado)

        prefs.edit()
            .putStringSet(CHAVE_PEDIDOS_FINALIZADOS, pedidosFinalizados)
            .putInt(obterChaveContadorSim(simSelecionado), contadorAtual + 1)
            .apply()

        // Copies the raised counter into the card profile, so the next verificarCartaoAtual, which
        // reloads the slot from the profile, keeps it.
        salvarPerfilAtualDoSlot(context, simSelecionado)

        Logger.aviso(
            "FALHA DEFINITIVA CONTABILIZADA: PEDIDO $pedido | SIM $simSelecionado | TRANSFERÊNCIAS ${contadorAtual + 1}/$limite"
        )
    }

    /**
     * Counts one finished block on the current slot and subtracts it from the known balance. False
     * means the block was not counted, and sucesso then calls erro().
     */
    @Synchronized
    private fun registrarFinalizacaoDoBloco(context: Context): Boolean {
        val pedido = codigoPedido.trim()

        if (pedido.isEmpty()) {
            return false
        }

        val prefs = context.getSharedPreferences(PREFS_TRANSFERENCIAS, Context.MODE_PRIVATE)
        val numeroBloco = if (blocoAtual <= 0) 1 else blocoAtual
        val chaveBloco = "$pedido#BLOCO-$numeroBloco"
        val pedidosFinalizados = prefs.getStringSet(CHAVE_PEDIDOS_FINALIZADOS, emptySet())
            ?.toMutableSet()
            ?: mutableSetOf()

        // contains is used instead of add because the key is added only after the limit check
        // passes, so a rejected block leaves no key behind.
        if (pedidosFinalizados.contains(chaveBloco)) {
            Logger.aviso("BLOCO JA CONTABILIZADO: $chaveBloco")
            return false
        }

        val contadorAtual = quantidadeTransferenciasFinalizadas(context, simSelecionado)
        val limite = obterLimiteTransferenciasPorSim(context, simSelecionado)

        // Example: with limit 10, a counter of 10 is rejected, while a counter of 9 is stored as
        // 10.
        if (contadorAtual >= limite) {
            Logger.erro("SIM $simSelecionado ATINGIU O LIMITE DE $limite")
            return false
        }

        salvarPerfilAtualDoSlot(context, simSelecionado)

        pedidosFinalizados.add(chaveBloco)

        prefs.edit()
            .putStringSet(CHAVE_PEDIDOS_FINALIZADOS, pedidosFinalizados)
            .putInt(obterChaveContadorSim(simSelecionado), contadorAtual + 1)
            .apply()

        // The balance estimate uses the block size, so a 15360 MB order subtracts 10240 and then
        // 5120.
        if (quantidadeBlocoAtualMB > 0L) {
            registrarConsumoDeSaldo(context, simSelecionado, quantidadeBlocoAtualMB)
        }

        // This second profile save carries the new counter and the estimated balance into the card
        // profile.
        salvarPerfilAtualDoSlot(context, simSelecionado)

        Logger.sucesso("BLOCO FINALIZADO: $numeroBloco/$totalBlocos | PEDIDO $pedido | SIM $simSelecionado | ${formatarGB(quantidadeBlocoAtualMB)} GB")
        Logger.info("TRANSFERENCIAS SIM $simSelecionado: ${contadorAtual + 1}/$limite")
        return true
    }

    private fun iniciarProximoBlocoAutomaticamente() {
        val context = contextExecucao ?: return

        // Posted to the main looper with a 700 ms delay. The lambda takes the object lock itself,
        // because it runs after the synchronized caller has returned.
        Handler(Looper.getMainLooper()).postDelayed({
            synchronized(this@USSDManager) {
                // If cancelar ran in the meantime, the queue is off and nothing is dialed.
                if (!filaFornecedorAtiva || quantidadeRestanteMB <= 0L) {
                    return@postDelayed
                }

                // The slot may change here: the slot that just finished is tried first, then the
                // other. If neither can take the block, erro() ends the order at stage INICIO, so
                // no failure is counted.
                if (!selecionarSimComLimiteDisponivel(context)) {
                    Logger.erro("TODOS OS SIMS ATINGIRAM O LIMITE ANTES DO FIM DO PEDIDO")
                    erro()
                    return@postDelayed
                }

                quantidadeBlocoAtualMB = calcularProximoBloco()

                Logger.info("INICIANDO BLOCO $blocoAtual/$totalBlocos: ${formatarGB(quantidadeBlocoAtualMB)} GB NO SIM $simSelecionado")

                iniciar(
                    context = context,
                    numeroDestino = numero,
                    quantidadeMB = quantidadeBlocoAtualMB.toString()
                )
            }
        }, 700L)
    }

    private fun calcularProximoBloco(): Long {
        // The smaller of what is left and 10240 MB; for example, 5120 MB left gives a 5120 MB
        // block.
        return quantidadeRestanteMB.coerceAtMost(MAX_MB_POR_TRANSFERENCIA)
    }

    private fun calcularTotalBlocos(totalMB: Long): Int {
        if (totalMB <= 0L) {
            return 0
        }

        // Ceiling division: 10240 gives 1, 10241 gives 2, and 25600 gives 3.
        return (((totalMB + MAX_MB_POR_TRANSFERENCIA - 1L) / MAX_MB_POR_TRANSFERENCIA)).toInt()
    }

    private fun formatarGB(mb: Long): String {
        if (mb <= 0L) {
            return "0"
        }

        // Whole gigabytes print without decimals; anything else prints two decimals with a dot.
        // Example: 5120 gives "5", 1536 gives "1.50", and 1500 gives "1.46".
        return if (mb % MB_POR_GB == 0L) {
            (mb / MB_POR_GB).toString()
        } else {
            String.format(Locale.US, "%.2f", mb / MB_POR_GB.toDouble())
        }
    }

    /**
     * Counts the order as one transfer under its bare code, which is the key pedidoJaFoiFinalizado
     * checks.
     */
    @Synchronized
    fun registrarFinalizacaoDoPedido(context: Context): Boolean {
        val pedido = codigoPedido.trim()

        if (pedido.isEmpty()) {
            Logger.erro("NAO FOI POSSIVEL REGISTRAR FINALIZACAO: PEDIDO VAZIO")
            return false
        }

        val prefs = context.getSharedPreferences(PREFS_TRANSFERENCIAS, Context.MODE_PRIVATE)

        val pedidosFinalizados = prefs.getStringSet(
            CHAVE_PEDIDOS_FINALIZADOS,
            emptySet()
        )?.toMutableSet() ?: mutableSetOf()

        // A code already counted is refused, so repeating this call never counts the order twice.
        if (pedidosFinalizados.contains(pedido)) {
            Logger.aviso("PEDIDO JA CONTABILIZADO: $pedido")
            return false
        }

        val contadorAtual = quantidadeTransferenciasFinalizadas(context, simSelecionado)
        val limite = obterLimiteTransferenciasPorSim(context, simSelecionado)

        if (contadorAtual >= limite) {
            Logger.erro("SIM $simSelecionado JA ATINGIU O LIMITE DE $limite")
            return false
        }

        salvarPerfilAtualDoSlot(context, simSelecionado)

        pedidosFinalizados.add(pedido)

        // The set and the counter are written in two separate edits. Each one is visible in memory
        // at once, so later reads in this call see both.
        prefs.edit()
            .putStringSet(CHAVE_PEDIDOS_FINALIZADOS, pedidosFinalizados)
            .apply()

        val novaQuantidade = contadorAtual + 1
        val chave = obterChaveContadorSim(simSelecionado)

        prefs.edit()
            .putInt(chave, novaQuantidade)
            .apply()

        // The balance estimate uses quantidade, which holds the size of the block dialed last.
        val quantidadeNumerica = quantidade.trim().toLongOrNull()

        if (quantidadeNumerica != null && quantidadeNumerica > 0L) {
            registrarConsumoDeSaldo(
                context = context,
                sim = simSelecionado,
                quantidadeMB = quantidadeNumerica
            )
        }

        salvarPerfilAtualDoSlot(context, simSelecionado)

        Logger.sucesso("FINALIZAÇÃO REGISTRADA")
        Logger.sucesso("PEDIDO: $pedido")
        Logger.sucesso("SIM: $simSelecionado")
        Logger.sucesso("TRANSFERÊNCIAS SIM $simSelecionado: $novaQuantidade/$limite")
        Logger.info("SALDO ESTIMADO SIM $simSelecionado: ${obterSaldoSim(context, simSelecionado)} MB")

        return true
    }

    fun quantidadeTransferenciasFinalizadas(context: Context, sim: Int): Int {
        // Reading a counter can reset it: the daily check runs first, so the first read on a new
        // day returns 0.
        garantirContadorDoDiaAtual(context, sim)

        val prefs = context.getSharedPreferences(PREFS_TRANSFERENCIAS, Context.MODE_PRIVATE)
        val chave = obterChaveContadorSim(sim)
        return prefs.getInt(chave, 0)
    }

    fun obterTransferenciasUsadasPorSim(context: Context, sim: Int): Int {
        return quantidadeTransferenciasFinalizadas(context, sim)
    }

    fun transferenciasRestantes(context: Context, sim: Int): Int {
        val limite = obterLimiteTransferenciasPorSim(context, sim)
        val usadas = quantidadeTransferenciasFinalizadas(context, sim)
        // Example: limit 9 with 7 used gives 2, and 10 used against a limit of 9 gives 0.
        return (limite - usadas).coerceAtLeast(0)
    }

    fun limiteDoSimAtingido(context: Context, sim: Int): Boolean {
        val atual = quantidadeTransferenciasFinalizadas(context, sim)
        val limite = obterLimiteTransferenciasPorSim(context, sim)
        return atual >= limite
    }

    private fun obterChaveContadorSim(sim: Int): String {
        return when (sim) {
            2 -> CHAVE_SIM_2
            else -> CHAVE_SIM_1
        }
    }

    private fun obterChaveSaldoSim(sim: Int): String {
        return when (sim) {
            2 -> CHAVE_SALDO_SIM_2
            else -> CHAVE_SALDO_SIM_1
        }
    }

    private fun obterChaveSaldoConhecidoSim(sim: Int): String {
        return when (sim) {
            2 -> CHAVE_SALDO_CONHECIDO_SIM_2
            else -> CHAVE_SALDO_CONHECIDO_SIM_1
        }
    }

    private fun obterDiaAtual(): String {
        // The date uses the device's default time zone, so the daily reset follows local midnight.
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    }

    @Synchronized
    private fun garantirContadorDoDiaAtual(context: Context, sim: Int) {
        if (sim != 1 && sim != 2) {
            return
        }

        val prefs = context.getSharedPreferences(PREFS_TRANSFERENCIAS, Context.MODE_PRIVATE)
        val hoje = obterDiaAtual()
        val diaGlobal = prefs.getString(CHAVE_DIA_LIMITE_GLOBAL, "").orEmpty()

        // On the first run, this only stores today's date and resets nothing.
        if (diaGlobal.isBlank()) {
            prefs.edit().putString(CHAVE_DIA_LIMITE_GLOBAL, hoje).apply()
            return
        }

        if (diaGlobal == hoje) {
            return
        }

        val identidadeSim1 = prefs.getString(CHAVE_IDENTIDADE_SIM_1, "").orEmpty()
        val identidadeSim2 = prefs.getString(CHAVE_IDENTIDADE_SIM_2, "").orEmpty()

        // Both slot counters are reset together with the profiles of the cards registered in the
        // two slots. The inner apply block is Kotlin's scope function adding puts to the same
        // editor, and the final apply() writes them. Profiles of other cards are reset when
        // carregarPerfilCartao sees an older day.
        prefs.edit()
            .putInt(CHAVE_SIM_1, 0)
            .putInt(CHAVE_SIM_2, 0)
            .putString(CHAVE_DIA_LIMITE_GLOBAL, hoje)
            .apply {
                if (identidadeSim1.isNotBlank()) {
                    putInt(chavePerfilCartao(identidadeSim1, CAMPO_PERFIL_TRANSFERENCIAS), 0)
                    putString(chavePerfilCartao(identidadeSim1, CAMPO_DIA_LIMITE), hoje)
                }
                if (identidadeSim2.isNotBlank()) {
                    putInt(chavePerfilCartao(identidadeSim2, CAMPO_PERFIL_TRANSFERENCIAS), 0)
                    putString(chavePerfilCartao(identidadeSim2, CAMPO_DIA_LIMITE), hoje)
                }
            }
            .apply()

        Logger.sucesso("NOVO DIA: CONTADORES DOS SIMS 1 E 2 REDEFINIDOS PARA 0")
    }

    /**
     * Besides checking that a card is present, this ties the slot's stored counter and balance to
     * the physical card: the card profile is loaded into the slot on every successful check.
     */
    @Synchronized
    private fun verificarCartaoAtual(context: Context, sim: Int): Boolean {
        if (sim != 1 && sim != 2) {
            return false
        }

        return try {
            val permissao = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            )

            if (permissao != PackageManager.PERMISSION_GRANTED) {
                Logger.erro("PERMISSAO READ_PHONE_STATE NAO ATIVA")
                return false
            }

            val subscriptionManager =
                context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager

            if (subscriptionManager == null) {
                Logger.erro("SUBSCRIPTIONMANAGER NAO DISPONIVEL")
                return false
            }

            val subscriptions = subscriptionManager.activeSubscriptionInfoList
                ?: emptyList()

            val subscription = subscriptions.firstOrNull {
                it.simSlotIndex == sim - 1
            }

            if (subscription == null) {
                Logger.aviso("NENHUM CARTAO DETECTADO NO SIM $sim")
                return false
            }

            val identidadeAtual = obterIdentidadeSim(context, subscription)

            if (identidadeAtual.isBlank()) {
                Logger.erro("IDENTIDADE DO SIM $sim VAZIA")
                return false
            }

            val prefs = context.getSharedPreferences(PREFS_TRANSFERENCIAS, Context.MODE_PRIVATE)
            val chaveIdentidade = obterChaveIdentidadeSim(sim)
            val identidadeAnterior = prefs.getString(chaveIdentidade, "").orEmpty()

            // First card seen in this slot: its identity is stored, and its existing profile, or a
            // new empty one, replaces the slot values.
            if (identidadeAnterior.isBlank()) {
                prefs.edit()
                    .putString(chaveIdentidade, identidadeAtual)
                    .apply()

                carregarPerfilCartao(context, identidadeAtual, sim)

                Logger.info("SIM $sim REGISTRADO: $identidadeAtual")
                return true
            }

            // Same card as before: the profile is loaded again, so slot values written without a
            // later profile save are replaced here.
            if (identidadeAnterior == identidadeAtual) {
                carregarPerfilCartao(context, identidadeAtual, sim)
                return true
            }

            Logger.aviso("TROCA DE CARTAO DETECTADA NO SIM $sim")
            Logger.info("CARTAO ANTERIOR: $identidadeAnterior")
            Logger.info("CARTAO ATUAL: $identidadeAtual")

            // Different card: the old card's profile is saved from the slot values before the slot
            // identity is replaced. The new card brings its own profile into the slot, or starts
            // with 0 transfers when it has none.
            salvarPerfilCartao(context, identidadeAnterior, sim)

            prefs.edit()
                .putString(chaveIdentidade, identidadeAtual)
                .apply()

            carregarPerfilCartao(context, identidadeAtual, sim)

            Logger.sucesso("NOVO CARTAO ASSOCIADO AO SIM $sim")
            Logger.info("TRANSFERENCIAS DO NOVO CARTAO: ${quantidadeTransferenciasFinalizadas(context, sim)}")

            val saldoAtual = obterSaldoSim(context, sim)
            Logger.info("SALDO: $saldoAtual MB")
            Logger.info("LIMITE SIM $sim: ${obterLimiteTransferenciasPorSim(context, sim)}")

            true
        } catch (e: SecurityException) {
            Logger.erro("SEM PERMISSAO PARA IDENTIFICAR SIM: ${e.message}")
            false
        } catch (e: Exception) {
            Logger.erro("ERRO AO IDENTIFICAR CARTAO: ${e.message}")
            false
        }
    }

    /**
     * Identity precedence: the ICCID, then number, carrier, MCC and MNC joined with "|" and
     * followed by the subscription id, which tells two cards of one carrier apart, then the
     * subscription id alone. The getters are wrapped because they can throw without the needed
     * access. MCC and MNC strings are only read from API 29.
     */
    private fun obterIdentidadeSim(context: Context, info: SubscriptionInfo): String {
        val subscriptionId = info.subscriptionId
        val numero = try {
            info.number?.trim().orEmpty()
        } catch (e: Exception) {
            ""
        }

        val operadora = try {
            info.carrierName?.toString()?.trim().orEmpty()
        } catch (e: Exception) {
            ""
        }

        val mcc = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            info.mccString.orEmpty()
        } else {
            ""
        }

        val mnc = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            info.mncString.orEmpty()
        } else {
            ""
        }

        val iccid = try {
            info.iccId?.trim().orEmpty()
        } catch (e: Exception) {
            ""
        }

        if (iccid.isNotBlank()) {
            return "ICCID:$iccid"
        }

        // Example without an ICCID: an empty number, carrier X, MCC 123, MNC 45 and subscription 7
        // give "SIM:X|123|45|7".
        val dadosCartao = listOf(numero, operadora, mcc, mnc)
            .map { it.trim() }
            .filter { it.isNotBlank() }

        if (dadosCartao.isNotEmpty()) {
            return "SIM:" + dadosCartao.joinToString("|") + "|$subscriptionId"
        }

        return "SUBSCRIPTION:$subscriptionId"
    }

    private const val CAMPO_PERFIL_TRANSFERENCIAS = "transferencias"

    private fun chavePerfilCartao(identidade: String, campo: String): String {
        // hashCode is reinterpreted as unsigned and printed in hex, so the key never contains a
        // minus sign; a hash of -1 gives "cartao_ffffffff_" followed by the field name.
        val hash = identidade.trim().hashCode().toUInt().toString(radix = 16)
        return "cartao_${hash}_$campo"
    }

    private fun salvarPerfilCartao(context: Context, identidade: String, sim: Int) {
        if (identidade.isBlank()) {
            return
        }

        val prefs = context.getSharedPreferences(PREFS_TRANSFERENCIAS, Context.MODE_PRIVATE)
        // Profile values are copied from the slot keys, after the daily check that
        // quantidadeTransferenciasFinalizadas runs.
        val contador = quantidadeTransferenciasFinalizadas(context, sim)
        val saldo = obterSaldoSim(context, sim)
        val saldoConhecido = saldoDoSimConhecido(context, sim)

        prefs.edit()
            .putInt(chavePerfilCartao(identidade, CAMPO_PERFIL_TRANSFERENCIAS), contador)
            .putString(chavePerfilCartao(identidade, CAMPO_DIA_LIMITE), obterDiaAtual())
            .putLong(chavePerfilCartao(identidade, "saldo"), saldo)
            .putBoolean(chavePerfilCartao(identidade, "saldo_conhecido"), saldoConhecido)
            .apply()
    }

    private fun carregarPerfilCartao(context: Context, identidade: String, sim: Int) {
        if (identidade.isBlank()) {
            return
        }

        val prefs = context.getSharedPreferences(PREFS_TRANSFERENCIAS, Context.MODE_PRIVATE)

        val chaveContador = chavePerfilCartao(identidade, CAMPO_PERFIL_TRANSFERENCIAS)
        val chaveSaldo = chavePerfilCartao(identidade, "saldo")
        val chaveSaldoConhecido = chavePerfilCartao(identidade, "saldo_conhecido")
        val chaveDia = chavePerfilCartao(identidade, CAMPO_DIA_LIMITE)

        // A profile exists if its counter or either balance key is present; the day key alone does
        // not count.
        val existe = prefs.contains(chaveContador) ||
                prefs.contains(chaveSaldo) ||
                prefs.contains(chaveSaldoConhecido)

        // A new card starts with 0 transfers and an unknown balance, in both its profile and the
        // slot.
        if (!existe) {
            prefs.edit()
                .putInt(chaveContador, 0)
                .putLong(chaveSaldo, 0L)
                .putBoolean(chaveSaldoConhecido, false)
                .putString(chaveDia, obterDiaAtual())
                .apply()

            aplicarPerfilNoSlot(context, sim, 0, 0L, false)

            Logger.info("NOVO PERFIL DE CARTAO CRIADO")
            return
        }

        val contador = prefs.getInt(chaveContador, 0).coerceAtLeast(0)
        val saldo = prefs.getLong(chaveSaldo, 0L).coerceAtLeast(0L)
        val saldoConhecido = prefs.getBoolean(chaveSaldoConhecido, false)

        val hoje = obterDiaAtual()
        val diaGuardado = prefs.getString(chaveDia, "").orEmpty()
        // Example: a stored day of yesterday with 8 transfers gives the slot 0, and the profile is
        // rewritten with 0 and today's date; a blank day keeps the 8.
        val contadorFinal = if (diaGuardado.isBlank() || diaGuardado == hoje) contador else 0

        if (diaGuardado != hoje) {
            prefs.edit()
                .putInt(chaveContador, contadorFinal)
                .putString(chaveDia, hoje)
                .apply()
        }

        aplicarPerfilNoSlot(
            context = context,
            sim = sim,
            contador = contadorFinal,
            saldo = saldo,
            saldoConhecido = saldoConhecido
        )
    }

    private fun aplicarPerfilNoSlot(
        context: Context,
        sim: Int,
        contador: Int,
        saldo: Long,
        saldoConhecido: Boolean
    ) {
        val prefs = context.getSharedPreferences(PREFS_TRANSFERENCIAS, Context.MODE_PRIVATE)

        // Values are clamped at 0 before they overwrite the slot keys.
        prefs.edit()
            .putInt(obterChaveContadorSim(sim), contador.coerceAtLeast(0))
            .putLong(obterChaveSaldoSim(sim), saldo.coerceAtLeast(0L))
            .putBoolean(obterChaveSaldoConhecidoSim(sim), saldoConhecido)
            .apply()
    }

    /**
     * Does nothing for a slot that has never had an identity registered.
     */
    private fun salvarPerfilAtualDoSlot(context: Context, sim: Int) {
        val prefs = context.getSharedPreferences(PREFS_TRANSFERENCIAS, Context.MODE_PRIVATE)
        val chave = obterChaveIdentidadeSim(sim)
        val identidade = prefs.getString(chave, "").orEmpty()

        if (identidade.isBlank()) {
            return
        }

        salvarPerfilCartao(context, identidade, sim)
    }

    private fun obterChaveIdentidadeSim(sim: Int): String {
        return when (sim) {
            2 -> CHAVE_IDENTIDADE_SIM_2
            else -> CHAVE_IDENTIDADE_SIM_1
        }
    }

    fun pedidoJaFoiFinalizado(context: Context, pedido: String): Boolean {
        val pedidoLimpo = pedido.trim()

        if (pedidoLimpo.isEmpty()) {
            return false
        }

        val prefs = context.getSharedPreferences(PREFS_TRANSFERENCIAS, Context.MODE_PRIVATE)

        val pedidosFinalizados = prefs.getStringSet(
            CHAVE_PEDIDOS_FINALIZADOS,
            emptySet()
        ) ?: emptySet()

        // Block and failure keys carry a suffix, so they never match a bare code here.
        return pedidosFinalizados.contains(pedidoLimpo)
    }

    /**
     * Clears in-memory state only; counters, balances, identities, profiles and the finalized-key
     * set stay in preferences.
     */
    @Synchronized
    fun reiniciar() {
        codigoPedido = ""
        codigoUSSD = Constants.CODIGO_USSD
        numero = ""
        quantidade = ""
        executando = false
        finalizado = false
        execucaoIniciada = false
        simSelecionado = 1
        etapaAtual = Etapa.INICIO
        tentativas = 0
        repeticoesErroUsadas = 0
        erroAtualId = null
        simForcadoNaProximaExecucao = null
        modoFornecedorAtivo = false
        quantidadeTotalSolicitadaMB = 0L
        quantidadeRestanteMB = 0L
        quantidadeBlocoAtualMB = 0L
        blocoAtual = 0
        totalBlocos = 0
        filaFornecedorAtiva = false
        contextExecucao = null

        FinalizacaoManager.resetar()
    }
}
