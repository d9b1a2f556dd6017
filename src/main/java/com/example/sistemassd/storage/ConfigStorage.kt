/*
 * Keeps the app's settings in one private SharedPreferences file, with a save and a read method
 * for each boolean, int or string. Strings are trimmed when saved and again when read. Each read
 * falls back to a fixed default when its key was never written: false, an empty string, 1, 10 or
 * "SISTEMA SSD". Some save methods write the same value under two keys, and their read methods
 * prefer the first key and use the second only when the first is blank. Writes use apply(), so the
 * disk write is queued in the background while later reads through the same preferences already
 * see the new value.
 */
package com.example.sistemassd.storage

import android.content.Context

/**
 * Every ConfigStorage built in the same app opens the same "sistema_ssd" file, so a value saved
 * through one instance is visible to the others.
 */
class ConfigStorage(context: Context) {

    /**
     * All keys below live in this one file, so renaming it would leave previously saved settings
     * unreadable.
     */
    private val prefs = context.getSharedPreferences("sistema_ssd", Context.MODE_PRIVATE)

    // ==============================
    // SISTEMA LIGADO / DESLIGADO
    // ==============================

    fun salvarSistemaAtivado(ativado: Boolean) {
        prefs.edit()
            .putBoolean("sistema_ativado", ativado)
            .apply()
    }

    fun obterSistemaAtivado(): Boolean {
        // A fresh install reads false until salvarSistemaAtivado is called.
        return prefs.getBoolean("sistema_ativado", false)
    }

    // ==============================
    // SIM
    // ==============================

    fun salvarSim(sim: Int) {
        // Anything other than 2 is stored as 1, so only 1 or 2 is ever saved; for example,
        // salvarSim(0) or salvarSim(5) stores 1.
        val simValido = if (sim == 2) 2 else 1

        prefs.edit()
            .putInt("sim", simValido)
            .apply()
    }

    fun obterSim(): Int {
        // The read normalises again, so a stray stored value such as 3 is returned as 1, and a
        // missing key also gives 1.
        val simSalvo = prefs.getInt("sim", 1)

        return if (simSalvo == 2) 2 else 1
    }

    fun salvarTrocarSimSaldoInsuficiente(ativado: Boolean) {
        prefs.edit()
            .putBoolean("trocar_sim_saldo_insuficiente", ativado)
            .apply()
    }

    fun obterTrocarSimSaldoInsuficiente(): Boolean {
        return prefs.getBoolean("trocar_sim_saldo_insuficiente", false)
    }

    // ==============================
    // CÓDIGO USSD
    // ==============================

    fun salvarCodigoUSSD(codigo: String) {
        // The value is trimmed before storing, so "  *123#  " is saved as "*123#".
        prefs.edit()
            .putString("codigo_ussd", codigo.trim())
            .apply()
    }

    fun obterCodigoUSSD(): String {
        // getString has a nullable platform type, so ?. and orEmpty() make the result a non-null
        // string, empty when nothing was saved.
        return prefs.getString("codigo_ussd", "")
            ?.trim()
            .orEmpty()
    }

    // grava nas duas chaves; a leitura prefere "codigo_ussd"
    fun salvarExecucaoCodigoUSSD(codigo: String) {
        // The value is trimmed once so that both keys receive exactly the same text.
        val valor = codigo.trim()
        // This writes "codigo_ussd" in its own edit, and the next lines write the second key in
        // another edit, so the two writes are separate and not one atomic change.
        salvarCodigoUSSD(valor)
        prefs.edit()
            .putString("execucao_codigo_ussd", valor)
            .apply()
    }

    fun obterExecucaoCodigoUSSD(): String {
        val novo = obterCodigoUSSD()
        // Since the save method fills both keys, this fallback matters only when "codigo_ussd" is
        // blank, for example after salvarCodigoUSSD(""). If "codigo_ussd" is "" and
        // "execucao_codigo_ussd" is "*100#", the result is "*100#".
        if (novo.isNotBlank()) return novo
        return prefs.getString("execucao_codigo_ussd", "")
            ?.trim()
            .orEmpty()
    }

    // ==============================
    // OPÇÕES FLUXO 1 E FLUXO 2
    // ==============================

    fun salvarOpcaoInternet(opcao: String) {
        prefs.edit()
            .putString("opcao_internet", opcao.trim())
            .apply()
    }

    fun obterOpcaoInternet(): String {
        return prefs.getString("opcao_internet", "")
            ?.trim()
            .orEmpty()
    }

    /**
     * Same two-key pattern as the USSD code, with "opcao_internet" as the key that is preferred on
     * read.
     */
    fun salvarExecucaoOpcao1(opcao: String) {
        val valor = opcao.trim()
        salvarOpcaoInternet(valor)
        prefs.edit()
            .putString("execucao_opcao_1", valor)
            .apply()
    }

    fun obterExecucaoOpcao1(): String {
        // Saving through salvarOpcaoInternet alone also changes what this returns, because
        // "opcao_internet" is checked first.
        val novo = obterOpcaoInternet()
        if (novo.isNotBlank()) return novo
        return prefs.getString("execucao_opcao_1", "")
            ?.trim()
            .orEmpty()
    }

