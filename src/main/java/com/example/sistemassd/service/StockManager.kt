/*
 * Tracks a batch of data-package purchases made through USSD menus and decides which menu option
 * to send for each screen text it is given. All of its state lives in one private
 * SharedPreferences file, written with apply(). iniciarProducao stores the quantity, the package
 * size (5 or 7 GB), the price and zeroed counters, and marks the batch active. obterResposta is
 * then fed each screen. It returns the option number to type, or null to wait, and it deactivates
 * the batch on recognised failures. Afterwards registrarSucesso, registrarErro, registrarPendente
 * and cancelar move the counters and the active flag, and the getters derive totals, costs and
 * remaining work from those stored values.
 */
package com.example.sistemassd.service

import android.content.Context
import com.example.sistemassd.utils.Logger
import java.text.Normalizer
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

object StockManager {

    /**
     * Every key below lives in this single file, so resetar wipes the batch and the settings
     * (voice mode, package size) together.
     */
    private const val PREFS = "stock_manager"

    /**
     * Gates the whole flow: obterResposta returns null at once while this is false, and
     * iniciarProducao refuses to start while it is true.
     */
    private const val KEY_ATIVO = "ativo"
    private const val KEY_QUANTIDADE = "quantidade"
    /**
     * Number of productions confirmed by registrarSucesso; it is compared against KEY_QUANTIDADE
     * to decide when the batch ends.
     */
    private const val KEY_CONCLUIDAS = "concluidas"
    private const val KEY_ERROS = "erros"
    /**
     * Pending count, reset to 0 per batch; registrarPendente increments it and stops the batch
     * without touching KEY_CONCLUIDAS.
     */
    private const val KEY_PENDENTES = "pendentes"

    /**
     * Holds a status string: "EM_EXECUCAO", "PROXIMA", "FINALIZADO", "ERRO", "PENDENTE",
     * "CANCELADO", or an "ATIVAÇÃO FALHOU: ..." message written by obterResposta.
     */
    private const val KEY_RESULTADO = "resultado"
    /**
     * One-based index of the production in progress: 1 at start, then concluded + 1 after each
     * success, and the quantity once the batch finishes.
     */
    private const val KEY_ATUAL = "atual"

    /**
     * registrarResposta stores the normalized screen here and the answer sent under
     * KEY_ULTIMA_RESPOSTA, and compares against both to skip rewriting the same pair.
     */
    private const val KEY_ULTIMA_TELA = "ultima_tela"
    private const val KEY_ULTIMA_RESPOSTA = "ultima_resposta"
    /**
     * Stored as a Float; 0 means no balance has been read yet, and registrarSucesso leaves a 0
     * untouched instead of subtracting from it.
     */
    private const val KEY_SALDO = "saldo"
    private const val KEY_GB_POR_PRODUCAO = "gb_por_producao"
    /**
     * Starts as the table price for the chosen size and is overwritten by the price parsed from
     * the USSD offer line.
     */
    private const val KEY_PRECO_POR_PRODUCAO = "preco_por_producao"
    private const val KEY_MODO_VOZ_STOCK = "modo_voz_stock"


    /**
     * Only these three values are stored; definirModoVoz maps any other string to MODO_VOZ_CADA.
     */
    const val MODO_VOZ_CADA = "cada"
    const val MODO_VOZ_FINAL = "final"
    const val MODO_VOZ_DESATIVADA = "desativada"

    const val GB_POR_PRODUCAO = 7
    /**
     * 7 * 1024 = 7168 MB, the figure eSucessoProducao looks for by default.
     */
    const val MB_POR_PRODUCAO = GB_POR_PRODUCAO * 1024

    // Preço local usado como fallback quando a resposta USSD não traz o preço do pacote.
    const val PRECO_PRODUCAO_MT = 150.0
    /**
     * Picked by precoPorPacote for 5 GB packages; every other size uses PRECO_PRODUCAO_MT.
     */
    const val PRECO_STOCK_5GB_MT = 120.0

    fun obterModoVoz(context: Context): String {
        // Defaults to "cada" when the key is absent; the elvis operator also covers a stored null.
        return prefs(context).getString(KEY_MODO_VOZ_STOCK, MODO_VOZ_CADA) ?: MODO_VOZ_CADA
    }

    fun definirModoVoz(
        context: Context,
        modo: String
    ) {
        // Matching is exact and case-sensitive, so "FINAL" or " final" are stored as "cada".
        val modoValido = when (modo) {
            MODO_VOZ_CADA -> modo
            MODO_VOZ_FINAL -> modo
            MODO_VOZ_DESATIVADA -> modo
            else -> MODO_VOZ_CADA
        }

        prefs(context)
            .edit()
            .putString(
                KEY_MODO_VOZ_STOCK,
                modoValido
            )
            .apply()

        Logger.info("STOCK: MODO DE VOZ = $modoValido")
    }


    /**
     * Table price used until a menu price is read, e.g. 5 -> 120.0 and 7 -> 150.0.
     */
    private fun precoPorPacote(gb: Int): Double {
        return when (gb) {
            5 -> PRECO_STOCK_5GB_MT
            else -> PRECO_PRODUCAO_MT
        }
    }

    /**
     * Uses the application context, so any Context passed in reaches the same preferences file.
     */
    private fun prefs(context: Context) = context.applicationContext.getSharedPreferences(
        PREFS,
        Context.MODE_PRIVATE
    )

