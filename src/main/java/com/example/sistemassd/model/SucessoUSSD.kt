/*
 * Pairs an id with a USSD text.
 */
package com.example.sistemassd.model

data class SucessoUSSD(

    val id: Long = 0,

    val texto: String
)
