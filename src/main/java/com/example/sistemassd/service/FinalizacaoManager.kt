/*
 * Keeps two flags for the USSD operation in progress: whether its last dialog still needs closing,
 * and whether a typed answer still waits for its click. USSDAccessibilityService sets the first on
 * every event of a running operation and clears it through fecharUltimoDialogo, which closes the
 * last dialog once.
 */
package com.example.sistemassd.service

/**
 * Finalisation state of the current USSD operation, used by USSDAccessibilityService. USSDManager
 * calls resetar() when an operation starts and in reiniciar().
 */
object FinalizacaoManager {

    /**
     * This operation's dialogs are on screen and its last one has not been closed yet.
     */
    @Volatile
    private var dialogoPorFechar = false

    /**
     * An answer was typed into the dialog and waits for its click, so further events of the same
     * dialog do not send it again.
     */
    @Volatile
    var respostaEmEnvio = false

    fun operacaoEmCurso() {
        dialogoPorFechar = true
    }

    /**
     * True once per operation, while its last dialog is still open.
     */
    @Synchronized
    fun fecharUltimoDialogo(): Boolean {
        // The read and the clear happen under one lock, so two callers never both get true. A
        // second call returns false until operacaoEmCurso sets the flag again.
        val fechar = dialogoPorFechar
        dialogoPorFechar = false
        return fechar
    }

    /**
     * A new operation starts with no dialog to close and none of the previous one's state left in
     * USSDExecutor.
     */
    @Synchronized
    fun resetar() {
        dialogoPorFechar = false
        respostaEmEnvio = false
        USSDExecutor.limparProcessamento()
    }
}