    /**
     * Remove acentos, passa para minúsculas e junta espaços e quebras de linha repetidos.
     */
    private fun normalizar(texto: String): String {
        // NFD splits accented letters into a base letter plus combining marks, which \p{M} then
        // strips, e.g. "Opção  Inválida\n" becomes "opcao invalida".
        return Normalizer.normalize(texto, Normalizer.Form.NFD)
            .replace(Regex("\\p{M}+"), "")
            .lowercase()
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    private fun contem(
        texto: String,
        procurado: String
    ): Boolean {
        // Both sides are normalized, so the searched phrase can be written with or without accents
        // or capitals.
        return normalizar(texto).contains(
            normalizar(procurado)
        )
    }

    /**
     * Detecta SOMENTE a confirmação final da produção.
     */
    fun eSucessoProducao(
        textoTela: String,
        gb: Int = GB_POR_PRODUCAO
    ): Boolean {
        // A blank screen is rejected before any matching or logging.
        if (textoTela.isBlank()) return false

        val tela = normalizar(textoTela)
        val mbEsperado = gb * 1024

        // Because && binds tighter than ||, this is "recebeste 7168mb" OR (a standalone "7168 mb"
        // AND "recebeste" or "sucesso" somewhere), e.g. "Sucesso: 7168 MB" matches.
        val sucessoPorMb = tela.contains("recebeste ${mbEsperado}mb") ||
                Regex("\\b${mbEsperado}\\s*mb\\b").containsMatchIn(tela) &&
                (tela.contains("recebeste") || tela.contains("sucesso"))

        // Matches only with no space between number and unit, e.g. "recebeste 7gb", since the
        // screen text has already been normalized.
        val sucessoPorGb = tela.contains("recebeste ${gb}gb")

        val sucesso = sucessoPorMb || sucessoPorGb

        if (sucesso) {
            Logger.sucesso("STOCK: CONFIRMAÇÃO DE PRODUÇÃO ENCONTRADA")
            Logger.sucesso("STOCK: ${gb}GB / ${mbEsperado}MB RECEBIDOS")
        }

        return sucesso
    }

    /**
     * The size defaults to the stored package choice, so a caller that only passes a quantity
     * reuses the size set by definirPacote.
     */
    fun iniciarProducao(
        context: Context,
        quantidade: Int,
        gb: Int = obterGBPorProducao(context)
    ): Boolean {
        // Every check runs before any write, so a rejected call leaves the stored batch exactly as
        // it was.
        if (quantidade <= 0) {
            Logger.erro("STOCK: quantidade inválida = $quantidade")
            return false
        }

        if (estaAtivo(context)) {
            Logger.aviso("STOCK: já existe uma produção ativa")
            return false
        }

        // Only 5 and 7 GB are accepted, matching the two sizes obterGBPorProducao can return.
        if (gb != 5 && gb != 7) {
            Logger.erro("STOCK: tamanho de pacote inválido = ${gb}GB")
            return false
        }

        val precoInicial = precoPorPacote(gb)

        // Starts a fresh batch: counters go to 0, atual to 1, and the duplicate markers are
        // cleared. The balance is also set back to 0, so obterResposta must read a new one before
        // it can buy.
        prefs(context)
            .edit()
            .putInt(KEY_GB_POR_PRODUCAO, gb)
            .putFloat(KEY_PRECO_POR_PRODUCAO, precoInicial.toFloat())
            .putBoolean(KEY_ATIVO, true)
            .putInt(KEY_QUANTIDADE, quantidade)
            .putInt(KEY_CONCLUIDAS, 0)
            .putInt(KEY_ERROS, 0)
            .putInt(KEY_PENDENTES, 0)
            .putInt(KEY_ATUAL, 1)
            .putString(KEY_ULTIMA_TELA, "")
            .putString(KEY_ULTIMA_RESPOSTA, "")
            .putFloat(KEY_SALDO, 0f)
            .putString(KEY_RESULTADO, "EM_EXECUCAO")
            .apply()
        // Called only after the new state has been queued with apply().
        StockUSSDAccessibilityService.esquecerTela()

        Logger.info("=================================================")
        Logger.info("STOCK: PRODUÇÃO INICIADA")
        Logger.info("STOCK: QUANTIDADE SOLICITADA = $quantidade")
        Logger.info("STOCK: PACOTE SELECIONADO = ${gb}GB")
        // Example: 3 productions of 7 GB log 21 GB, 21504 MB and a cost of 450.00 MT.
        Logger.info("STOCK: TOTAL GB = ${quantidade * gb} GB")
        Logger.info("STOCK: TOTAL MB = ${quantidade * gb * 1024} MB")
        Logger.info("STOCK: CUSTO TOTAL = ${if (precoInicial > 0) String.format(Locale.US, "%.2f MT", quantidade * precoInicial) else "preço será lido do menu USSD"}")
        Logger.info("STOCK: PRODUÇÃO ATUAL = 1/$quantidade")
        Logger.info("=================================================")

        return true
    }

    fun definirPacote(context: Context, gb: Int) {
        // Other sizes are ignored silently. There is no active-batch check, so a change here also
        // alters the size and price getters for a batch already running.
        if (gb != 5 && gb != 7) return
        prefs(context).edit()
            .putInt(KEY_GB_POR_PRODUCAO, gb)
            .putFloat(KEY_PRECO_POR_PRODUCAO, precoPorPacote(gb).toFloat())
            .apply()
    }

    fun obterGBPorProducao(context: Context): Int {
        val gb = prefs(context).getInt(KEY_GB_POR_PRODUCAO, GB_POR_PRODUCAO)
        // Any stored value other than 5 reads as 7, so callers only ever see the two supported
        // sizes.
        return if (gb == 5) 5 else GB_POR_PRODUCAO
    }

    fun obterMBPorProducao(context: Context): Int {
        return obterGBPorProducao(context) * 1024
    }

    fun obterPrecoProducao(context: Context): Double {
        val gb = obterGBPorProducao(context)
        // Falls back to the table price when nothing is stored, and also when the stored value is
        // zero or negative.
        val preco = prefs(context).getFloat(KEY_PRECO_POR_PRODUCAO, precoPorPacote(gb).toFloat()).toDouble()
        return if (preco > 0.0) preco else precoPorPacote(gb)
    }

    /**
     * Replaces the table price with the one read from the offer, so later cost getters and
     * registrarSucesso use the menu's value.
     */
    private fun guardarPrecoProducao(context: Context, preco: Double) {
        prefs(context).edit().putFloat(KEY_PRECO_POR_PRODUCAO, preco.toFloat()).apply()
        Logger.info("STOCK: PREÇO DO PACOTE = ${String.format(Locale.US, "%.2f MT", preco)}")
    }

    fun estaAtivo(context: Context): Boolean {
        return prefs(context).getBoolean(
            KEY_ATIVO,
            false
        )
    }

    fun obterQuantidade(context: Context): Int {
        return prefs(context).getInt(
            KEY_QUANTIDADE,
            0
        )
    }

    fun obterConcluidas(context: Context): Int {
        return prefs(context).getInt(
            KEY_CONCLUIDAS,
            0
        )
    }

    fun obterErros(context: Context): Int {
        return prefs(context).getInt(
            KEY_ERROS,
            0
        )
    }

    fun obterPendentes(context: Context): Int {
        return prefs(context).getInt(
            KEY_PENDENTES,
            0
        )
    }

    fun obterAtual(context: Context): Int {
        return prefs(context).getInt(
            KEY_ATUAL,
            0
        )
    }

    fun obterSaldoCredito(context: Context): Double {
        // Returns 0.0 when no balance has ever been read.
        return prefs(context).getFloat(KEY_SALDO, 0f).toDouble()
    }

    fun obterResultado(context: Context): String {
        return prefs(context).getString(
            KEY_RESULTADO,
            ""
        ) ?: ""
    }

    // ============================================================
    // ALIASES
    // Apenas nomes alternativos para os mesmos valores.
    // ============================================================

    fun obterProducoesConcluidas(context: Context): Int {
        return obterConcluidas(context)
    }

    fun obterQuantidadeSolicitada(context: Context): Int {
        return obterQuantidade(context)
    }

    fun obterResultadoAtual(context: Context): String {
        return obterResultado(context)
    }

    fun obterTotalProducoes(context: Context): Int {
        return obterQuantidade(context)
    }

    fun obterProducoesRestantes(context: Context): Int {
        return obterRestantes(context)
    }

    /**
     * Counts only completed productions, e.g. "2 / 5"; errors and pending are not included.
     */
    fun obterProgresso(context: Context): String {
        val total = obterQuantidade(context)
        val concluidas = obterConcluidas(context)

        return "$concluidas / $total"
    }

    fun obterTotalGB(context: Context): Int {
        // Uses the size stored now, e.g. 4 productions of 5 GB give 20.
        return obterQuantidade(context) * obterGBPorProducao(context)
    }

    fun obterTotalMB(context: Context): Int {
        return obterQuantidade(context) * obterMBPorProducao(context)
    }

    fun obterCustoTotal(context: Context): Double {
        // Uses the current price, which may already be the menu price rather than the table price.
        return obterQuantidade(context) * obterPrecoProducao(context)
    }

    private fun guardarSaldo(
        context: Context,
        saldo: Double
    ) {
        // Saved as a Float, so the stored balance keeps only about seven significant digits.
        prefs(context)
            .edit()
            .putFloat(
                KEY_SALDO,
                saldo.toFloat()
            )
            .apply()

        Logger.info("STOCK: SALDO DETECTADO = ${String.format(Locale.US, "%.2f MT", saldo)}")
    }

    /**
     * Converte valores como:
     * 120
     * 120,00
     * 120.00
     * 1 200,50
     * 1,200.50
     */
    private fun converterValorMonetario(valorOriginal: String): Double? {
        // Only ordinary spaces are removed, so "1 200,50" becomes "1200,50" before the separators
        // are examined.
        var valor = valorOriginal.trim().replace(" ", "")

        if (valor.isBlank()) return null

        val ultimaVirgula = valor.lastIndexOf(',')
        val ultimoPonto = valor.lastIndexOf('.')

        // With both separators present, the last one is the decimal mark: "1.200,50" -> "1200.50"
        // and "1,200.50" -> "1200.50".
        if (ultimaVirgula >= 0 && ultimoPonto >= 0) {
            valor = if (ultimaVirgula > ultimoPonto) {
                valor.replace(".", "").replace(",", ".")
            } else {
                valor.replace(",", "")
            }

            return valor.toDoubleOrNull()
        }

        if (ultimaVirgula >= 0) {
            val casasDecimais = valor.substring(ultimaVirgula + 1)

            // A lone comma is decimal only with one or two digits after it: "120,00" becomes
            // 120.0 and "120,5" 120.5, but "1,200" becomes 1200.0.
            valor = if (casasDecimais.length in 1..2) {
                valor.replace(",", ".")
            } else {
                valor.replace(",", "")
            }

            return valor.toDoubleOrNull()
        }

        // A lone dot is kept as decimal only with one or two digits after it: "120.00" stays,
        // "1.200" becomes "1200".
        if (ultimoPonto >= 0) {
            val casasDecimais = valor.substring(ultimoPonto + 1)

            if (casasDecimais.length !in 1..2) {
                valor = valor.replace(".", "")
            }

            return valor.toDoubleOrNull()
        }

        // No separator at all: plain digits parse directly, and anything non-numeric gives null.
        return valor.toDoubleOrNull()
    }

    /**
     * Tries a strict "saldo crédito: <n> mt" pattern before a looser one. Both run on the raw
     * text, hence the [eé] class; if the strict match fails to convert, the looser pattern is
     * tried next.
     */
    private fun extrairSaldoCredito(textoTela: String): Double? {
        val regexCredito =
            Regex("""(?im)\bsaldo\s+cr[eé]dito\s*:\s*([0-9][0-9.,]*)\s*mt\b""")

        regexCredito.find(textoTela)?.let { match ->
            converterValorMonetario(
                match.groupValues[1]
            )?.let { valor ->

                Logger.info(
                    "STOCK: SALDO CRÉDITO = ${String.format(Locale.US, "%.2f MT", valor)}"
                )

                return valor
            }
        }

        // Accepts "saldo" or "crédito", an optional "principal" and an optional ":", "=" or "-",
        // e.g. "Saldo principal: 250.50 MT" -> 250.5.
        val regexSaldo = Regex(
            """(?im)\b(?:saldo|cr[eé]dito)\s*(?:principal)?\s*[:=\-]?\s*([0-9][0-9.,]*)\s*mt\b"""
        )

        regexSaldo.find(textoTela)?.let { match ->
            converterValorMonetario(
                match.groupValues[1]
            )?.let { valor ->

                Logger.info(
                    "STOCK: SALDO = ${String.format(Locale.US, "%.2f MT", valor)}"
                )

                return valor
            }
        }

        // Null means no balance was found on this screen; callers then keep the stored value.
        return null
    }

    // Extrai o número da opção "Mais SoPraTi", por exemplo "3) Mais SoPraTi".
    private fun extrairNumeroOpcaoMaisSoPraTi(texto: String): String? {
        // The lookbehind stops "13) Mais SoPraTi" from yielding "3". One or two digits followed by
        // ")" or "." are taken, e.g. "3) Mais SoPraTi" -> "3".
        val padrao = Regex(
            """(?i)(?<!\d)(\d{1,2})\s*[).]\s*mais\s+soprati\b"""
        )

        return padrao.find(texto)?.groupValues?.get(1)
    }


    /**
     * Detecta o menu Mais SoPraTi, tanto pelo texto normalizado quanto
     * por uma opção numerada como "3) Mais SoPraTi".
     */
    private fun eMenuMaisSoPraTi(textoTela: String): Boolean {
        val tela = normalizar(textoTela)

        Logger.info("STOCK DEBUG: verificando MAIS SOPRATI")
        Logger.info("STOCK DEBUG: tela normalizada = [$tela]")

        // Either test is enough, so the words alone count as the menu even with no number;
        // obterResposta then logs an error and sends nothing.
        val encontradoPorTexto = tela.contains("mais soprati")

        val encontradoPorOpcao = Regex(
            """(?im)\b\d{1,2}\s*[\)\.]\s*mais\s+soprati\b"""
        ).containsMatchIn(textoTela)

        val encontrado = encontradoPorTexto || encontradoPorOpcao

        Logger.info("STOCK DEBUG: MAIS SOPRATI encontrado = $encontrado")

        return encontrado
    }

    private fun eMenuSoprati(textoTela: String): Boolean {
        val tela = normalizar(
            textoTela
        )

        // Needs "soprati internet" plus "as melhores" or "as 4 melhores" in the normalized screen;
        // any of these missing means the menu is not recognised.
        return tela.contains(
            "soprati"
        ) &&

                tela.contains(
                    "soprati internet"
                ) &&

                (
                        tela.contains(
                            "as melhores"
                        ) ||

                                tela.contains(
                                    "as 4 melhores"
                                )
                        )
    }

    /**
     * Option number as shown on screen, plus the price read near it, or null if none could be
     * parsed.
     */
    private data class PacoteEncontrado(
        val opcao: String,
        val preco: Double?
    )

    private fun extrairOpcaoPacoteSelecionado(textoTela: String, gb: Int): PacoteEncontrado? {
        /**
         * Blank lines are dropped, so index i - 1 below is the previous non-blank line, not
         * necessarily the previous raw line.
         */
        val linhas = textoTela.lines()
            .map { it.trim().replace(Regex("""\s+"""), " ") }
            .filter { it.isNotBlank() }

        /**
         * The lookbehind keeps "17GB" and "1.7GB" from matching a 7GB request. The line is
         * normalized first, so "7 G" and "7Gb" both match.
         */
        val regexPacote = Regex("""(?i)(?<![\d.,])$gb\s*(?:gb|g)\b""")
        /**
         * A number with a separator at line start, e.g. "2) 7GB 150MT" -> option "2"; ")", ".",
         * ":" and "-" are all accepted.
         */
        val regexOpcaoMarcada = Regex("""^\s*(\d{1,2})\s*[).:\-]\s*(.*)$""")
        /**
         * Matches a line holding only a number, e.g. "2)", for menus that put the number and the
         * description on separate lines.
         */
        val regexOpcaoSoNumero = Regex("""^\s*(\d{1,2})\s*[).:\-]?\s*$""")
        val regexPreco = Regex("""(?i)(\d+(?:[.,]\d{1,2})?)\s*mt\b""")

        for (i in linhas.indices) {
            val linha = linhas[i]
            // The size test runs on the normalized line, so accents and case in the offer text do
            // not matter.
            if (!regexPacote.containsMatchIn(normalizar(linha))) continue

            var opcao: String? = regexOpcaoMarcada.find(linha)?.groupValues?.get(1)
            if (opcao == null && i > 0) {
                opcao = regexOpcaoSoNumero.matchEntire(linhas[i - 1])?.groupValues?.get(1)
            }

            // O número no início da linha só conta como opção se não for o próprio tamanho do pacote.
            if (opcao == null) {
                // Handles numbers with no separator, e.g. "3 Internet 7GB" -> "3"; the line must
                // still mention the requested size after the leading number.
                val compacto = Regex("""^\s*(\d{1,2})\s+.+$gb\s*(?:gb|g)\b.*$""", RegexOption.IGNORE_CASE).matchEntire(linha)
                if (compacto != null && compacto.groupValues[1].toIntOrNull() != gb) {
                    opcao = compacto.groupValues[1]
                }
            }

            if (opcao != null) {
                // The price is searched on the offer line first, then on the joined previous,
                // current and next lines, e.g. "2) 7GB" followed by "150,00MT" gives 150.0.
                val contextoPreco = (max(0, i - 1)..min(linhas.lastIndex, i + 1)).joinToString(" ") { linhas[it] }
                val preco = regexPreco.find(linha)?.groupValues?.getOrNull(1)
                    ?: regexPreco.find(contextoPreco)?.groupValues?.getOrNull(1)
                val precoNumero = preco?.let { converterValorMonetario(it) }

                Logger.sucesso("STOCK: PACOTE ${gb}GB ENCONTRADO; OPÇÃO=$opcao; PREÇO=${precoNumero ?: "não identificado"}")
                // The first offer line with an identifiable option wins; later lines offering the
                // same size are not examined.
                return PacoteEncontrado(opcao = opcao, preco = precoNumero)
            }
        }

        /**
         * Null covers both a screen without the size and a size found with no option number;
         * obterResposta then decides whether to wait or give up.
         */
        Logger.info("STOCK: oferta ${gb}GB não encontrada nesta resposta USSD; aguardar menu completo antes de cancelar")
        return null
    }

    /**
     * Tries several strategies in turn and returns the first number found: line by line, then the
     * whole normalized text, then a 50-character window before the words.
     */
    private fun extrairOpcaoConverterCredito(textoTela: String): String? {
        if (textoTela.isBlank()) return null

        Logger.info("STOCK DEBUG: procurando CONVERTER CRÉDITO")
        Logger.info("STOCK DEBUG: texto recebido = [$textoTela]")

        val textoNormalizado = normalizar(textoTela)
        Logger.info("STOCK DEBUG: texto normalizado = [$textoNormalizado]")

        // Matches "converter credito", "converte credito" or "converte o credito" in normalized
        // text.
        val regexPalavrasConverter =
            Regex(
                """\b(?:converter|converte)\b\s+(?:o\s+)?credito\b""",
                RegexOption.IGNORE_CASE
            )

        val linhas = textoTela.lines()
            .map { it.trim() }
            .filter { it.isNotBlank() }

        for (indice in linhas.indices) {
            val linha = linhas[indice]
            val linhaNormalizada = normalizar(linha)

            if (regexPalavrasConverter.containsMatchIn(linhaNormalizada)) {
                Logger.sucesso("STOCK: TEXTO CONVERTER CRÉDITO ENCONTRADO")
                Logger.info("STOCK DEBUG: linha = [$linha]")

                // The separator is optional, so "4 Converter crédito" also yields "4"; any line
                // starting with digits takes this branch.
                Regex("""^\s*(\d+)\s*[\)\.\-:]?\s*""").find(linha)
                    ?.let { match ->
                        val opcao = match.groupValues[1].trim()
                        Logger.sucesso("STOCK: OPÇÃO CONVERTER = $opcao")
                        return opcao
                    }

                // Catches a number placed just before the words in the middle of a line, e.g.
                // "menu 4) converter credito" -> "4".
                Regex("""\b(\d+)\s*[\)\.\-:]\s*(?:converter|converte)\b""")
                    .find(linhaNormalizada)
                    ?.let { match ->
                        val opcao = match.groupValues[1].trim()
                        Logger.sucesso("STOCK: OPÇÃO CONVERTER = $opcao")
                        return opcao
                    }

                // Numbers printed alone on the line before, or two lines before, are accepted for
                // menus that split the number from its label.
                if (indice > 0) {
                    val linhaAnterior = linhas[indice - 1]

                    Regex("""^\s*(\d+)\s*[\)\.\-:]?\s*$""").find(linhaAnterior)
                        ?.let { match ->
                            val opcao = match.groupValues[1].trim()
                            Logger.sucesso(
                                "STOCK: OPÇÃO CONVERTER ENCONTRADA NA LINHA ANTERIOR = $opcao"
                            )
                            return opcao
                        }
                }

                if (indice > 1) {
                    val linhaAnterior2 = linhas[indice - 2]

                    Regex("""^\s*(\d+)\s*[\)\.\-:]?\s*$""").find(linhaAnterior2)
                        ?.let { match ->
                            val opcao = match.groupValues[1].trim()
                            Logger.sucesso(
                                "STOCK: OPÇÃO CONVERTER ENCONTRADA 2 LINHAS ANTES = $opcao"
                            )
                            return opcao
                        }
                }
            }
        }

        // Normalizing collapses line breaks to spaces, so "4)\nConverter crédito" becomes "4)
        // converter credito" and matches here even though no single line did.
        if (regexPalavrasConverter.containsMatchIn(textoNormalizado)) {
            Logger.sucesso("STOCK: TEXTO CONVERTER CRÉDITO DETECTADO NO TEXTO COMPLETO")

            val regexTextoCompleto = Regex(
                """(?i)\b(\d+)\s*[\)\.\-:]?\s*(?:converter|converte)\s+(?:o\s+)?credito\b"""
            )

            regexTextoCompleto.find(textoNormalizado)
                ?.let { match ->
                    val opcao = match.groupValues[1].trim()
                    Logger.sucesso("STOCK: OPÇÃO CONVERTER ENCONTRADA = $opcao")
                    return opcao
                }
        }

        // Dot-all mode lets the words span any whitespace. The number must end the 50 characters
        // just before them, e.g. "... 5 - converter credito" -> "5".
        val regexGenerica = Regex(
            """(?is)(?:converter|converte)\s+(?:o\s+)?credito"""
        )

        regexGenerica.find(textoNormalizado)
            ?.let { match ->
                val inicio = match.range.first
                val trechoAntes = textoNormalizado.substring(0, inicio).takeLast(50)

                Logger.info("STOCK DEBUG: trecho antes do CONVERTER = [$trechoAntes]")

                Regex("""(\d+)\s*[\)\.\-:]?\s*$""").find(trechoAntes)
                    ?.let { matchNumeros ->
                        val opcao = matchNumeros.groupValues[1].trim()
                        Logger.sucesso("STOCK: OPÇÃO CONVERTER ENCONTRADA PELO TRECHO = $opcao")
                        return opcao
                    }
            }

        // Only logging: it separates "words found but no number" from "no wording at all", and
        // then dumps every line for diagnosis.
        if (regexPalavrasConverter.containsMatchIn(textoNormalizado)) {
            Logger.aviso("STOCK: CONVERTER CRÉDITO FOI ENCONTRADO")
            Logger.aviso("STOCK: MAS NÃO FOI POSSÍVEL IDENTIFICAR O NÚMERO DA OPÇÃO")
        } else {
            Logger.info("STOCK DEBUG: nenhuma variação de CONVERTER CRÉDITO encontrada")
        }

        Logger.info("STOCK DEBUG: linhas analisadas:")
        for ((i, linha) in linhas.withIndex()) {
            Logger.info("STOCK DEBUG: LINHA[$i] = [$linha]")
        }

        return null
    }

    /**
     * Retorna APENAS texto curto, por exemplo: "1", "2" ou "3".
     * Retorna null se não houver nada a fazer.
     */
    fun obterResposta(
        context: Context,
        textoTela: String
    ): String? {
        if (!estaAtivo(context)) {
            Logger.debug("STOCK MANAGER: produção não está ativa")
            return null
        }

        if (textoTela.isBlank()) return null

        Logger.info("========== STOCK MANAGER ==========")
        Logger.info("STOCK MANAGER: analisando tela")
        Logger.info(textoTela)

        // "A executar código USSD" is a progress screen, so returning null waits for the real menu
        // instead of answering it.
        if (contem(
                textoTela,
                "a executar codigo ussd"
            )
        ) {
            Logger.info("STOCK MANAGER: USSD ainda está sendo executado")
            Logger.info("========== FIM STOCK MANAGER ==========")
            return null
        }


        // The order of checks matters: a matching package offer is answered before the Mais
        // SoPraTi, SoPraTi and Converter crédito menus, and failure phrases are checked last.
        val gbSolicitado = obterGBPorProducao(context)
        val pacoteDetectado = extrairOpcaoPacoteSelecionado(textoTela, gbSolicitado)
        if (pacoteDetectado == null) {
            val telaLower = normalizar(textoTela)
            // Keywords are normalized before comparison, so "Saldo:" on screen also matches the
            // "saldo:" entry.
            val menuDeOfertas = listOf("ofertas", "oferta", "stock", "saldo restante", "saldo:", "saldo mt").any { telaLower.contains(normalizar(it)) }
            // Multiline mode makes ^ match each line start, so any line like "1) Oferta" counts as
            // a numbered option.
            val temOpcoesNumeradas = Regex("""(?m)^\s*\d{1,2}\s*[).:\-]\s*\S+""").containsMatchIn(textoTela)
            // A screen with numbered options and offer or balance wording, but no offer of the
            // requested size and no menu to go through below, is treated as final: the cycle is
            // deactivated and the failure announced. Partial responses without numbered options
            // only wait.
            if (menuDeOfertas && temOpcoesNumeradas && !eMenuMaisSoPraTi(textoTela) && !eMenuSoprati(textoTela) &&
                extrairOpcaoConverterCredito(textoTela) == null
            ) {
                val mensagem = "ATIVAÇÃO FALHOU: OFERTA NÃO ENCONTRADA (${gbSolicitado} GB)"
                Logger.erro("STOCK MANAGER: $mensagem; RESPOSTA USSD=[$textoTela]")
                // Deactivating the batch makes every later call return null at the first check, so
                // no further screen is answered.
                prefs(context).edit()
                    .putBoolean(KEY_ATIVO, false)
                    .putString(KEY_RESULTADO, mensagem)
                    .putString(KEY_ULTIMA_RESPOSTA, textoTela)
                    .putString(KEY_ULTIMA_TELA, textoTela)
                    .apply()
                StockUSSDAccessibilityService.cancelarEAnunciarFalha(mensagem)
                return null
            }
        }
        if (pacoteDetectado != null) {
            val saldoLido = extrairSaldoCredito(textoTela)
            saldoLido?.let { guardarSaldo(context, it) }
            // The balance shown on this screen is preferred; otherwise the last stored one is
            // used, which registrarSucesso lowers after each purchase.
            val saldoAtual = saldoLido ?: obterSaldoCredito(context)
            // obterPrecoProducao always returns a positive price, so the guard below only trips
            // when the offer's own price parses to 0, e.g. "0 MT".
            val precoPacote = pacoteDetectado.preco ?: obterPrecoProducao(context)
            if (precoPacote > 0.0) guardarPrecoProducao(context, precoPacote)
            Logger.info("STOCK MANAGER: PACOTE=${gbSolicitado}GB; CRÉDITO DISPONÍVEL=${String.format(Locale.US, "%.2f MT", saldoAtual)}")
            Logger.info("STOCK MANAGER: CRÉDITO NECESSÁRIO=${if (precoPacote > 0.0) String.format(Locale.US, "%.2f MT", precoPacote) else "não identificado"}")
            if (precoPacote <= 0.0) {
                Logger.erro("STOCK MANAGER: preço do pacote ${gbSolicitado}GB não identificado; compra não enviada por segurança")
                registrarPendente(context)
                return null
            }
            // Example: stored balance 100, price 150 -> refused. With no balance ever read, the
            // stored value is 0, so the purchase is refused unless the screen shows a balance.
            if (saldoAtual < precoPacote) {
                val mensagem = "ATIVAÇÃO FALHOU: SALDO INSUFICIENTE"
                Logger.erro("STOCK MANAGER: $mensagem; DISPONÍVEL=${String.format(Locale.US, "%.2f MT; NECESSÁRIO=%.2f MT", saldoAtual, precoPacote)}")
                prefs(context).edit()
                    .putBoolean(KEY_ATIVO, false)
                    .putString(KEY_RESULTADO, mensagem)
                    .putString(KEY_ULTIMA_RESPOSTA, mensagem)
                    .apply()
                StockUSSDAccessibilityService.cancelarEAnunciarFalha(mensagem)
                return null
            }
            Logger.sucesso("STOCK MANAGER: CRÉDITO SUFICIENTE; SELECIONANDO PACOTE ${pacoteDetectado.opcao}")
            // The screen and the option are recorded before the option is returned to the caller.
            registrarResposta(context, textoTela, pacoteDetectado.opcao)
            return pacoteDetectado.opcao
        }

        if (eMenuMaisSoPraTi(textoTela)) {
            Logger.sucesso(
                "STOCK MANAGER: MENU MAIS SOPRATI DETECTADO"
            )

            val opcaoMaisSoPraTi = extrairNumeroOpcaoMaisSoPraTi(textoTela)

            if (opcaoMaisSoPraTi == null) {
                Logger.erro(
                    "STOCK MANAGER: Mais SoPraTi detectado, mas não foi possível identificar o número da opção; não vou enviar uma opção fixa"
                )
                return null
            }

            Logger.sucesso(
                "STOCK MANAGER: ENVIANDO OPÇÃO $opcaoMaisSoPraTi"
            )

            registrarResposta(
                context,
                textoTela,
                opcaoMaisSoPraTi
            )

            Logger.info("========== FIM STOCK MANAGER ==========")
            return opcaoMaisSoPraTi
        }

        // This menu always gets "3"; unlike Mais SoPraTi, the option number is not read from the
        // screen.
        if (eMenuSoprati(textoTela)) {

            Logger.sucesso(
                "STOCK MANAGER: MENU SOPRATI DETECTADO"
            )

            Logger.sucesso(
                "STOCK MANAGER: ENVIANDO OPÇÃO 3"
            )

            registrarResposta(
                context,
                textoTela,
                "3"
            )

            Logger.info("========== FIM STOCK MANAGER ==========")
            return "3"
        }

        // A balance is stored even when this screen needs no answer, so it is available when the
        // package offer is checked later.
        extrairSaldoCredito(
            textoTela
        )?.let {
            guardarSaldo(
                context,
                it
            )
        }

        extrairOpcaoConverterCredito(
            textoTela
        )?.let { opcao ->

            Logger.sucesso(
                "STOCK MANAGER: MENU CONVERTER CRÉDITO DETECTADO"
            )

            Logger.sucesso(
                "STOCK MANAGER: ENVIANDO OPÇÃO $opcao"
            )

            registrarResposta(
                context,
                textoTela,
                opcao
            )

            Logger.info("========== FIM STOCK MANAGER ==========")

            return opcao
        }

        // Falhas reconhecidas na resposta USSD cancelam o ciclo.
        val telaNormalizada = normalizar(textoTela)
        // The first group that matches decides the reason, e.g. a screen with both "saldo
        // insuficiente" and "opção inválida" reports SALDO INSUFICIENTE.
        val motivoFalha = when {
            listOf("saldo insuficiente", "saldo indisponivel", "credito insuficiente", "crédito insuficiente", "fundos insuficientes")
                .any { telaNormalizada.contains(normalizar(it)) } -> "SALDO INSUFICIENTE"
            listOf("opcao invalida", "opção inválida", "opcao incorrecta", "opção incorrecta", "opcao incorreta", "opção incorreta", "invalid option")
                .any { telaNormalizada.contains(normalizar(it)) } -> "OPÇÃO USSD INVÁLIDA"
            listOf("numero invalido", "número inválido", "servico indisponivel", "serviço indisponível", "erro de rede", "network error", "falha de comunicacao", "falha de comunicação")
                .any { telaNormalizada.contains(normalizar(it)) } -> "ERRO DE COMUNICAÇÃO COM A OPERADORA"
            listOf("transacao falhou", "transação falhou", "operacao falhou", "operação falhou", "pedido rejeitado", "request failed")
                .any { telaNormalizada.contains(normalizar(it)) } -> "OPERAÇÃO REJEITADA PELA OPERADORA"
            listOf("limite diario atingido", "limite diário atingido", "limite excedido", "daily limit")
                .any { telaNormalizada.contains(normalizar(it)) } -> "LIMITE DA OPERADORA ATINGIDO"
            else -> null
        }

        if (motivoFalha != null) {
            val mensagemFalha = "ATIVAÇÃO FALHOU: $motivoFalha"
            Logger.erro("STOCK MANAGER: $mensagemFalha; RESPOSTA USSD=[$textoTela]")
            prefs(context).edit()
                .putBoolean(KEY_ATIVO, false)
                .putString(KEY_RESULTADO, mensagemFalha)
                .putString(KEY_ULTIMA_RESPOSTA, textoTela)
                .putString(KEY_ULTIMA_TELA, textoTela)
                .apply()
            StockUSSDAccessibilityService.cancelarEAnunciarFalha(mensagemFalha)
            return null
        }

        // Unrecognised screens leave the batch active and return null, waiting for the next USSD
        // response.
        Logger.info(
            "STOCK MANAGER: nenhuma resposta automática encontrada; aguardando nova resposta USSD. Tela=[$textoTela]"
        )

        Logger.info("========== FIM STOCK MANAGER ==========")

        return null
    }

    private fun registrarResposta(
        context: Context,
        tela: String,
        resposta: String
    ) {
        // The stored pair is only a record: obterResposta returns the option even when this method
        // finds the same screen and answer already stored.
        val p = prefs(context)
        val ultimaTela = p.getString(KEY_ULTIMA_TELA, "") ?: ""
        val ultimaResposta = p.getString(KEY_ULTIMA_RESPOSTA, "") ?: ""
        val telaNormalizada = normalizar(tela)
        val respostaNormalizada = resposta.trim()

        // The screen is compared in normalized form and the answer trimmed, so spacing or accent
        // differences count as the same pair.
        if (ultimaTela == telaNormalizada && ultimaResposta == respostaNormalizada) {
            Logger.debug("STOCK MANAGER: resposta [$resposta] já registrada nesta tela")
            return
        }

        p.edit()
            .putString(KEY_ULTIMA_TELA, telaNormalizada)
            .putString(KEY_ULTIMA_RESPOSTA, respostaNormalizada)
            .apply()
    }

    /**
     * Indica se o ciclo está ativo e ainda há produções por concluir.
     */
    fun podeIniciarProxima(context: Context): Boolean {
        val total = obterQuantidade(context)
        val concluidas = obterConcluidas(context)

        // Example: 3 of 5 done and active -> true; inactive or 5 of 5 -> false.
        return estaAtivo(context) && concluidas < total
    }

    fun registrarSucesso(context: Context) {
        val p = prefs(context)

        val quantidade = obterQuantidade(context)
        val concluidasAtual = obterConcluidas(context)

        // With no quantity stored (no batch started or after resetar), nothing is counted.
        if (quantidade <= 0) {
            Logger.erro("STOCK: não é possível registrar sucesso sem produção")
            return
        }

        // A repeated call after completion only closes the batch again; the counter is not
        // increased past the quantity.
        if (concluidasAtual >= quantidade) {
            Logger.aviso("STOCK: produção já estava totalmente concluída")
            p.edit()
                .putBoolean(KEY_ATIVO, false)
                .putString(KEY_RESULTADO, "FINALIZADO")
                .putInt(KEY_ATUAL, quantidade)
                .apply()
            return
        }

        val novaConcluidas = concluidasAtual + 1
        // Desconta o preço do pacote do saldo local.
        // Se não houver saldo lido anteriormente, não inventamos um valor.
        val saldoAntes = p.getFloat(KEY_SALDO, 0f).toDouble()
        val precoPacote = obterPrecoProducao(context)
        // Example: balance 400 and price 150 -> 250; balance 100 -> 0, clamped; balance 0 (never
        // read) stays 0.
        val saldoDepois = if (saldoAntes > 0.0 && precoPacote > 0.0) (saldoAntes - precoPacote).coerceAtLeast(0.0) else saldoAntes

        p.edit()
            .putInt(KEY_CONCLUIDAS, novaConcluidas)
            .putFloat(KEY_SALDO, saldoDepois.toFloat())
            .apply()

        Logger.sucesso(
            "STOCK: TOTAL ATIVO = ${
                novaConcluidas *
                        obterGBPorProducao(
                            context
                        )
            } GB"
        )

        Logger.sucesso(
            "STOCK: SALDO RESTANTE ESTIMADO = ${String.format(Locale.US, "%.2f MT", saldoDepois)}"
        )

        Logger.sucesso("=================================================")
        Logger.sucesso("STOCK: PRODUÇÃO FINALIZADA COM SUCESSO")
        Logger.sucesso("STOCK: PRODUÇÃO = $novaConcluidas/$quantidade")

        // The last production closes the batch: the flag goes false, the result becomes FINALIZADO
        // and atual is set to the quantity.
        if (novaConcluidas >= quantidade) {
            p.edit()
                .putBoolean(KEY_ATIVO, false)
                .putString(KEY_RESULTADO, "FINALIZADO")
                .putInt(KEY_ATUAL, quantidade)
                .apply()

            Logger.sucesso("STOCK: ATIVO = FALSE")
            Logger.sucesso("STOCK: RESULTADO = FINALIZADO")
            Logger.sucesso("STOCK: TODAS AS PRODUÇÕES CONCLUÍDAS")
            Logger.sucesso(
                "STOCK: TOTAL PRODUZIDO = ${novaConcluidas * obterGBPorProducao(context)} GB"
            )
            Logger.sucesso("STOCK: TOTAL MB = ${novaConcluidas * obterMBPorProducao(context)} MB")
            Logger.sucesso("=================================================")
            return
        }

        // Example: after 2 of 5 are done, atual becomes 3.
        val proxima = novaConcluidas + 1

        // The flag is written as true here, so an unfinished batch that had been made inactive
        // becomes active again. The duplicate markers are cleared so the next cycle's identical
        // menus are recorded afresh.
        p.edit()
            .putBoolean(KEY_ATIVO, true)
            .putInt(KEY_ATUAL, proxima)
            .putString(KEY_ULTIMA_TELA, "")
            .putString(KEY_ULTIMA_RESPOSTA, "")
            .putString(KEY_RESULTADO, "PROXIMA")
            .apply()

        Logger.sucesso(
            "STOCK: PRÓXIMA PRODUÇÃO = $proxima/$quantidade"
        )

        Logger.sucesso(
            "STOCK: PRODUÇÕES RESTANTES = ${obterRestantes(context)}"
        )

        Logger.info("STOCK: ESTADO CONTINUA ATIVO")
        Logger.sucesso("=================================================")
    }

