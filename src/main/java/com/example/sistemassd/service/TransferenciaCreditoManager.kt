package com.example.sistemassd.service

import android.content.Context

object TransferenciaCreditoManager {
    var ativo = false

    fun limiteDisponivel(context: Context, sim: Int): Double = 20000.0

    fun iniciar(context: Context, valor: String, numero: String, sim: Int): Boolean = false
}
