/*
 * Shared constants for a USSD flow: the code to dial, the menu digits to send, text fragments
 * expected on each screen, step values, timing values, database names and status labels.
 */
package com.example.sistemassd.utils

/**
 * Constantes utilizadas em todo o sistema
 */
object Constants {

    // USSD
    const val CODIGO_USSD = "*162#"

    // Fluxo USSD
    const val OPCAO_TRANSFERIR = "2"
    const val OPCAO_INTERNET = "8"
    const val OPCAO_CONFIRMACAO = "1"

    // Textos esperados nas telas
    const val TEXTO_TRANSFERIR = "Transferir Megas"
    const val TEXTO_INTERNET = "Servicos de Internet"
    const val TEXTO_NUMERO = "Digite o numero do"
    const val TEXTO_QUANTIDADE = "Saldo de Dados"

    const val TEXTO_CONFIRMACAO = "Confirmar"
    const val TEXTO_SUCESSO = "sucesso"
    const val TEXTO_ERRO = "erro"

    // Passos do processo
    const val PASSO_INICIO = 0
    /**
     * The step values are evenly spaced from 0 to 100 in increments of 20.
     */
    const val PASSO_INTERNET = 20
    const val PASSO_TRANSFERIR = 40
    const val PASSO_QUANTIDADE = 60
    const val PASSO_NUMERO = 80
    const val PASSO_FINAL = 100

    // Timeouts
    const val TIMEOUT = 30_000L
    const val DELAY_ANTES_DO_CLIQUE = 300L

    // Banco de dados
    const val DATABASE_NAME = "sistema_ssd.db"
    const val DATABASE_VERSION = 1
    const val TABLE_HISTORICO = "historico"

    // Status
    const val STATUS_SUCESSO = "SUCESSO"
    const val STATUS_ERRO = "ERRO"
    const val STATUS_CANCELADO = "CANCELADO"
}
