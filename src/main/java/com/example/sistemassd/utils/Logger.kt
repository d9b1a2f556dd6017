/*
 * Writes messages to Logcat under a single tag. Some kinds also append a timestamped line to an
 * in-memory list, exposed as a StateFlow for display. info, debug and etapa write only to Logcat.
 * erro, aviso, sucesso, ussd, tela and comando go through registrar, and erro and aviso also log
 * at error or warning level, so those messages reach Logcat twice. limpar empties the list.
 */
package com.example.sistemassd.utils

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object Logger {

    private const val TAG = "SISTEMA_SSD"

    /**
     * Each update assigns a new list instead of changing the current one, so StateFlow collectors
     * receive a new value every time.
     */
    private val _logs = MutableStateFlow<List<String>>(emptyList())
    val logs: StateFlow<List<String>> = _logs.asStateFlow()

    /**
     * The pattern gives a two-digit day and month, a four-digit year and 24-hour time.
     */
    private val formatoData = SimpleDateFormat(
        "dd/MM/yyyy HH:mm:ss",
        Locale.getDefault()
    )

    private fun agora(): String {
        return formatoData.format(Date())
    }

    private fun registrar(tipo: String, msg: String) {
        val mensagemLimpa = msg.trim()

        if (mensagemLimpa.isEmpty()) return

        // Padding keeps the message column aligned: "OK" is followed by six spaces, while
        // "ENVIANDO" already has eight characters and gets none.
        val tipoFormatado = tipo.padEnd(8)
        val linhaFinal = "${agora()}  $tipoFormatado $mensagemLimpa"

        Log.i(TAG, linhaFinal)

        // Mantém no console apenas as 500 linhas mais recentes.
        val listaAtual = _logs.value.toMutableList()
        listaAtual.add(linhaFinal)

        // Each call adds one line and removes at most one, so once the list holds 500 lines, every
        // new line drops the oldest.
        if (listaAtual.size > 500) {
            listaAtual.removeAt(0)
        }

        _logs.value = listaAtual
    }

    fun info(msg: String) {
        if (msg.isBlank()) return
        Log.i(TAG, msg.trim())
    }

    fun debug(msg: String) {
        if (msg.isBlank()) return
        Log.d(TAG, msg.trim())
    }

    fun erro(msg: String) {
        val mensagem = msg.trim()

        if (mensagem.isEmpty()) return

        registrar("ERRO", mensagem)
        Log.e(TAG, mensagem)
    }

    fun aviso(msg: String) {
        val mensagem = msg.trim()

        if (mensagem.isEmpty()) return

        registrar("AVISO", mensagem)
        Log.w(TAG, mensagem)
    }

    fun sucesso(msg: String) {
        val mensagem = msg.trim()

        if (mensagem.isEmpty()) return

        registrar("OK", mensagem)
    }

    fun ussd(msg: String) {
        val mensagem = msg.trim()

        if (mensagem.isEmpty()) return

        registrar("USSD", mensagem)
    }

    fun tela(texto: String) {
        val mensagem = texto.trim()

        if (mensagem.isEmpty()) return

        registrar("TELA", mensagem)
    }

    /**
     * Registra a etapa apenas no Logcat, sem aparecer no console.
     */
    fun etapa(etapa: String) {
        if (etapa.isBlank()) return
        Log.d(TAG, "ETAPA: ${etapa.trim()}")
    }

    fun comando(comando: String) {
        val mensagem = comando.trim()

        if (mensagem.isEmpty()) return

        registrar("ENVIANDO", mensagem)
    }

    fun limpar() {
        _logs.value = emptyList()
        Log.i(TAG, "CONSOLE LIMPO")
    }
}
