package com.example.sistemassd.network

/**
 * What one POST of a receipt to the payments API gave: whether it was accepted, a message for the
 * console, and the HTTP code (0 when no answer came).
 */
data class ResultadoEnvioRecebimento(
    val sucesso: Boolean,
    val mensagem: String,
    val httpCode: Int = 0
)
