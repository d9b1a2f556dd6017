/*
 * Drives a USSD data-transfer menu from accessibility screens. processarTela flattens each screen
 * to text and matches it against stored error and success rules. Otherwise it lets the current
 * USSDManager stage choose an answer, which waits in respostaPendente until
 * confirmarRespostaEnviada is called and advances the stage. Each handler answers the screen that
 * follows the step it is named for, so TRANSFERIR sends the quantity, QUANTIDADE the number and
 * NUMERO the confirmation "1". After confirmation an error screen no longer settles the outcome,
 * and a *100# query compares balances instead. All state lives in this singleton, @Synchronized
 * guards most entry points, and the two-argument inicializar must run first.
 */
package com.example.sistemassd.service

import android.content.Context
import android.os.Build
import android.view.accessibility.AccessibilityNodeInfo
import com.example.sistemassd.model.ErroUSSD
import com.example.sistemassd.storage.ConfigStorage
import com.example.sistemassd.storage.ErrosStorage
import com.example.sistemassd.storage.SucessosStorage
import com.example.sistemassd.utils.Logger
import java.text.Normalizer
import java.util.Locale

object USSDExecutor {

    /**
     * Extra MB the balance may drop beyond the requested amount and still count as a confirmed
     * transfer; with a 500 MB request, any drop from 500 to 510 MB passes
     * validarTransferenciaPeloSaldo.
     */
    private const val TOLERANCIA_MB = 10
    /**
     * Code whose reply is read for the after-transfer balance; it appears in log messages and is
     * handed out by obterCodigoConsultaSaldo.
     */
    private const val CODIGO_CONSULTA_SALDO = "*100#"

    /**
     * Upper bound on *100# attempts per transfer: iniciarConsultaSaldo refuses once the count
     * reaches it, and consultaSaldoFalhou stops offering a retry at the same point; only
     * limparProcessamento resets the count.
     */
    private const val MAX_TENTATIVAS_CONSULTA_SALDO = 3

    // Operadora MZ:
    // Opção 8 = Internet
    // Opção 2 = Transferir
    private const val OPCAO_INTERNET = "8"
    private const val OPCAO_TRANSFERIR = "2"

    /**
     * Gate checked by processarTela and the verificar methods, which do nothing until one of the
     * inicializar overloads has built the storages.
     */
    private var inicializado = false

    /**
     * Source of the configured menu texts and option numbers used when the fixed option numbers
     * are not found on the screen.
     */
    private lateinit var storage: ConfigStorage
    private lateinit var errosStorage: ErrosStorage
    private lateinit var sucessosStorage: SucessosStorage

    /**
     * Kept as the application context, which outlives any single component; its presence is what
     * lets the no-argument inicializar rebuild the storages.
     */
    private lateinit var appContext: Context

    /**
     * Answer waiting to be typed into the USSD dialog, always trimmed and non-blank, or null when
     * nothing is queued. responder sets it; confirmarRespostaEnviada, the error and success
     * handling and iniciarConsultaSaldo clear it.
     */
    private var respostaPendente: String? = null

    /**
     * erroPendente, erroAtual and textoErroPendente are set and cleared together at every
     * assignment site, describing one pending error rule that stays available through the getters
     * until limparErroPendente or limparProcessamento.
     */
    private var erroPendente = false
    private var erroAtual: ErroUSSD? = null
    private var textoErroPendente: String = ""

    /**
     * Balance seen on the screen before the quantity is sent, and balance read from the *100#
     * reply afterwards; validarTransferenciaPeloSaldo checks their difference against the request.
     */
    private var saldoAntesTransferencia: Int? = null
    private var saldoDepoisTransferencia: Int? = null

    /**
     * True when the screens cannot settle the outcome, for example an error after confirmation, a
     * failed query limit or a balance drop outside the accepted range; exposed through
     * possuiResultadoDesconhecido.
     */
    private var resultadoDesconhecido = false

    /**
     * aguardandoConsultaSaldo makes processarTela look only for a balance, and
     * consultaSaldoSolicitada records that a query was started. sessaoUSSDBloqueadaPorSaldo stays
     * true after the query ends, until liberarSessaoUSSDAposCancelar or limparProcessamento.
     * podeIniciarNovoUSSD needs all three false.
     */
    private var aguardandoConsultaSaldo = false
    private var consultaSaldoSolicitada = false
    private var sessaoUSSDBloqueadaPorSaldo = false

    /**
     * Set by confirmarRespostaEnviada when "1" goes out in the NUMERO or CONFIRMACAO stage. From
     * then on, error screens no longer become an ordinary pending error.
     */
    private var confirmacaoEnviada = false
    private var numeroFoiEnviado = false

    /**
     * Counts started *100# queries; only iniciarConsultaSaldo increments it, and
     * consultaSaldoFalhou reads it to decide whether another attempt remains.
     */
    private var tentativasConsultaSaldo = 0

    /**
     * Full setup. It keeps the given storage and builds the error and success rule stores from the
     * application context. It then wipes all per-transfer state through limparProcessamento, so
     * calling it in the middle of a transfer discards saved balances, attempt counts and the
     * confirmation flag.
     */
    @Synchronized
    fun inicializar(
        storage: ConfigStorage,
        context: Context
    ) {

        this.storage = storage

        this.appContext =
            context.applicationContext

        this.errosStorage =
            ErrosStorage(appContext)

        this.sucessosStorage =
            SucessosStorage(appContext)

        inicializado = true

        limparProcessamento()

        Logger.sucesso(
            "USSDExecutor inicializado"
        )
    }

    /**
     * Lazy setup for callers without a storage. It does nothing until the two-argument overload
     * has stored a context, and nothing once initialized. Unlike that overload, it creates its own
     * ConfigStorage and leaves per-transfer state untouched.
     */
    @Synchronized
    fun inicializar() {

        if (!appContextInicializado()) {
            return
        }

        if (inicializado) {
            return
        }

        this.storage =
            ConfigStorage(appContext)

        this.errosStorage =
            ErrosStorage(appContext)

        this.sucessosStorage =
            SucessosStorage(appContext)

        inicializado = true
    }