    fun salvarOpcaoTransferir(opcao: String) {
        prefs.edit()
            .putString("opcao_transferir", opcao.trim())
            .apply()
    }

    fun obterOpcaoTransferir(): String {
        return prefs.getString("opcao_transferir", "")
            ?.trim()
            .orEmpty()
    }

    /**
     * Same two-key pattern, with "opcao_transferir" as the key that is preferred on read.
     */
    fun salvarExecucaoOpcao2(opcao: String) {
        val valor = opcao.trim()
        salvarOpcaoTransferir(valor)
        prefs.edit()
            .putString("execucao_opcao_2", valor)
            .apply()
    }

    fun obterExecucaoOpcao2(): String {
        // "execucao_opcao_2" is read only when "opcao_transferir" is empty after trimming.
        val novo = obterOpcaoTransferir()
        if (novo.isNotBlank()) return novo
        return prefs.getString("execucao_opcao_2", "")
            ?.trim()
            .orEmpty()
    }

    // ==============================
    // TEXTOS DAS TELAS
    // ==============================

    fun salvarTextoInternet(texto: String) {
        prefs.edit()
            .putString("texto_internet", texto.trim())
            .apply()
    }

    fun obterTextoInternet(): String {
        // An unset screen text comes back as "", so callers get an empty string and never null.
        return prefs.getString("texto_internet", "")
            ?.trim()
            .orEmpty()
    }

    fun salvarTextoTransferir(texto: String) {
        prefs.edit()
            .putString("texto_transferir", texto.trim())
            .apply()
    }

    fun obterTextoTransferir(): String {
        return prefs.getString("texto_transferir", "")
            ?.trim()
            .orEmpty()
    }

    fun salvarTextoQuantidade(texto: String) {
        prefs.edit()
            .putString("texto_quantidade", texto.trim())
            .apply()
    }

    fun obterTextoQuantidade(): String {
        return prefs.getString("texto_quantidade", "")
            ?.trim()
            .orEmpty()
    }

    fun salvarTextoNumero(texto: String) {
        prefs.edit()
            .putString("texto_numero", texto.trim())
            .apply()
    }

    fun obterTextoNumero(): String {
        return prefs.getString("texto_numero", "")
            ?.trim()
            .orEmpty()
    }

    fun salvarTextoConfirmacao(texto: String) {
        prefs.edit()
            .putString("texto_confirmacao", texto.trim())
            .apply()
    }

    fun obterTextoConfirmacao(): String {
        return prefs.getString("texto_confirmacao", "")
            ?.trim()
            .orEmpty()
    }

    fun salvarTextoSucesso(texto: String) {
        prefs.edit()
            .putString("texto_sucesso", texto.trim())
            .apply()
    }

    fun obterTextoSucesso(): String {
        return prefs.getString("texto_sucesso", "")
            ?.trim()
            .orEmpty()
    }

    /**
     * Unlike the success text, each of the five screen keys is stored on its own, with no second
     * key and no fallback on read.
     */
    fun salvarExecucaoTela1(texto: String) {
        prefs.edit()
            .putString("execucao_tela_1", texto.trim())
            .apply()
    }

    fun obterExecucaoTela1(): String {
        return prefs.getString("execucao_tela_1", "")
            ?.trim()
            .orEmpty()
    }

    fun salvarExecucaoTela2(texto: String) {
        prefs.edit()
            .putString("execucao_tela_2", texto.trim())
            .apply()
    }

    fun obterExecucaoTela2(): String {
        return prefs.getString("execucao_tela_2", "")
            ?.trim()
            .orEmpty()
    }

    fun salvarExecucaoTela3(texto: String) {
        prefs.edit()
            .putString("execucao_tela_3", texto.trim())
            .apply()
    }

    fun obterExecucaoTela3(): String {
        return prefs.getString("execucao_tela_3", "")
            ?.trim()
            .orEmpty()
    }

    fun salvarExecucaoTela4(texto: String) {
        prefs.edit()
            .putString("execucao_tela_4", texto.trim())
            .apply()
    }

    fun obterExecucaoTela4(): String {
        return prefs.getString("execucao_tela_4", "")
            ?.trim()
            .orEmpty()
    }

    fun salvarExecucaoTela5(texto: String) {
        prefs.edit()
            .putString("execucao_tela_5", texto.trim())
            .apply()
    }

    fun obterExecucaoTela5(): String {
        return prefs.getString("execucao_tela_5", "")
            ?.trim()
            .orEmpty()
    }

    /**
     * The text is also stored as "texto_success" through salvarTextoSucesso, which keeps the two
     * success keys the same.
     */
    fun salvarExecucaoSucesso(texto: String) {
        val valor = texto.trim()
        salvarTextoSucesso(valor)
        prefs.edit()
            .putString("execucao_sucesso", valor)
            .apply()
    }

    fun obterExecucaoSucesso(): String {
        // "texto_sucesso" wins when it is not blank, so calling salvarTextoSucesso directly also
        // changes this result.
        val novo = obterTextoSucesso()
        if (novo.isNotBlank()) return novo
        return prefs.getString("execucao_sucesso", "")
            ?.trim()
            .orEmpty()
    }

