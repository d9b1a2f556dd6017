package com.example.sistemassd.service

object FinalizacaoManager {
    fun resetar() {}
}