    /**
     * Entry point for each accessibility update, and the order of checks matters. A running *100#
     * query takes the screen first. Intermediate balance information is then kept away from rule
     * matching, and error rules win over success rules. Only a screen matching none of them
     * reaches the stage handler.
     */
    @Synchronized
    fun processarTela(root: AccessibilityNodeInfo) {

        if (!inicializado) {
            return
        }

        // The whole tree is flattened into one space-separated string; a tree without any text
        // stops here and changes nothing.
        val textoTela =
            obterTextoCompleto(root)

        if (textoTela.isBlank()) {
            return
        }

        Logger.tela(textoTela)

        // ================================================
        // CONSULTA *100# AGUARDANDO SALDO
        // ================================================

        if (aguardandoConsultaSaldo) {

            // While a query runs, every screen is read only for a balance. One that yields a value
            // completes the query through processarSaldoDepois, and any other is ignored, so no
            // rule or stage handler reacts to *100# screens.
            val saldoDepois =
                extrairSaldoMB(textoTela)

            if (saldoDepois != null) {

                processarSaldoDepois(
                    saldo = saldoDepois
                )

                return
            }

            Logger.info(
                "AGUARDANDO SALDO DO $CODIGO_CONSULTA_SALDO"
            )

            return
        }

        // ================================================
        // REGISTAR MENSAGEM PARA A INTERFACE
        // ================================================

        USSDManager.registarMensagemOperadora(
            mensagem = textoTela
        )

        // Balance information shown during TRANSFERIR or NUMERO is not a final result. When this
        // is true, both rule lookups below are skipped and the screen goes straight to the stage
        // handler, which may read the balance from it.
        val tratarInformacaoIntermedia =
            ehInformacaoIntermediaSaldo(
                textoTela = textoTela
            )

        // ================================================
        // ERRO INTELIGENTE
        // ================================================

        val erro =
            if (tratarInformacaoIntermedia) {
                null
            } else {
                errosStorage
                    .procurar(textoTela)
            }

        if (erro != null) {

            // ----------------------------------------
            // ERRO APÓS CONFIRMAÇÃO
            // ----------------------------------------
            //
            // Depois do envio da confirmação final,
            // uma mensagem de erro pode aparecer mesmo
            // quando o saldo foi descontado.
            //
            // Neste caso:
            //
            // - NÃO tratar como erro normal
            // - NÃO repetir o envio
            // - NÃO trocar SIM
            // - manter resultado desconhecido
            // - exigir validação por *100#
            //
            // ----------------------------------------

            if (confirmacaoEnviada) {

                // The pending answer and error are cleared, so possuiErroPendente and
                // possuiRespostaPendente report false after this screen. The outcome is left to
                // the balance comparison.
                resultadoDesconhecido =
                    true

                respostaPendente =
                    null

                erroPendente =
                    false

                erroAtual =
                    null

                textoErroPendente =
                    ""

                Logger.aviso(
                    "ERRO FINAL DETECTADO APÓS CONFIRMAÇÃO: ${erro.texto}"
                )

                Logger.aviso(
                    "NÃO SERÁ TRATADO COMO ERRO NORMAL"
                )

                Logger.aviso(
                    "NÃO HAVERÁ REPETIÇÃO DA TRANSFERÊNCIA"
                )

                Logger.aviso(
                    "NÃO HAVERÁ TROCA DE SIM"
                )

                Logger.aviso(
                    "CONSULTA $CODIGO_CONSULTA_SALDO NECESSÁRIA"
                )

                return
            }

            // ----------------------------------------
            // ERRO NORMAL ANTES DA CONFIRMAÇÃO
            // ----------------------------------------

            if (
                erroPendente &&
                erroAtual?.id == erro.id
            ) {
                // The same rule is already pending, so the state is not rewritten and the error is
                // not logged again for each repeat of the same screen.
                return
            }

            // A first or different rule replaces whatever was pending, and the queued answer is
            // dropped so nothing more is typed into a dialog showing an error.
            erroPendente =
                true

            erroAtual =
                erro

            textoErroPendente =
                erro.texto

            respostaPendente =
                null

            Logger.erro(
                "ERRO USSD DETECTADO: ${erro.texto}"
            )

            return
        }

        // ================================================
        // SUCESSO USSD
        // ================================================

        val sucesso =
            if (tratarInformacaoIntermedia) {
                null
            } else {
                sucessosStorage
                    .procurar(textoTela)
            }

        if (sucesso != null) {

            Logger.sucesso(
                "SUCESSO USSD DETECTADO: ${sucesso.texto}"
            )

            // A success rule ends the transfer whatever the stage: error, query and unknown flags
            // are cleared before USSDManager.sucesso is called. confirmacaoEnviada and the saved
            // balances are left as they are.
            respostaPendente =
                null

            erroPendente =
                false

            erroAtual =
                null

            textoErroPendente =
                ""

            resultadoDesconhecido =
                false

            aguardandoConsultaSaldo =
                false

            consultaSaldoSolicitada =
                false

            USSDManager.sucesso()

            return
        }

        // ================================================
        // ETAPAS NORMAIS
        // ================================================

        when (
            USSDManager.obterEtapaAtual()
        ) {

            // The stage comes from USSDManager, not from the screen. Each handler checks that the
            // screen matches what it expects and otherwise waits for the next update without
            // answering.
            USSDManager.Etapa.INICIO -> {
                processarInicio(textoTela)
            }

            USSDManager.Etapa.INTERNET -> {
                processarInternet(textoTela)
            }

            USSDManager.Etapa.TRANSFERIR -> {
                processarTransferir(textoTela)
            }

            USSDManager.Etapa.QUANTIDADE -> {
                processarQuantidade(textoTela)
            }

            USSDManager.Etapa.NUMERO -> {
                processarNumero(textoTela)
            }

            USSDManager.Etapa.CONFIRMACAO -> {
                processarConfirmacao(textoTela)
            }

            // Terminal stages answer nothing; later screens are still registered and rule-matched
            // above.
            USSDManager.Etapa.FINALIZADO,
            USSDManager.Etapa.ERRO -> {
                return
            }
        }
    }

    // ================================================
    // INICIO
    // ================================================

    private fun processarInicio(
        textoTela: String
    ) {

        // Answers the first menu with the Internet option, trying the fixed option number before
        // the configured text. When neither matches, nothing is queued and the next screen update
        // is tried.
        Logger.info("ETAPA INICIO")

        // Primeiro tenta pela opção fixa da Operadora MZ.
        if (
            menuContemOpcao(
                textoTela = textoTela,
                opcao = OPCAO_INTERNET
            )
        ) {

            Logger.sucesso(
                "OPÇÃO INTERNET DETECTADA: $OPCAO_INTERNET"
            )

            responder(
                OPCAO_INTERNET
            )

            return
        }

        // Fallback pelo texto configurado.
        val textoInternet =
            try {
                // A storage failure counts as no configured text, so the fallback is skipped
                // instead of the exception leaving processarTela.
                storage.obterTextoInternet()
            } catch (_: Exception) {
                ""
            }

        if (
            textoInternet.isNotBlank() &&
            contemTexto(
                tela = textoTela,
                procurado = textoInternet
            )
        ) {

            val opcaoInternet =
                try {
                    storage.obterOpcaoInternet()
                } catch (_: Exception) {
                    ""
                }

            // Matching the configured text is not enough on its own; without a configured option
            // number there is nothing to type, and the stage waits.
            if (opcaoInternet.isNotBlank()) {

                Logger.info(
                    "OPÇÃO INTERNET CONFIGURADA: $opcaoInternet"
                )

                responder(opcaoInternet)
            }
        }
    }

    // ================================================
    // INTERNET
    // ================================================

    private fun processarInternet(
        textoTela: String
    ) {

        // Same two-step lookup as processarInicio, applied to the transfer option of the Internet
        // submenu.
        Logger.info("ETAPA INTERNET")

        // Primeiro tenta pela opção fixa da Operadora MZ.
        if (
            menuContemOpcao(
                textoTela = textoTela,
                opcao = OPCAO_TRANSFERIR
            )
        ) {

            Logger.sucesso(
                "OPÇÃO TRANSFERIR DETECTADA: $OPCAO_TRANSFERIR"
            )

            responder(
                OPCAO_TRANSFERIR
            )

            return
        }

        // Fallback pelo texto configurado.
        val textoTransferir =
            try {
                storage.obterTextoTransferir()
            } catch (_: Exception) {
                ""
            }

        if (
            textoTransferir.isNotBlank() &&
            contemTexto(
                tela = textoTela,
                procurado = textoTransferir
            )
        ) {

            val opcaoTransferir =
                try {
                    storage.obterOpcaoTransferir()
                } catch (_: Exception) {
                    ""
                }

            if (opcaoTransferir.isNotBlank()) {

                Logger.info(
                    "OPÇÃO TRANSFERIR CONFIGURADA: $opcaoTransferir"
                )

                responder(opcaoTransferir)
            }
        }
    }

