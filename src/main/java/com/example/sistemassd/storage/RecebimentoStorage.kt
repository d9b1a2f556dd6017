/*
 * Gives the app one entry point to receipt persistence by forwarding each call, with the same
 * arguments, to a single RecebimentoDao. That DAO is built on the application context. Saving,
 * transaction-id lookups, daily totals, period listings, per-number and per-group queries, and the
 * pending/sent marking all return the DAO's result unchanged. The class holds no state besides the
 * DAO, so any filtering, bounds or failures are the DAO's.
 */
package com.example.sistemassd.storage

import android.content.Context

import com.example.sistemassd.model.Recebimento

class RecebimentoStorage(
    context: Context
) {

    /**
     * Using the application context keeps the DAO from holding a reference to a shorter-lived
     * caller context such as an Activity.
     */
    private val appContext =
        context.applicationContext

    /**
     * Each RecebimentoStorage instance creates its own DAO, and fechar acts only on that one.
     */
    private val dao =
        RecebimentoDao(appContext)

    fun salvar(
        recebimento: Recebimento
    ): Long {

        return dao.inserir(
            recebimento = recebimento
        )

    }

    /**
     * Makes the same dao.inserir call as salvar, so both return the same kind of value.
     */
    fun salvarLocal(
        recebimento: Recebimento
    ): Long {

        return dao.inserir(
            recebimento = recebimento
        )

    }

    /**
     * The id is passed through untouched, including an empty string. How a match is decided is up
     * to the DAO.
     */
    fun existe(
        idTransacao: String
    ): Boolean {

        return dao.existePorIdTransacao(
            idTransacao = idTransacao
        )

    }

    fun buscarPorIdTransacao(
        idTransacao: String
    ): Recebimento? {

        return dao.buscarPorIdTransacao(
            idTransacao = idTransacao
        )

    }

    fun totalHoje(): Double {

        return dao.totalRecebidoHoje()

    }

    fun totalMpesaHoje(): Double {

        return dao.totalMpesaHoje()

    }

    fun totalEmolaHoje(): Double {

        return dao.totalEmolaHoje()

    }

    fun quantidadeHoje(): Int {

        return dao.quantidadeHoje()

    }

    fun listarHoje(): List<Recebimento> {

        return dao.listarHoje()

    }

    /**
     * inicio and fim go to the DAO unchanged. Whether the bounds are inclusive is decided there.
     */
    fun listarPorPeriodo(
        inicio: Long,
        fim: Long
    ): List<Recebimento> {

        return dao.listarPorPeriodo(
            inicio = inicio,
            fim = fim
        )

    }

    fun listarTodos(): List<Recebimento> {

        return dao.listarTodos()

    }

    fun listarPorNumero(
        numero: String
    ): List<Recebimento> {

        return dao.listarPorNumero(
            numero = numero
        )

    }

    fun quantidadePorNumero(
        numero: String
    ): Int {

        return dao.quantidadePorNumero(
            numero = numero
        )

    }

    fun totalPorNumero(
        numero: String
    ): Double {

        return dao.totalPorNumero(
            numero = numero
        )

    }

    fun listarPorGrupo(
        grupoId: String
    ): List<Recebimento> {

        return dao.listarPorGrupo(
            grupoId = grupoId
        )

    }

    fun listarPorGrupoEPeriodo(
        grupoId: String,
        inicio: Long,
        fim: Long
    ): List<Recebimento> {

        return dao.listarPorGrupoEPeriodo(
            grupoId = grupoId,
            inicio = inicio,
            fim = fim
        )

    }

    fun totalPorGrupo(
        grupoId: String
    ): Double {

        return dao.totalPorGrupo(
            grupoId = grupoId
        )

    }

    fun quantidadePorGrupo(
        grupoId: String
    ): Int {

        return dao.quantidadePorGrupo(
            grupoId = grupoId
        )

    }

    fun listarPendentes(): List<Recebimento> {

        return dao.listarPendentes()

    }

    /**
     * Combines the group filter with the pending filter in one DAO call.
     */
    fun listarPendentesPorGrupo(
        grupoId: String
    ): List<Recebimento> {

        return dao.listarPendentesPorGrupo(
            grupoId = grupoId
        )

    }

    /**
     * Marks a row by its database id. marcarTransacaoComoEnviada below marks by transaction id
     * instead.
     */
    fun marcarComoEnviado(
        id: Long
    ) {

        dao.marcarComoEnviado(
            id = id
        )

    }

    fun marcarTransacaoComoEnviada(
        idTransacao: String
    ) {

        dao.marcarTransacaoComoEnviada(
            idTransacao = idTransacao
        )

    }

    /**
     * Closes this instance's DAO. Other calls on this object go to that same DAO afterwards.
     */
    fun fechar() {

        dao.fechar()

    }

}
