/*
 * Keeps at most one named chain of sync work for received payments and enqueues
 * RecebimentoSyncWorker either at once or after a 10-second delay, always requiring a network
 * connection. The worker calls back here to schedule its own retries, which forms a repeating loop
 * while the option is enabled.
 */
package com.example.sistemassd.service

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object RecebimentoSyncScheduler {
    private const val ONCE_NAME = "ssd_recebimentos_pendentes"
    private const val INTERVALO_TENTATIVA_SEGUNDOS = 10L

    private fun constraints() = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    /**
     * Disabling cancels the named work, including any retry already queued.
     */
    fun configurar(context: Context, ativo: Boolean) {
        val wm = WorkManager.getInstance(context.applicationContext)
        if (ativo) {
            solicitarAgora(context)
        } else {
            wm.cancelUniqueWork(ONCE_NAME)
        }
    }

    fun solicitarAgora(context: Context) {
        agendar(context, 0L)
    }

    fun agendarTentativaEm10Segundos(context: Context) {
        agendar(context, INTERVALO_TENTATIVA_SEGUNDOS)
    }

    private fun agendar(context: Context, atrasoSegundos: Long) {
        val request = OneTimeWorkRequestBuilder<RecebimentoSyncWorker>()
            .setConstraints(constraints())
            .setInitialDelay(atrasoSegundos, TimeUnit.SECONDS)
            .build()

        // APPEND_OR_REPLACE places a request enqueued while the worker is still running after that
        // run, instead of cancelling it.
        WorkManager.getInstance(context.applicationContext)
            .enqueueUniqueWork(ONCE_NAME, ExistingWorkPolicy.APPEND_OR_REPLACE, request)
    }
}