    // ================================================
    // TRANSFERIR
    // ================================================

    private fun processarTransferir(
        textoTela: String
    ) {

        Logger.info("ETAPA TRANSFERIR")

        // The requested MB comes from USSDManager. Zero or a negative value stops here on every
        // update, leaving the stage where it is.
        val quantidade =
            USSDManager.obterQuantidadeMB()

        if (quantidade <= 0L) {

            Logger.erro(
                "QUANTIDADE DO PEDIDO INVALIDA"
            )

            return
        }

        val textoNormalizado =
            normalizar(textoTela)

        // ================================================
        // VALIDAÇÃO ANTES DO ENVIO DA QUANTIDADE
        // ================================================
        //
        // Antes de enviar a quantidade, algumas operadoras
        // já mandam a quantidade disponível no SIM atual.
        //
        // Se o saldo disponível for menor que o pedido,
        // deve falhar aqui, sem enviar a quantidade.
        //
        // ================================================

        val saldoDisponivelAntesQuantidade =
            extrairSaldoMB(textoTela)

        // Example: a screen showing 300 MB available against a 500 MB request fails here through
        // USSDManager.erro, without typing the quantity. In every case the available value is
        // first stored as the starting balance and pushed to USSDManager for the selected SIM.
        if (saldoDisponivelAntesQuantidade != null) {

            // ------------------------------------------------
            // GUARDA O SALDO ANTES DA TRANSFERÊNCIA
            // ------------------------------------------------
            //
            // Sempre que encontramos o saldo DISPONÍVEL
            // antes da quantidade, guardamos este valor
            // como saldo inicial da transferência.
            //
            // ------------------------------------------------

            guardarSaldoAntes(
                saldo = saldoDisponivelAntesQuantidade
            )

            // The Int balance is widened to Long for USSDManager.
            USSDManager.atualizarSaldoSim(
                context = appContext,
                sim = USSDManager.simSelecionado,
                saldoMB = saldoDisponivelAntesQuantidade.toLong()
            )

            if (saldoDisponivelAntesQuantidade < quantidade) {

                USSDManager.registarMensagemOperadora(
                    mensagem = textoTela
                )

                Logger.erro(
                    "SALDO INSUFICIENTE ANTES DA QUANTIDADE: " +
                            "disponível=${saldoDisponivelAntesQuantidade}MB, " +
                            "solicitado=${quantidade}MB"
                )

                USSDManager.erro()

                return
            }
        }

        // ================================================
        // VALIDAÇÃO FLEXÍVEL DA TELA DE QUANTIDADE
        // ================================================
        //
        // Algumas operadoras mudam o texto da pergunta.
        //
        // Exemplo:
        // - Digita a quantidade
        // - Quantos megas pretendes transferir
        // - Quantos MB
        // - Quantidade em megabytes
        //
        // Aceitamos qualquer tela que esteja claramente a pedir
        // quantidade de MB/megas.
        //
        // Mas não respondemos antes de encontrar o campo certo.
        //
        // ================================================

        val estaNaTelaQuantidade =
            textoNormalizado.contains("quantos megas") ||
                    textoNormalizado.contains("quantos mb") ||
                    textoNormalizado.contains("quantidade de megabytes") ||
                    textoNormalizado.contains("quantidade de megas") ||
                    textoNormalizado.contains("quantidade") ||
                    textoNormalizado.contains("megas pretendes transferir") ||
                    textoNormalizado.contains("megas pretende transferir") ||
                    textoNormalizado.contains("pretendes transferir") ||
                    textoNormalizado.contains("pretende transferir") ||
                    textoNormalizado.contains("informe a quantidade") ||
                    textoNormalizado.contains("digite a quantidade") ||
                    textoNormalizado.contains("digita a quantidade")

        // The bare marker quantidade alone satisfies this check, so any screen containing that
        // word is treated as the quantity prompt.
        if (!estaNaTelaQuantidade) {

            Logger.info(
                "AGUARDANDO TELA DE QUANTIDADE"
            )

            return
        }

        Logger.sucesso(
            "CAMPO DE QUANTIDADE DETECTADO"
        )

        // The quantity is still sent when no starting balance was seen; a later *100# validation
        // then marks the result unknown, because saldoAntesTransferencia is null.
        if (saldoAntesTransferencia != null) {
            Logger.sucesso(
                "SALDO ANTES GUARDADO: ${saldoAntesTransferencia} MB"
            )
        } else {
            Logger.aviso(
                "SALDO ANTES NÃO ENCONTRADO"
            )
        }

        // Sent as a plain integer string, so a request of 500 becomes "500".
        responder(
            quantidade.toString()
        )
    }

    // ================================================
    // QUANTIDADE
    // ================================================

    private fun processarQuantidade(
        textoTela: String
    ) {

        Logger.info("ETAPA QUANTIDADE")

        // The destination is validated before the screen is inspected. An empty or invalid number
        // is therefore never typed, and the stage stays at QUANTIDADE on every update.
        val numero =
            USSDManager
                .obterNumeroDestino()
                .trim()

        if (numero.isBlank()) {

            Logger.erro(
                "NÚMERO DO DESTINO VAZIO"
            )

            return
        }

        // Example: "+258 84 123 4567" becomes "841234567", which passes numeroValido.
        val numeroNormalizado =
            normalizarNumeroMozambique(numero)

        if (!numeroValido(numeroNormalizado)) {

            Logger.erro(
                "NÚMERO DESTINO INVÁLIDO: $numero"
            )

            return
        }

        val textoNormalizado =
            normalizar(textoTela)

        // ================================================
        // VALIDAÇÃO FLEXÍVEL DA TELA DO NÚMERO
        // ================================================
        //
        // A operadora pode alterar o texto.
        //
        // Exemplos possíveis:
        //
        // - Digita o numero do Recipiente
        // - Digite o numero do Recipiente
        // - Digita o numero
        // - Digite o numero
        // - Numero do recipiente
        //
        // Aceitamos qualquer tela que esteja claramente
        // a pedir o destinatário.
        //
        // Mas não respondemos antes de encontrar a tela
        // do número.
        //
        // ================================================

        val estaNaTelaNumero =
            textoNormalizado.contains("digita o numero do recipiente") ||
                    textoNormalizado.contains("digite o numero do recipiente") ||
                    textoNormalizado.contains("digita o numero") ||
                    textoNormalizado.contains("digite o numero") ||
                    textoNormalizado.contains("numero do recipiente") ||
                    textoNormalizado.contains("numero que recebera") ||
                    textoNormalizado.contains("destinatario") ||
                    textoNormalizado.contains("numero destinatario") ||
                    textoNormalizado.contains("numero que vai receber") ||
                    textoNormalizado.contains("numero que ira receber") ||
                    textoNormalizado.contains("numero a receber")

        if (!estaNaTelaNumero) {

            Logger.info(
                "AGUARDANDO TELA DO NÚMERO"
            )

            return
        }

        Logger.sucesso(
            "CAMPO DE NUMERO DETECTADO"
        )

        Logger.info(
            "NÚMERO DESTINO NORMALIZADO: $numeroNormalizado"
        )

        // The 9-digit local form is sent, not the number as stored in USSDManager.
        responder(
            numeroNormalizado
        )
    }

