/*
 * Holds one received payment with its group, device, carrier, amount and transaction id;
 * enviadoServidor is the only var, so it can change in place.
 */
package com.example.sistemassd.model

data class Recebimento(

    val id: Long = 0,

    val uid: String = "",

    val grupoId: String = "",

    val grupoNome: String = "",

    val dispositivoId: String = "",

    val operadora: String = "",

    val valor: Double = 0.0,

    val mensagem: String = "",

    val dataHora: Long = 0L,

    val idTransacao: String = "",

    val numero: String = "",

    val tipo: String = "RECEBIMENTO",

    var enviadoServidor: Boolean = false
)