    fun registrarErro(context: Context) {
        val p = prefs(context)

        // The error count is per batch, since iniciarProducao resets it to 0.
        val erros = obterErros(context) + 1

        // An error stops the whole batch; the completed count is kept, so obterRestantes still
        // reports the unfinished work.
        p.edit()
            .putInt(KEY_ERROS, erros)
            .putBoolean(KEY_ATIVO, false)
            .putString(KEY_RESULTADO, "ERRO")
            .apply()

        Logger.erro("STOCK: PRODUÇÃO TERMINADA COM ERRO")
        Logger.erro("STOCK: TOTAL DE ERROS = $erros")
    }

    /**
     * PENDENTE NÃO é erro.
     */
    fun registrarPendente(context: Context) {
        val p = prefs(context)

        val pendentes = obterPendentes(context) + 1

        // Stops the batch just like an error but counts it under the pending key and leaves the
        // error counter unchanged.
        p.edit()
            .putInt(KEY_PENDENTES, pendentes)
            .putBoolean(KEY_ATIVO, false)
            .putString(KEY_RESULTADO, "PENDENTE")
            .apply()

        Logger.aviso("STOCK: PRODUÇÃO MARCADA COMO PENDENTE")
        Logger.aviso("STOCK: TOTAL PENDENTE = $pendentes")
    }