    // ================================================
    // NUMERO
    // ================================================

    private fun processarNumero(
        textoTela: String
    ) {

        Logger.info("ETAPA NUMERO")

        val textoNormalizado =
            normalizar(textoTela)

        // After the number is sent, the dialog can still show the number prompt. Waiting here
        // keeps "1" from being typed into the number field.
        val aindaNaTelaNumero =
            textoNormalizado.contains(
                "numero do recipiente"
            ) ||
                    textoNormalizado.contains(
                        "numero que recebera"
                    ) ||
                    textoNormalizado.contains(
                        "digita o numero"
                    ) ||
                    textoNormalizado.contains(
                        "digite o numero"
                    )

        if (aindaNaTelaNumero) {

            Logger.info(
                "AINDA NA TELA DO NÚMERO"
            )

            return
        }

        // Any of these phrases counts as the confirmation screen. The answer "1" is what
        // confirmarRespostaEnviada later recognizes as the confirmation when sent in this stage.
        val confirmacaoDetectada =
            textoNormalizado.contains("confirmar") ||
                    textoNormalizado.contains("confirma") ||
                    textoNormalizado.contains("pretende enviar") ||
                    textoNormalizado.contains("pretende transferir") ||
                    textoNormalizado.contains("deseja enviar") ||
                    textoNormalizado.contains("deseja transferir") ||
                    textoNormalizado.contains("vai enviar") ||
                    textoNormalizado.contains("vai transferir") ||
                    textoNormalizado.contains("enviar megas") ||
                    textoNormalizado.contains("transferir megas") ||
                    textoNormalizado.contains("confirmacao")

        if (!confirmacaoDetectada) {

            Logger.info(
                "AGUARDANDO TELA DE CONFIRMAÇÃO"
            )

            return
        }

        Logger.sucesso(
            "TELA DE CONFIRMAÇÃO DETECTADA"
        )

        // The confirmation is answered with the fixed digit "1", not a configured option.
        responder("1")
    }

    // ================================================
    // CONFIRMACAO
    // ================================================

    private fun processarConfirmacao(
        textoTela: String
    ) {

        Logger.info("ETAPA CONFIRMACAO")

        // Reaching here with the confirmation sent and no query started means the screen matched
        // neither an error nor a success rule. The outcome is flagged unknown and nothing is
        // answered.
        if (
            confirmacaoEnviada &&
            !aguardandoConsultaSaldo &&
            !consultaSaldoSolicitada
        ) {

            resultadoDesconhecido =
                true

            Logger.aviso(
                "RESULTADO FINAL DESCONHECIDO"
            )

            Logger.aviso(
                "NÃO FOI ENCONTRADO SUCESSO"
            )

            Logger.aviso(
                "CONSULTA DE SALDO NECESSÁRIA: $CODIGO_CONSULTA_SALDO"
            )
        }
    }

    // ================================================
    // CONTROLE OBRIGATÓRIO *100# APÓS TRANSFERÊNCIA
    // ================================================

    @Synchronized
    fun precisaConsultarSaldo(): Boolean {

        return false
    }

    @Synchronized
    fun iniciarConsultaSaldo(): Boolean {

        // Starts one *100# attempt. It refuses while a query is already waiting or once the limit
        // is reached. Otherwise it counts the attempt, sets the three query flags and drops any
        // queued answer, so nothing from the transfer is typed into the query. Returns true only
        // when a new attempt was started.
        if (aguardandoConsultaSaldo) {

            Logger.info(
                "CONSULTA $CODIGO_CONSULTA_SALDO JÁ ESTÁ EM ANDAMENTO"
            )

            return false
        }

        if (
            tentativasConsultaSaldo >=
            MAX_TENTATIVAS_CONSULTA_SALDO
        ) {

            Logger.erro(
                "LIMITE DE CONSULTAS $CODIGO_CONSULTA_SALDO ATINGIDO"
            )

            Logger.erro(
                "TENTATIVAS: $tentativasConsultaSaldo/${MAX_TENTATIVAS_CONSULTA_SALDO}"
            )

            return false
        }

        tentativasConsultaSaldo++

        sessaoUSSDBloqueadaPorSaldo =
            true

        consultaSaldoSolicitada =
            true

        aguardandoConsultaSaldo =
            true

        respostaPendente =
            null

        Logger.aviso(
            "================================================="
        )

        Logger.aviso(
            "CONSULTA DE SALDO $CODIGO_CONSULTA_SALDO"
        )

        Logger.aviso(
            "TENTATIVA: $tentativasConsultaSaldo/${MAX_TENTATIVAS_CONSULTA_SALDO}"
        )

        Logger.aviso(
            "MESMO SIM DA TRANSFERÊNCIA"
        )

        Logger.aviso(
            "================================================="
        )

        return true
    }

    /**
     * Marca falha da consulta *100#.
     *
     * Devolve true enquanto ainda houver tentativas disponíveis.
     * Ao atingir o limite, marca o resultado como desconhecido e devolve false.
     */
    @Synchronized
    fun consultaSaldoFalhou(): Boolean {

        // Attempts are counted in iniciarConsultaSaldo, not here. After the first failure the
        // count is 1 of 3 and true comes back; after the third it is 3 and false comes back.
        // sessaoUSSDBloqueadaPorSaldo is left set in both cases.
        aguardandoConsultaSaldo =
            false

        consultaSaldoSolicitada =
            false

        respostaPendente =
            null

        if (
            tentativasConsultaSaldo <
            MAX_TENTATIVAS_CONSULTA_SALDO
        ) {

            Logger.aviso(
                "CONSULTA $CODIGO_CONSULTA_SALDO FALHOU"
            )

            Logger.aviso(
                "TENTATIVA ATUAL: $tentativasConsultaSaldo/${MAX_TENTATIVAS_CONSULTA_SALDO}"
            )

            Logger.aviso(
                "UMA NOVA CONSULTA SERÁ REALIZADA"
            )

            return true
        }

        Logger.erro(
            "CONSULTA $CODIGO_CONSULTA_SALDO FALHOU"
        )

        Logger.erro(
            "LIMITE DE $MAX_TENTATIVAS_CONSULTA_SALDO CONSULTAS ATINGIDO"
        )

        Logger.erro(
            "SALDO NÃO PÔDE SER CONFIRMADO"
        )

        resultadoDesconhecido =
            true

        return false
    }

    fun obterCodigoConsultaSaldo(): String {

        return CODIGO_CONSULTA_SALDO
    }

    @Synchronized
    fun obterTentativasConsultaSaldo(): Int {

        return tentativasConsultaSaldo
    }

