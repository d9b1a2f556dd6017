/*
 * Sends pending received payments to the API one at a time, in the order storage lists them, and
 * marks each as sent once the API confirms it. Every exit returns success, so WorkManager's own
 * retry never runs. Retries are scheduled through RecebimentoSyncScheduler instead, and only while
 * the option stays enabled. An empty queue ends the loop without scheduling another run.
 */
package com.example.sistemassd.service

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.example.sistemassd.network.RecebimentoApi
import com.example.sistemassd.network.ResultadoEnvioRecebimento
import com.example.sistemassd.storage.ConfigStorage
import com.example.sistemassd.storage.RecebimentoStorage
import com.example.sistemassd.utils.Logger

class RecebimentoSyncWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val config = ConfigStorage(applicationContext)

        if (!config.obterRecebimentosAtivados()) {
            Logger.info("Sincronização de recebimentos parada: opção desativada.")
            return Result.success()
        }

        val storage = RecebimentoStorage(applicationContext)

        val pendentes = try {
            storage.listarPendentes()
        } catch (erro: Exception) {
            Logger.erro("Não foi possível ler a fila de recebimentos: ${erro.message}")
            return tentarNovamenteEm10Segundos("erro ao ler a fila")
        }

        if (pendentes.isEmpty()) return Result.success()

        val endpoint = config.obterApiUrl().trim()
        if (endpoint.isBlank()) {
            Logger.aviso("Existem recebimentos pendentes, mas a URL da API não foi configurada. Nova tentativa em 10 segundos.")
            return tentarNovamenteEm10Segundos("URL da API não configurada")
        }

        for (recebimento in pendentes) {
            // The setting is read again for each item, so turning the option off stops the batch
            // before the next send.
            if (!config.obterRecebimentosAtivados()) return Result.success()

            val resultado = try {
                RecebimentoApi.enviarDetalhado(config, recebimento)
            } catch (erro: Exception) {
                // A thrown exception is treated like an API failure, and the message keeps the
                // exception type.
                ResultadoEnvioRecebimento(
                    false,
                    "${erro.javaClass.simpleName}: ${erro.message ?: "erro desconhecido"}"
                )
            }

            if (resultado.sucesso) {
                try {
                    storage.marcarComoEnviado(recebimento.id)
                    Logger.sucesso("Recebimento ${recebimento.idTransacao} enviado e confirmado pela API.")
                } catch (erro: Exception) {
                    // The API has already accepted this record, but it is not marked locally, so a
                    // later run may send it again.
                    Logger.erro("Recebimento enviado, mas não foi possível atualizar o estado local: ${erro.message}")
                    return tentarNovamenteEm10Segundos("erro ao atualizar o estado local")
                }
            } else {
                Logger.erro(
                    "Falha no envio do recebimento ${recebimento.idTransacao}: " +
                        "${resultado.mensagem}. O registo continua pendente; nova tentativa em 10 segundos."
                )
                // The first failure stops the batch, so the remaining records wait for the retry
                // and keep their order.
                return tentarNovamenteEm10Segundos(resultado.mensagem)
            }
        }

        // The queue is read again so that records stored after the first read are not left
        // waiting.
        return if (storage.listarPendentes().isNotEmpty()) {
            tentarNovamenteEm10Segundos("ainda existem recebimentos pendentes")
        } else {
            Result.success()
        }
    }

    /**
     * motivo is only logged. Nothing is scheduled once the option is off, which ends the loop.
     */
    private fun tentarNovamenteEm10Segundos(motivo: String): Result {
        val config = ConfigStorage(applicationContext)
        if (config.obterRecebimentosAtivados()) {
            Logger.info("Próxima tentativa de sincronização em 10 segundos ($motivo).")
            RecebimentoSyncScheduler.agendarTentativaEm10Segundos(applicationContext)
        }
        return Result.success()
    }
}