    /**
     * Cancela sem contar erro.
     */
    fun cancelar(context: Context) {
        // Counters and the remaining quantity are kept, so progress can still be shown after a
        // cancellation.
        prefs(context)
            .edit()
            .putBoolean(KEY_ATIVO, false)
            .putString(KEY_RESULTADO, "CANCELADO")
            .apply()

        Logger.aviso("STOCK: PRODUÇÃO CANCELADA")
    }

    fun resetar(context: Context) {
        // Clears every key, so the voice mode, size and price read as their defaults afterwards
        // ("cada", 7 GB, 150.0).
        prefs(context)
            .edit()
            .clear()
            .apply()

        Logger.info("STOCK: DADOS RESETADOS")
    }

    /**
     * Limpa o controle de respostas duplicadas.
     */
    fun limparUltimaResposta(context: Context) {
        prefs(context)
            .edit()
            .putString(KEY_ULTIMA_TELA, "")
            .putString(KEY_ULTIMA_RESPOSTA, "")
            .apply()

        Logger.debug("STOCK: controle de duplicação limpo")
    }

    fun guardarUltimaTela(
        context: Context,
        textoTela: String
    ) {
        // Stores the normalized form, the same one registrarResposta compares against.
        prefs(context)
            .edit()
            .putString(
                KEY_ULTIMA_TELA,
                normalizar(textoTela)
            )
            .apply()
    }