    @Synchronized
    fun obterMaxTentativasConsultaSaldo(): Int {

        return MAX_TENTATIVAS_CONSULTA_SALDO
    }

    @Synchronized
    fun estaAguardandoConsultaSaldo(): Boolean {

        return aguardandoConsultaSaldo
    }

    @Synchronized
    fun consultaSaldoFoiSolicitada(): Boolean {

        return consultaSaldoSolicitada
    }

    @Synchronized
    fun sessaoUSSDEstaBloqueada(): Boolean {

        return sessaoUSSDBloqueadaPorSaldo
    }

    @Synchronized
    fun podeIniciarNovoUSSD(): Boolean {

        // True only when no query is waiting or requested and the session was released after the
        // last query.
        return !sessaoUSSDBloqueadaPorSaldo &&
                !aguardandoConsultaSaldo &&
                !consultaSaldoSolicitada
    }

    /**
     * Liberta a sessão USSD bloqueada pela consulta *100#
     * depois de o cancelamento/fecho do *100#.
     */
    @Synchronized
    fun liberarSessaoUSSDAposCancelar() {

        // Only the blocked flag is cleared; the attempt count and the other query flags keep their
        // values.
        sessaoUSSDBloqueadaPorSaldo =
            false

        Logger.info(
            "SESSÃO USSD LIBERADA APÓS CANCELAR DO $CODIGO_CONSULTA_SALDO"
        )
    }

    @Synchronized
    fun confirmacaoFoiEnviada(): Boolean {

        return confirmacaoEnviada
    }

    // ================================================
    // CONTROLE DE SALDO
    // ================================================

    @Synchronized
    private fun guardarSaldoAntes(
        saldo: Int
    ) {

        // Negative values are ignored and only the first value is kept, so later balance screens
        // in the same transfer cannot move the starting point; limparProcessamento makes room for
        // a new one.
        if (saldo < 0) {
            return
        }

        if (saldoAntesTransferencia == null) {

            saldoAntesTransferencia =
                saldo

            Logger.sucesso(
                "SALDO ANTES DA TRANSFERÊNCIA: $saldo MB"
            )
        }
    }

    @Synchronized
    fun obterSaldoAntes():
            Int? {

        // Null until a balance was seen while the TRANSFERIR stage was active in the current
        // transfer.
        return saldoAntesTransferencia
    }

    @Synchronized
    private fun processarSaldoDepois(
        saldo: Int
    ) {

        // The waiting flags are cleared before validation, so later screens go through the normal
        // path again whatever the validation decides.
        saldoDepoisTransferencia =
            saldo

        aguardandoConsultaSaldo =
            false

        consultaSaldoSolicitada =
            false

        Logger.sucesso(
            "SALDO DEPOIS DA TRANSFERÊNCIA: $saldo MB"
        )

        validarTransferenciaPeloSaldo()
    }

    @Synchronized
    fun obterSaldoDepois():
            Int? {

        // Null until a *100# reply yielded a balance.
        return saldoDepoisTransferencia
    }

    @Synchronized
    private fun validarTransferenciaPeloSaldo() {

        val saldoAntes =
            saldoAntesTransferencia

        val saldoDepois =
            saldoDepoisTransferencia

        val pedido =
            USSDManager.obterQuantidadeMB()

        // Any missing input, whether the starting balance, the ending balance or a positive
        // request, leaves the outcome unknown and does not report success or failure to
        // USSDManager.
        if (saldoAntes == null) {

            Logger.erro(
                "SALDO ANTES NÃO ENCONTRADO"
            )

            Logger.erro(
                "TRANSFERÊNCIA NÃO PODE SER CONFIRMADA PELO SALDO"
            )

            resultadoDesconhecido =
                true

            return
        }

        if (saldoDepois == null) {

            Logger.erro(
                "SALDO DEPOIS NÃO ENCONTRADO"
            )

            resultadoDesconhecido =
                true

            return
        }

        if (pedido <= 0L) {

            Logger.erro(
                "QUANTIDADE DO PEDIDO INVÁLIDA"
            )

            resultadoDesconhecido =
                true

            return
        }

        // Example: 1500 MB before and 1000 MB after for a 500 MB request gives saida 500, inside
        // 500 to 510, so success. 985 MB after gives 515, above 510. 1200 MB after gives 300,
        // below 500. Both of those stay unknown.
        val saida =
            saldoAntes - saldoDepois

        val minimoAceitavel =
            pedido

        val maximoAceitavel =
            pedido + TOLERANCIA_MB

        Logger.info(
            "SALDO ANTES: $saldoAntes MB"
        )

        Logger.info(
            "SALDO DEPOIS: $saldoDepois MB"
        )

        Logger.info(
            "QUANTIDADE PEDIDA: $pedido MB"
        )

        Logger.info(
            "DIFERENÇA DE SALDO: $saida MB"
        )

        Logger.info(
            "MÍNIMO ACEITÁVEL: $minimoAceitavel MB"
        )

        Logger.info(
            "MÁXIMO ACEITÁVEL: $maximoAceitavel MB"
        )

        // The lower bound is tested first, so the second branch only sees drops of at least the
        // request. Only that branch reports success to USSDManager; the other two only set
        // resultadoDesconhecido.
        when {

            // ------------------------------------------------
            // MENOS SAÍDA DO QUE O PEDIDO
            // ------------------------------------------------

            saida < minimoAceitavel -> {

                Logger.erro(
                    "TRANSFERÊNCIA NÃO CONFIRMADA"
                )

                Logger.erro(
                    "SAIU MENOS MB DO QUE O PEDIDO"
                )

                Logger.erro(
                    "PEDIDO: $pedido MB | SAÍDA: $saida MB"
                )

                Logger.erro(
                    "SALDO DEPOIS REAL: $saldoDepois MB"
                )

                resultadoDesconhecido =
                    true

                return
            }

            // ------------------------------------------------
            // DENTRO DA TOLERÂNCIA
            // ------------------------------------------------

            saida <= maximoAceitavel -> {

                val tolerancia =
                    saida - pedido

                Logger.sucesso(
                    "TRANSFERÊNCIA CONFIRMADA PELO SALDO"
                )

                Logger.sucesso(
                    "PEDIDO: $pedido MB"
                )

                Logger.sucesso(
                    "SAÍDA DETECTADA: $saida MB"
                )

                Logger.sucesso(
                    "TOLERÂNCIA UTILIZADA: $tolerancia MB"
                )

                Logger.sucesso(
                    "MB RESTANTES REAIS: $saldoDepois MB"
                )

                resultadoDesconhecido =
                    false

                aguardandoConsultaSaldo =
                    false

                consultaSaldoSolicitada =
                    false

                USSDManager.sucesso()

                return
            }

            // ------------------------------------------------
            // SAÍDA ACIMA DA TOLERÂNCIA
            // ------------------------------------------------

            else -> {

                Logger.erro(
                    "TRANSFERÊNCIA NÃO CONFIRMADA"
                )

                Logger.erro(
                    "SAÍDA DE MB ACIMA DA TOLERÂNCIA"
                )

                Logger.erro(
                    "PEDIDO: $pedido MB | SAÍDA: $saida MB"
                )

                Logger.erro(
                    "MÁXIMO ACEITÁVEL: $maximoAceitavel MB"
                )

                resultadoDesconhecido =
                    true

                return
            }
        }
    }

