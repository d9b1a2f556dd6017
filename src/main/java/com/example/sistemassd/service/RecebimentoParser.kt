/*
 * Turns an operator SMS into a Recebimento and decides whether it counts as a received payment.
 * processar runs the three extractors separately over the same text and never rejects input: a
 * missing amount becomes 0.0, and a missing ID or number becomes an empty string.
 * eRecebimentoValido is the separate check that rejects those defaults, so the two are used
 * together. Each extractor tries an ordered list of regexes, and the first pattern that matches
 * wins, not the match that comes earliest in the text.
 */
package com.example.sistemassd.service

import com.example.sistemassd.model.Recebimento
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object RecebimentoParser {

    /**
     * Monta um Recebimento a partir da SMS recebida da operadora.
     */
    fun processar(
        operadora: String,
        mensagem: String,
        timestamp: Long
    ): Recebimento {
        val valor = extrairValor(mensagem)
        val idTransacao = extrairIdTransacao(operadora, mensagem)
        val numero = extrairNumero(operadora, mensagem)

        return Recebimento(
            operadora = operadora,
            valor = valor,
            mensagem = mensagem,
            dataHora = timestamp,
            idTransacao = idTransacao,
            numero = numero,
            tipo = "RECEBIMENTO",
            enviadoServidor = false
        )
    }

    /**
     * Example: "Recebeste 1.500,00MT de 841234567" becomes "Recebeste 1500.00 MT de 841234567"
     * after normalising, and the first pattern gives 1500.0.
     */
    fun extrairValor(mensagem: String): Double {
        // Thousands separators go first, so "1,500.00MT" gives 1500.0. Then commas become dots
        // and a space goes before MT, so "2,50MT" is read as "2.50 MT" and gives 2.5.
        val texto = mensagem
            .replace(Regex("""(?<=\d)[.,](?=\d{3}(?!\d))"""), "")
            .replace(",", ".")
            .replace("MT", " MT", ignoreCase = true)

        // Labelled amounts ("recebeste", "recebeu", "valor") are tried first. Only then does the
        // last pattern take any number followed by MT, so in a message with no label this can be
        // any amount in the text.
        val padroes = listOf(
            Regex("""\brecebeste\s+([0-9]+(?:\.[0-9]{1,2})?)\s*mt\b""", RegexOption.IGNORE_CASE),
            Regex("""\brecebeu\s+([0-9]+(?:\.[0-9]{1,2})?)\s*mt\b""", RegexOption.IGNORE_CASE),
            Regex("""\bvalor\s*[:\-]?\s*([0-9]+(?:\.[0-9]{1,2})?)\s*mt\b""", RegexOption.IGNORE_CASE),
            Regex("""\+?\s*([0-9]+(?:\.[0-9]{1,2})?)\s*mt\b""", RegexOption.IGNORE_CASE)
        )

        for (padrao in padroes) {
            val match = padrao.find(texto)
            if (match != null) {
                return match.groupValues[1].toDoubleOrNull() ?: 0.0
            }
        }

        return 0.0
    }

    /**
     * Only E-MOLA and MPESA are recognised, compared without regard to case; any other operator
     * gets an empty ID.
     */
    fun extrairIdTransacao(operadora: String, mensagem: String): String {
        if (operadora.equals("E-MOLA", ignoreCase = true)) {
            // Each capture must start with a letter or digit and may then contain dots, slashes,
            // dashes and underscores, so a period at the end of a sentence is captured too and
            // limparId removes it.
            val padroesIdDaTransacao = listOf(
                Regex(
                    """\bID\s+da\s+transa(?:c|ç)(?:ao|ão)\s*[:\-]?\s*([A-Za-z0-9][A-Za-z0-9._\/-]*)""",
                    RegexOption.IGNORE_CASE
                ),
                Regex(
                    """\bID\s+de\s+transa(?:c|ç)(?:ao|ão)\s*[:\-]?\s*([A-Za-z0-9][A-Za-z0-9._\/-]*)""",
                    RegexOption.IGNORE_CASE
                ),
                Regex(
                    """\bID\s+Trans\s*[:\-]?\s*([A-Za-z0-9][A-Za-z0-9._\/-]*)""",
                    RegexOption.IGNORE_CASE
                ),
                Regex(
                    """\bID\s+transa(?:c|ç)(?:ao|ão)\s*[:\-]?\s*([A-Za-z0-9][A-Za-z0-9._\/-]*)""",
                    RegexOption.IGNORE_CASE
                )
            )

            for (padrao in padroesIdDaTransacao) {
                val match = padrao.find(mensagem)
                if (match != null) {
                    val id = limparId(match.groupValues[1])
                    if (id.isNotBlank()) return id
                }
            }

            // Segurança: se a operadora não escrever exatamente “ID da transação”,
            // ainda tentamos capturar um campo ID simples.
            val padraoIdGenerico = Regex(
                """\bID\s*[:\-]\s*([A-Za-z0-9][A-Za-z0-9._\/-]*)""",
                RegexOption.IGNORE_CASE
            )
            // Unlike the labelled patterns above, this fallback requires a colon or dash after ID.
            val matchIdGenerico = padraoIdGenerico.find(mensagem)
            if (matchIdGenerico != null) {
                val id = limparId(matchIdGenerico.groupValues[1])
                if (id.isNotBlank()) return id
            }

            return ""
        }

        if (operadora.equals("MPESA", ignoreCase = true)) {
            // The ID is the alphanumeric word right after "Confirmado"; the character class stops
            // at punctuation, so "Confirmado ABC123." gives "ABC123".
            val padraoMpesa = Regex(
                """\bConfirmado\s+([A-Za-z0-9]+)\b""",
                RegexOption.IGNORE_CASE
            )
            val match = padraoMpesa.find(mensagem)
            return if (match != null) limparId(match.groupValues[1]) else ""
        }

        return ""
    }

    /**
     * Removes whitespace, then the listed closing punctuation, from both ends while keeping inner
     * dots, so "PP123.ABC)." becomes "PP123.ABC".
     */
    private fun limparId(idOriginal: String): String {
        return idOriginal
            .trim()
            .trim('.', ',', ';', ':', ')', ']', '}')
    }

    /**
     * Operator patterns run first; if they fail, and for any other operator, the generic patterns
     * below are tried. An empty string means nothing matched.
     */
    fun extrairNumero(operadora: String, mensagem: String): String {
        if (operadora.equals("MPESA", ignoreCase = true)) {
            // M-Pesa: “Confirmado ... recebeste 2.00MT de <número> ...”
            // Neste caso, o número real do cliente aparece depois do “de”.
            val padraoMpesa = Regex(
                """\brecebeste\s+[0-9]+(?:[.,][0-9]{1,2})?\s*mt\s+de\s+([0-9]{9,15})\b""",
                RegexOption.IGNORE_CASE
            )
            // This runs on the raw message, so an amount with a thousands separator such as
            // "1.500,00MT" does not match here, and the generic patterns take over.
            val match = padraoMpesa.find(mensagem)
            if (match != null) return match.groupValues[1].trim()
        }

        if (operadora.equals("E-MOLA", ignoreCase = true)) {
            // Two sentence shapes are accepted: one with the word "conta" between "de" and the
            // digits, and one without it.
            val padroesEmola = listOf(
                Regex(
                    """\b(?:recebeste|recebeu)\s+[0-9]+(?:[.,][0-9]{1,2})?\s*mt\s+de\s+conta\s+([0-9]{9,15})\b""",
                    RegexOption.IGNORE_CASE
                ),
                Regex(
                    """\b(?:recebeste|recebeu)\s+[0-9]+(?:[.,][0-9]{1,2})?\s*mt\s+de\s+([0-9]{9,15})\b""",
                    RegexOption.IGNORE_CASE
                )
            )

            for (padrao in padroesEmola) {
                val match = padrao.find(mensagem)
                if (match != null) return match.groupValues[1].trim()
            }
        }

        // Fallbacks, in order: a number after a keyword such as "de" or "para" with an optional
        // +258 prefix; any +258 followed by nine digits; any standalone nine-digit number starting
        // with 8 or 7. "para +258 841234567" gives "841234567", without the country code.
        val padroes = listOf(
            Regex("""\b(?:de|do|da|para|número|numero)\s*[:\-]?\s*(?:\+258\s*)?([0-9]{9,15})\b""", RegexOption.IGNORE_CASE),
            Regex("""\+258\s*([0-9]{9})\b"""),
            Regex("""(?<![0-9])([87][0-9]{8})(?![0-9])""")
        )

        for (padrao in padroes) {
            val match = padrao.find(mensagem)
            if (match != null) return match.groupValues[1].trim()
        }

        return ""
    }

    fun contemRecebimento(mensagem: String): Boolean {
        return Regex("""\b(recebeste|recebeu)\b""", RegexOption.IGNORE_CASE)
            .containsMatchIn(mensagem)
    }

    /**
     * Uses the device's default time zone and locale; a new SimpleDateFormat on each call means
     * one formatter is never shared between threads.
     */
    fun obterData(timestamp: Long): String {
        return SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(timestamp))
    }

    fun obterHora(timestamp: Long): String {
        return SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(timestamp))
    }

    /**
     * A record passes only if all four checks hold, which rejects the 0.0 and empty-ID defaults
     * that processar produces when extraction fails; the phone number is not checked.
     */
    fun eRecebimentoValido(recebimento: Recebimento): Boolean {
        if (!contemRecebimento(recebimento.mensagem)) return false
        if (recebimento.valor <= 0.0) return false
        if (recebimento.idTransacao.isBlank()) return false

        return recebimento.operadora.equals("MPESA", ignoreCase = true) ||
                recebimento.operadora.equals("E-MOLA", ignoreCase = true)
    }
}