    fun salvarMensagensSucessoUssd(texto: String) {
        // Every message is kept in one trimmed string, and nothing here splits it into separate
        // messages.
        prefs.edit()
            .putString("mensagens_sucesso_ussd", texto.trim())
            .apply()
    }

    fun obterMensagensSucessoUssd(): String {
        return prefs.getString("mensagens_sucesso_ussd", "")
            ?.trim()
            .orEmpty()
    }

    fun salvarExecucaoErro(texto: String) {
        prefs.edit()
            .putString("execucao_erro", texto.trim())
            .apply()
    }

    fun obterExecucaoErro(): String {
        return prefs.getString("execucao_erro", "")
            ?.trim()
            .orEmpty()
    }

    // ==============================
    // EXECUÇÃO REPETIDA
    // ==============================

    fun salvarExecucaoRepeticoes(repeticoes: Int) {
        // Zero or negative counts are raised to 1; for example, salvarExecucaoRepeticoes(-3)
        // stores 1.
        val valor = repeticoes.coerceAtLeast(1)

        prefs.edit()
            .putInt("execucao_repeticoes", valor)
            .apply()
    }

    fun obterExecucaoRepeticoes(): Int {
        // The read clamps too, so the result is at least 1 even if a smaller value was stored
        // under this key by other means.
        return prefs.getInt("execucao_repeticoes", 1)
            .coerceAtLeast(1)
    }

    fun salvarExecucaoInfinita(infinita: Boolean) {
        // The infinite flag is stored apart from the repetition count, and this class does not
        // decide which of the two takes precedence.
        prefs.edit()
            .putBoolean("execucao_infinita", infinita)
            .apply()
    }

    fun obterExecucaoInfinita(): Boolean {
        return prefs.getBoolean("execucao_infinita", false)
    }

    // ==============================
    // LIMITE DE TRANSFERÊNCIAS POR CHIP
    // ==============================

    fun salvarLimiteTransferenciasSim(sim: Int, limite: Int) {
        // The chip number is normalised the same way as in salvarSim, so each chip has its own
        // key: "limite_transferencias_sim_1" or "limite_transferencias_sim_2". For example, (3, 0)
        // stores 1 under the key ending in _1.
        val simValido = if (sim == 2) 2 else 1
        val limiteValido = limite.coerceAtLeast(1)

        prefs.edit()
            .putInt("limite_transferencias_sim_$simValido", limiteValido)
            .apply()
    }

    fun obterLimiteTransferenciasSim(sim: Int): Int {
        val simValido = if (sim == 2) 2 else 1

        // A chip with no saved limit reads 10, and any stored value below 1 is raised to 1.
        return prefs.getInt("limite_transferencias_sim_$simValido", 10)
            .coerceAtLeast(1)
    }

    // ==============================
    // API / RECEBIMENTOS
    // ==============================

    fun salvarModoFornecedor(ativado: Boolean) {
        // The default is false when nothing was saved.
        prefs.edit().putBoolean("modo_fornecedor", ativado).apply()
    }

    fun obterModoFornecedor(): Boolean {
        return prefs.getBoolean("modo_fornecedor", false)
    }

    fun salvarRecebimentosAtivados(ativado: Boolean) {
        prefs.edit().putBoolean("recebimentos_ativados", ativado).apply()
    }

    fun obterRecebimentosAtivados(): Boolean {
        return prefs.getBoolean("recebimentos_ativados", false)
    }

    fun salvarApiUrl(url: String) {
        // The URL is trimmed on save and on read, so surrounding spaces never reach the value that
        // callers use.
        prefs.edit().putString("api_recebimentos_url", url.trim()).apply()
    }

    fun obterApiUrl(): String {
        return prefs.getString("api_recebimentos_url", "")?.trim().orEmpty()
    }

    fun salvarApiToken(token: String) {
        // The token is stored as plain trimmed text under its own key, next to the URL.
        prefs.edit().putString("api_recebimentos_token", token.trim()).apply()
    }

    fun obterApiToken(): String {
        return prefs.getString("api_recebimentos_token", "")?.trim().orEmpty()
    }

    fun obterApiAtivada(): Boolean {
        // The API counts as active only when receiving is switched on and the trimmed URL is not
        // empty. The token is not checked, so an empty token can still give true. A URL of "  "
        // becomes "" and gives false.
        return obterRecebimentosAtivados() && obterApiUrl().isNotBlank()
    }

    // ==============================
    // PERFIL
    // ==============================

    fun salvarNomePerfil(nome: String) {
        prefs.edit()
            .putString("nome_perfil_aplicacao", nome.trim())
            .apply()
    }

    fun obterNomePerfil(): String {
        // The getString default covers a missing key, and takeIf with the elvis covers a saved
        // blank name. For example, a name saved as "   " is stored as "" and read back as "SISTEMA
        // SSD", so the result is never empty.
        return prefs.getString("nome_perfil_aplicacao", "SISTEMA SSD")
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?: "SISTEMA SSD"
    }
}