    @Synchronized
    fun extrairSaldoMB(
        texto: String
    ): Int? {

        // Blank text gives null without logging.
        if (texto.isBlank()) {
            return null
        }

        // Lowercasing and accent removal let one pattern match "Internet: 1.024 MB" and
        // "INTERNET:1024mb" alike.
        val textoNormalizado =
            normalizar(texto)

        // Formato MZ:
        // Voz: X
        // Internet: X MB
        // SMS: X
        val regexInternet =
            Regex("""internet\s*:\s*([\d.,]+)\s*mb""")

        // Patterns run from most to least specific and the first that converts wins. A match whose
        // number cannot be converted falls through to the next pattern instead of returning.
        val matchInternet =
            regexInternet.find(textoNormalizado)

        if (matchInternet != null) {

            val valor =
                converterNumeroMB(
                    valorTexto =
                        matchInternet.groupValues[1]
                )

            if (valor != null) {

                Logger.sucesso(
                    "SALDO INTERNET EXTRAÍDO: $valor MB"
                )

                return valor
            }
        }

        // Fallback para outros formatos usados pelas operadoras MZ.
        val regexSaldoDados =
            Regex("""saldo\s+de\s+dados\s*[:\-]?\s*([\d.,]+)\s*mb""")

        // Accepts forms such as "saldo de dados: 500 mb" and "saldo de dados - 500mb".
        val matchSaldoDados =
            regexSaldoDados.find(textoNormalizado)

        if (matchSaldoDados != null) {

            val valor =
                converterNumeroMB(
                    valorTexto =
                        matchSaldoDados.groupValues[1]
                )

            if (valor != null) {

                Logger.sucesso(
                    "SALDO DE DADOS EXTRAÍDO: $valor MB"
                )

                return valor
            }
        }

        val regexSaldo =
            Regex("""saldo\s*[:\-]?\s*([\d.,]+)\s*mb""")

        // Generic form such as "saldo: 250 mb"; it does not match "saldo de dados", which is why
        // that form has its own pattern above.
        val matchSaldo =
            regexSaldo.find(textoNormalizado)

        if (matchSaldo != null) {

            val valor =
                converterNumeroMB(
                    valorTexto =
                        matchSaldo.groupValues[1]
                )

            if (valor != null) {

                Logger.sucesso(
                    "SALDO EXTRAÍDO: $valor MB"
                )

                return valor
            }
        }

        Logger.aviso(
            "SALDO DE INTERNET NÃO ENCONTRADO NA TELA"
        )

        return null
    }

    /**
     * A last separator with one or two digits after it starts the decimals, which are dropped, so
     * "12,5" becomes 12. Every other separator is dropped, so "1.024" becomes 1024.
     */
    private fun converterNumeroMB(
        valorTexto: String
    ): Int? {

        // Example: "2.048,75" loses ",75" and then the dot, giving 2048, and "1,5" gives 1.
        val limpo =
            valorTexto
                .trim()
                .replace(Regex("""[.,]\d{1,2}$"""), "")
                .replace(",", "")
                .replace(".", "")
                .trim()

        // Text with no number left, or one too large for Int, gives null so extrairSaldoMB can try
        // its next pattern.
        val valor =
            limpo.toIntOrNull()
                ?: return null

        return valor.coerceAtLeast(0)
    }

    fun obterToleranciaSaldoMB(): Int {

        return TOLERANCIA_MB
    }

    @Synchronized
    fun possuiResultadoDesconhecido():
            Boolean {

        return resultadoDesconhecido
    }

    // ================================================
    // RESPOSTA USSD
    // ================================================

    @Synchronized
    fun responder(resposta: String) {

        // Queues an answer without typing anything. Blank answers are dropped, and one equal to
        // the answer already queued is not logged again. The value waits until
        // confirmarRespostaEnviada or a clearing path removes it.
        val respostaLimpa =
            resposta.trim()

        if (respostaLimpa.isBlank()) {
            return
        }

        if (respostaPendente == respostaLimpa) {
            return
        }

        respostaPendente = respostaLimpa

        Logger.info(
            "RESPOSTA USSD PREPARADA: $respostaLimpa"
        )
    }

    @Synchronized
    fun obterRespostaPendente():
            String? {

        return respostaPendente
    }

    @Synchronized
    fun obterRespostaAtual():
            String? {

        // Returns the same field as obterRespostaPendente.
        return respostaPendente
    }

    @Synchronized
    fun possuiRespostaPendente():
            Boolean {

        // responder never stores blank text, so this is true exactly when an answer is queued.
        return !respostaPendente.isNullOrBlank()
    }

    @Synchronized
    fun limparRespostaPendente() {

        // Drops the queued answer without advancing the stage or setting any flag, unlike
        // confirmarRespostaEnviada.
        respostaPendente = null
    }

    @Synchronized
    fun confirmarRespostaEnviada() {

        // The answer is read and cleared first, so an identical answer can be queued again for the
        // next screen.
        val resposta =
            respostaPendente

        respostaPendente = null

        // The stage is checked before proximaEtapa below, so it is the stage in which the answer
        // was sent. A valid 9-digit number sent at QUANTIDADE is the destination.
        if (
            resposta != null &&
            numeroValido(resposta) &&
            USSDManager.obterEtapaAtual() == USSDManager.Etapa.QUANTIDADE
        ) {

            numeroFoiEnviado =
                true

            Logger.sucesso(
                "NÚMERO DO DESTINATÁRIO ENVIADO"
            )

            Logger.info(
                "A PARTIR DE AGORA, ERRO DEVE SER VALIDADO PELO $CODIGO_CONSULTA_SALDO"
            )
        }

        // "1" counts as the confirmation only at NUMERO or CONFIRMACAO; a "1" sent at any other
        // stage leaves confirmacaoEnviada false.
        if (
            resposta == "1" &&
            (
                    USSDManager.obterEtapaAtual() == USSDManager.Etapa.NUMERO ||
                            USSDManager.obterEtapaAtual() == USSDManager.Etapa.CONFIRMACAO
                    )
        ) {

            confirmacaoEnviada =
                true

            Logger.sucesso(
                "CONFIRMAÇÃO 1 ENVIADA"
            )

            Logger.info(
                "TRANSFERÊNCIA ENTROU NA FASE FINAL"
            )

            Logger.info(
                "QUALQUER RESULTADO FINAL SERÁ VALIDADO PELO SALDO"
            )
        }

        Logger.info(
            "RESPOSTA USSD ENVIADA: ${resposta ?: ""}"
        )

        // Runs whether or not an answer was queued, so the stage advances in both cases.
        USSDManager.proximaEtapa()
    }

    // ================================================
    // ERRO INTELIGENTE
    // ================================================

