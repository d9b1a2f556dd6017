/*
 * Describes a USSD reply text and the reaction to it: repeat, switch SIM or stop, with a repeat
 * count.
 */
package com.example.sistemassd.model

data class ErroUSSD(

    val id: Long = 0,

    val texto: String,

    val tipo: TipoErro,

    val repeticoes: Int = 3,

    val infinito: Boolean = false

) {

    enum class TipoErro {

        REPETIR,

        TROCAR_SIM,

        NAO_REPETIR
    }

    /**
     * infinito takes precedence: repeticoes 3 with infinito true gives INFINITO.
     */
    fun quantidadeRepeticoesTexto(): String {

        return if (infinito)
            "INFINITO"
        else
            repeticoes.toString()
    }
}
