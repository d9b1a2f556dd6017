package com.example.sistemassd.service

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.example.sistemassd.account.AccountApi
import com.example.sistemassd.utils.Logger
import java.util.concurrent.TimeUnit

/**
 * Asks the account server for this device's due scheduled send and starts it like a send from
 * Enviar megas, so the USSD service answers the operator's menus and the result goes to the
 * history.
 */
class EnvioAgendadoWorker(
    context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    override fun doWork(): Result {
        val deviceId = AccountApi.deviceId(applicationContext)
        // The server marks a job "entregue" as soon as it hands it out, so nothing is claimed
        // that this phone can't start now.
        val motivo = when {
            deviceId == null -> "este dispositivo ainda não foi registado"
            AccountApi.token(applicationContext).isBlank() -> "nenhuma sessão iniciada"
            !AccountApi.hasPermission(applicationContext, "enviarMegas") -> "sem permissão para enviar megas"
            USSDManager.estaExecutando() -> "já existe uma execução em andamento"
            else -> null
        }
        if (deviceId == null || motivo != null) {
            Logger.info("Envios agendados: nada pedido ao servidor ($motivo).")
            return Result.success()
        }

        val resultado = AccountApi.claimRemoteJob(applicationContext, deviceId)
        val job = resultado.data.optJSONObject("job")
        if (!resultado.ok || job == null) {
            Logger.info("Envios agendados: ${resultado.data.optString("error").ifBlank { "nenhum envio devido" }}.")
            return Result.success()
        }
        Logger.info("Envio agendado ${job.optString("id")}: ${job.optInt("mb")} MB para ${job.optString("numero")}.")
        USSDManager.iniciarNovaOperacao(applicationContext, job.optString("id"), job.optString("numero"), job.optInt("mb").toString())
        return Result.success()
    }

    companion object {
        private const val NOME = "ssd_envios_agendados"

        /** Every 15 minutes, WorkManager's shortest period; KEEP leaves work already scheduled as it is. */
        fun agendar(context: Context) {
            val request = PeriodicWorkRequestBuilder<EnvioAgendadoWorker>(15, TimeUnit.MINUTES).build()
            WorkManager.getInstance(context.applicationContext)
                .enqueueUniquePeriodicWork(NOME, ExistingPeriodicWorkPolicy.KEEP, request)
        }
    }
}