    @Synchronized
    fun verificarErroNaTela(
        textoTela: String
    ): Boolean {

        // Returns whether an error is now pending. Unlike the error branch of processarTela,
        // insufficient balance gets its own handling here.
        if (!inicializado) {
            return false
        }

        if (
            ehInformacaoIntermediaSaldo(
                textoTela = textoTela
            )
        ) {
            Logger.info(
                "MENSAGEM DE SALDO TRATADA COMO INFORMAÇÃO, NÃO COMO FALHA"
            )

            return false
        }

        val textoNormalizado =
            normalizar(textoTela)

        // The markers are matched against normalized text, so "Saldo Insuficiente" and "SALDO
        // INSUFICIENTE" both hit.
        val ehSaldoInsuficiente =
            listOf(
                "saldo insuficiente",
                "mb insuficiente",
                "dados insuficientes",
                "nao tem saldo suficiente",
                "saldo nao suficiente",
                "pacote insuficiente",
                "insufficient balance",
                "insufficient funds",
                "credito insuficiente",
                "fundos insuficientes"
            ).any { marcador ->
                textoNormalizado.contains(marcador)
            }

        val erro =

            if (ehSaldoInsuficiente) {

                // A matching stored rule supplies id, text and repetition count. Without one, the
                // rule is built on the spot with id 0, the trimmed screen text and one repetition.
                // Only the type comes from the configuration.
                val trocarSimConfigurado =
                    ConfigStorage(
                        context = appContext
                    ).obterTrocarSimSaldoInsuficiente()

                val regraExistente =
                    errosStorage.procurar(
                        textoTela = textoTela
                    )

                val erroSaldo =
                    ErroUSSD(
                        id =
                            regraExistente?.id
                                ?: 0L,

                        texto =
                            regraExistente?.texto
                                ?: textoTela.trim(),

                        tipo =
                            if (trocarSimConfigurado) {
                                ErroUSSD.TipoErro.TROCAR_SIM
                            } else {
                                // Com a troca de SIM desativada, o saldo
                                // insuficiente não segue a regra genérica
                                // de falhas e não é repetido.
                                ErroUSSD.TipoErro.NAO_REPETIR
                            },

                        repeticoes =
                            regraExistente?.repeticoes
                                ?: 1
                    )

                Logger.aviso(
                    if (trocarSimConfigurado) {
                        "SALDO INSUFICIENTE: CONFIGURAÇÃO PRÓPRIA ATIVA; TROCAR SIM ANTES DE FINALIZAR"
                    } else {
                        "SALDO INSUFICIENTE: TROCA DESATIVADA; NÃO APLICAR REGRA GENÉRICA DE FALHAS"
                    }
                )

                erroSaldo
            } else {
                errosStorage.procurar(
                    textoTela = textoTela
                )
            }

        if (erro != null) {

            // ----------------------------------------
            // ERRO USSD APÓS CONFIRMAÇÃO
            // ----------------------------------------
            //
            // Regra:
            // - não repetir automaticamente;
            // - não trocar SIM;
            // - marcar resultado como desconhecido.
            //
            // EXCEÇÃO:
            // Se o erro for "Saldo insuficiente", o erro fica
            // pendente para aplicar a ação configurada depois
            // de fechar o USSD.
            //
            // ----------------------------------------

            if (confirmacaoEnviada) {

                // Unlike other errors, insufficient balance after confirmation still becomes a
                // pending error, clears resultadoDesconhecido and returns true.
                if (ehSaldoInsuficiente) {

                    resultadoDesconhecido =
                        false

                    respostaPendente =
                        null

                    erroPendente =
                        true

                    erroAtual =
                        erro

                    textoErroPendente =
                        erro.texto

                    Logger.aviso(
                        "SALDO INSUFICIENTE APÓS CONFIRMAÇÃO: " +
                                "${erro.texto}; APLICAR AÇÃO CONFIGURADA APÓS FECHAR USSD"
                    )

                    return true
                }

                // Any other error after confirmation clears the pending state and returns false,
                // leaving the result unknown.
                resultadoDesconhecido =
                    true

                respostaPendente =
                    null

                erroPendente =
                    false

                erroAtual =
                    null

                textoErroPendente =
                    ""

                Logger.aviso(
                    "ERRO CONFIGURADO APÓS CONFIRMAÇÃO: " +
                            "${erro.texto}"
                )

                Logger.aviso(
                    "RESULTADO MANTIDO COMO DESCONHECIDO; " +
                            "NÃO REPETIR SEM CONFIRMAÇÃO"
                )

                return false
            }

            // Before confirmation, every matched error replaces the pending one, including a built
            // insufficient-balance rule. Unlike processarTela, there is no early return for an
            // identical pending rule.
            erroPendente =
                true

            erroAtual =
                erro

            textoErroPendente =
                erro.texto

            respostaPendente =
                null

            Logger.erro(
                "ERRO USSD DETECTADO: ${erro.texto}"
            )

            return true
        }

        return false
    }

    @Synchronized
    fun precisaConsultarSaldoPorErro(): Boolean {

        return false
    }

    /**
     * Verifica se a janela recebida durante a consulta *100#
     * corresponde a um erro configurado.
     *
     * Apenas regista o erro; não executa nenhuma ação automática.
     */
    @Synchronized
    fun verificarErroDuranteConsultaSaldo(
        textoTela: String
    ): Boolean {

        if (!inicializado) {
            return false
        }

        if (textoTela.isBlank()) {
            return false
        }

        // The match is only logged: no flag changes and the query stays in progress.
        val erro =
            errosStorage.procurar(
                textoTela = textoTela
            )

        if (erro != null) {

            Logger.aviso(
                "ERRO DETECTADO NA CONSULTA $CODIGO_CONSULTA_SALDO: ${erro.texto}"
            )

            return true
        }

        return false
    }

    // ================================================
    // SUCESSO INTELIGENTE
    // ================================================

    @Synchronized
    fun verificarSucessoNaTela(
        textoTela: String
    ): Boolean {

        if (!inicializado) {
            return false
        }

        if (
            ehInformacaoIntermediaSaldo(
                textoTela = textoTela
            )
        ) {
            Logger.info(
                "MENSAGEM DE SALDO TRATADA COMO INFORMAÇÃO, NÃO COMO SUCESSO"
            )

            return false
        }

        // While a *100# query is waiting, success rules are not consulted; only the balance
        // comparison can confirm the transfer then.
        if (aguardandoConsultaSaldo) {
            return false
        }

        val sucesso =
            sucessosStorage.procurar(
                textoTela = textoTela
            )

        if (sucesso != null) {

            Logger.sucesso(
                "SUCESSO USSD DETECTADO: ${sucesso.texto}"
            )

            // Same reset as the success branch of processarTela, followed by true.
            respostaPendente =
                null

            erroPendente =
                false

            erroAtual =
                null

            textoErroPendente =
                ""

            resultadoDesconhecido =
                false

            aguardandoConsultaSaldo =
                false

            consultaSaldoSolicitada =
                false

            USSDManager.sucesso()

            return true
        }

        return false
    }

    @Synchronized
    fun possuiErroPendente():
            Boolean {

        return erroPendente
    }

    @Synchronized
    fun obterErroPendente():
            ErroUSSD? {

        // May return a rule built in verificarErroNaTela with id 0 rather than a stored one.
        return erroAtual
    }

    @Synchronized
    fun obterTextoErroPendente():
            String {

        return textoErroPendente
    }

    @Synchronized
    fun limparErroPendente() {

        // Clears only the pending error; answers, balances and query flags keep their values.
        erroPendente =
            false

        erroAtual =
            null

        textoErroPendente =
            ""
    }