    fun obterUltimaTela(
        context: Context
    ): String {
        return prefs(context).getString(
            KEY_ULTIMA_TELA,
            ""
        ) ?: ""
    }

    fun obterUltimaResposta(
        context: Context
    ): String {
        return prefs(context).getString(
            KEY_ULTIMA_RESPOSTA,
            ""
        ) ?: ""
    }

    fun obterRestantes(context: Context): Int {
        val total = obterQuantidade(context)
        val concluidas = obterConcluidas(context)

        // Clamped at 0, so a completed count above the total never yields a negative remainder.
        return (total - concluidas).coerceAtLeast(0)
    }

    fun obterGBProduzidos(context: Context): Int {
        // Uses the currently stored size, so definirPacote during a batch changes the reported
        // totals.
        return obterConcluidas(context) * obterGBPorProducao(context)
    }

    fun obterMBProduzidos(context: Context): Int {
        return obterConcluidas(context) * obterMBPorProducao(context)
    }

    fun obterGBRestantes(context: Context): Int {
        return obterRestantes(context) * obterGBPorProducao(context)
    }

    fun obterMBRestantes(context: Context): Int {
        return obterRestantes(context) * obterMBPorProducao(context)
    }


    fun obterCustoProduzido(context: Context): Double {
        // Multiplies by the current price, which may be the menu price rather than the table
        // price.
        return obterConcluidas(context) * obterPrecoProducao(context)
    }

    fun obterCustoRestante(context: Context): Double {
        return obterRestantes(context) * obterPrecoProducao(context)
    }
    fun obterResumo(context: Context): String {
        val quantidade = obterQuantidade(context)
        val concluidas = obterConcluidas(context)
        val erros = obterErros(context)
        val pendentes = obterPendentes(context)
        val gb = obterGBProduzidos(context)
        val mb = obterMBProduzidos(context)

        val resultado = obterResultado(context)

        // trimIndent removes the common indentation, leaving one "label: value" line per item; the
        // GB and MB figures follow the currently stored size.
        return """
            STOCK
            Produções: $concluidas/$quantidade
            GB produzidos: ${gb}GB
            MB produzidos: ${mb}MB
            Erros: $erros
            Pendentes: $pendentes
            Estado: $resultado
        """.trimIndent()
    }
}