    @Synchronized
    fun limparProcessamento() {

        // Resets every per-transfer field, including confirmacaoEnviada, both balances, the
        // session block and the attempt count. The stage held by USSDManager is not touched here.
        respostaPendente =
            null

        erroPendente =
            false

        erroAtual =
            null

        textoErroPendente =
            ""

        saldoAntesTransferencia =
            null

        saldoDepoisTransferencia =
            null

        resultadoDesconhecido =
            false

        aguardandoConsultaSaldo =
            false

        consultaSaldoSolicitada =
            false

        sessaoUSSDBloqueadaPorSaldo =
            false

        confirmacaoEnviada =
            false

        numeroFoiEnviado =
            false

        tentativasConsultaSaldo =
            0
    }

    // ================================================
    // HELPERS
    // ================================================

    /**
     * Normaliza números moçambicanos para o formato local:
     * mantém só os dígitos e remove o prefixo 258
     * quando o número tem 12 dígitos.
     */
    private fun normalizarNumeroMozambique(numero: String): String {

        // Separators are removed explicitly, and then every remaining non-digit is filtered out.
        val limpo =
            numero
                .replace("+", "")
                .replace(" ", "")
                .replace("-", "")
                .filter { it.isDigit() }

        // Example: "258841234567" has 12 digits and loses the country prefix, while "25884123456",
        // with 11 digits, is returned unchanged.
        return if (
            limpo.startsWith("258") &&
            limpo.length == 12
        ) {
            limpo.substring(3)
        } else {
            limpo
        }
    }

    private fun numeroValido(
        numero: String
    ): Boolean {

        // Normalizes again so raw input can be passed. Only 9-digit numbers starting with 84 or 85
        // are accepted: "841234567" passes and "821234567" does not.
        val numeroNormalizado =
            normalizarNumeroMozambique(numero)

        if (numeroNormalizado.length != 9) {
            return false
        }

        return numeroNormalizado.startsWith("84") ||
                numeroNormalizado.startsWith("85")
    }

    private fun obterTextoCompleto(
        node: AccessibilityNodeInfo?
    ): String {

        // Collects text from this node and then, depth-first, from each child's whole subtree.
        if (node == null) {
            return ""
        }

        val partes =
            mutableListOf<String>()

        adicionarTexto(
            lista = partes,
            texto = node.text?.toString()
        )

        adicionarTexto(
            lista = partes,
            texto = node.contentDescription?.toString()
        )

        adicionarTexto(
            lista = partes,
            texto = node.hintText?.toString()
        )

        // paneTitle exists from API 28 and stateDescription from API 30, hence the version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            adicionarTexto(
                lista = partes,
                texto = node.paneTitle?.toString()
            )
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            adicionarTexto(
                lista = partes,
                texto = node.stateDescription?.toString()
            )
        }

        val total =
            node.childCount

        for (i in 0 until total) {

            val filho =
                node.getChild(i)
                    ?: continue

            val textoFilho =
                obterTextoCompleto(filho)

            if (textoFilho.isNotBlank()) {
                partes.add(textoFilho)
            }

            // Each child obtained from getChild is recycled after its subtree is read; the root
            // passed in is left to the caller.
            filho.recycle()
        }

        // Parts are joined with spaces and whitespace runs are collapsed, so line breaks between
        // menu entries become single spaces.
        return partes
            .joinToString(" ")
            .replace(
                Regex("\\s+"),
                " "
            )
            .trim()
    }

    private fun adicionarTexto(
        lista: MutableList<String>,
        texto: String?
    ) {

        if (
            texto.isNullOrBlank()
        ) {
            return
        }

        lista.add(
            texto.trim()
        )
    }

    private fun normalizar(
        texto: String
    ): String {

        // NFD splits accented letters into a base letter and a combining mark. Removing the marks
        // turns "Número" into "numero", the form in which every marker string here is written.
        return Normalizer
            .normalize(
                texto,
                Normalizer.Form.NFD
            )
            .replace(
                Regex("\\p{InCombiningDiacriticalMarks}+"),
                ""
            )
            .lowercase(
                Locale.getDefault()
            )
            .replace(
                Regex("\\s+"),
                " "
            )
            .trim()
    }

    private fun contemTexto(
        tela: String,
        procurado: String
    ): Boolean {

        if (procurado.isBlank()) {
            return false
        }

        return normalizar(tela)
            .contains(
                normalizar(procurado)
            )
    }

    private fun menuContemOpcao(
        textoTela: String,
        opcao: String
    ): Boolean {

        val tela =
            normalizar(textoTela)

        // Escaping keeps an option containing regex characters literal.
        val opcaoEscapada =
            Regex.escape(opcao)

        // Procura a opção como número isolado:
        // "8. Internet"
        // "8 ) Internet"
        // "8 - Internet"
        // "8:Internet"
        //
        // Evita apanhar 80 ou 89 quando a operadora usa números grandes.
        val regex =
            Regex("""(^|\s|[.\-:)])$opcaoEscapada(?=\s|[.\-:)])""")

        // Example: "1. Saldo 8. Internet" matches option 8, because a space precedes it and a dot
        // follows. "80 Outros" does not match, because a digit follows the 8.
        return regex.containsMatchIn(tela)
    }

    @Synchronized
    private fun ehInformacaoIntermediaSaldo(
        textoTela: String
    ): Boolean {

        // Only TRANSFERIR and NUMERO can produce a screen counted as intermediate balance
        // information.
        val etapaActual =
            USSDManager.obterEtapaAtual()

        if (
            etapaActual != USSDManager.Etapa.TRANSFERIR &&
            etapaActual != USSDManager.Etapa.NUMERO
        ) {
            return false
        }

        val textoNormalizado =
            normalizar(textoTela)

        val temInformacaoSaldo =
            listOf(
                "saldo de dados",
                "saldo dados",
                "saldo de internet",
                "internet:",
                "dados disponiveis"
            ).any { marcador ->
                textoNormalizado.contains(marcador)
            }

        // A marker alone is not enough; a MB value must also be extractable by extrairSaldoMB.
        if (!temInformacaoSaldo || extrairSaldoMB(textoTela) == null) {
            return false
        }

        // A screen with both a balance and a final-result phrase, such as "saldo insuficiente", is
        // left to the error and success rules.
        val temResultadoFinal =
            listOf(
                "saldo insuficiente",
                "dados insuficientes",
                "transferencia realizada",
                "transferencia concluida",
                "transferencia efetuada",
                "enviado com sucesso",
                "enviada com sucesso",
                "operacao concluida",
                "nao foi possivel",
                "falha na transferencia"
            ).any { marcador ->
                textoNormalizado.contains(marcador)
            }

        if (temResultadoFinal) {
            return false
        }

        // Information seen after the number was sent goes to a separate USSDManager record. In
        // TRANSFERIR it is registered as an ordinary operator message.
        if (etapaActual == USSDManager.Etapa.NUMERO) {
            USSDManager.registarInformacaoAposNumero(
                mensagem = textoTela
            )
        } else {
            USSDManager.registarMensagemOperadora(
                mensagem = textoTela
            )
        }

        return true
    }

    private fun appContextInicializado(): Boolean {

        // Checks the lateinit field, so the no-argument inicializar can return early instead of
        // throwing when it runs before the two-argument one.
        return ::appContext.isInitialized
    }
}
