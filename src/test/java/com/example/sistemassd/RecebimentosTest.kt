/*
 * Tests that turn operator SMS into stored receipts, shown on screen and uploaded. sms broadcasts
 * an SMS_RECEIVED intent built from PDUs and idles the main looper so the app's receiver runs. The
 * tests then read RecebimentoStorage directly, open RecebimentosActivity, or run
 * RecebimentoSyncWorker against the stub, which can be set to refuse uploads.
 */
package com.example.sistemassd

import android.content.Intent
import android.os.Looper
import android.provider.Telephony
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.work.testing.TestListenableWorkerBuilder
import com.android.internal.telephony.GsmAlphabet
import com.example.sistemassd.TestSupport.entrar
import com.example.sistemassd.TestSupport.seguir
import com.example.sistemassd.service.RecebimentoSyncWorker
import com.example.sistemassd.storage.ConfigStorage
import com.example.sistemassd.storage.RecebimentoStorage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ssdstub.StubServer

@RunWith(RobolectricTestRunner::class)
class RecebimentosTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Created on first use.
     */
    private val storage by lazy { RecebimentoStorage(app) }
    private lateinit var stub: StubServer

    private val mpesa = "Confirmado ABC123XYZ. Recebeste 1,150.00MT de 841234567 - JOAO. Novo saldo M-Pesa: 500.00MT."
    /**
     * The e-Mola text is split in two so it arrives as a message of two parts in one broadcast.
     */
    private val emola = listOf("ID da transacao: PP2401.A567. Recebeste 75.50MT ", "de conta 861234567, MARIA.")

    @Before fun iniciar() { stub = TestSupport.iniciarStub() }

    @After fun parar() { stub.stop() }

    /** An SMS-DELIVER PDU from an alphanumeric sender, GSM 7-bit text, no SMSC. */
    private fun pdu(remetente: String, texto: String): ByteArray {
        val endereco = GsmAlphabet.stringToGsm7BitPacked(remetente)
        return byteArrayOf(0, 4, ((endereco.size - 1) * 2).toByte(), 0xD0.toByte()) +
            endereco.copyOfRange(1, endereco.size) + byteArrayOf(0, 0, 0x42, 0x10, 0x10, 0, 0, 0, 0) +
            GsmAlphabet.stringToGsm7BitPacked(texto)
    }

    private fun sms(remetente: String, vararg partes: String) {
        // "pdus" and "format" are the extras that Telephony.Sms.Intents.getMessagesFromIntent
        // reads.
        app.sendBroadcast(Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
            .putExtra("pdus", partes.map { pdu(remetente, it) }.toTypedArray<Any>()).putExtra("format", "3gpp"))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun smsDasOperadorasViramRecebimentosNoEcra() {
        sms("M-PESA", mpesa)
        sms("e-Mola", *emola.toTypedArray())
        // The destructuring expects the e-Mola receipt first after sorting by operator.
        val (e, m) = storage.listarTodos().sortedBy { it.operadora }
        // "1,150.00MT" is read with the comma as a thousands separator, giving 1150.0.
        assertEquals(listOf(1150.0, "ABC123XYZ", "841234567"), listOf(m.valor, m.idTransacao, m.numero))
        assertEquals(listOf(75.5, "PP2401.A567", "861234567"), listOf(e.valor, e.idTransacao, e.numero))

        entrar(StubServer.ADMIN_EMAIL, StubServer.ADMIN_PASSWORD)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<Button>(R.id.btnRecebimentos).performClick()
        val ecra = seguir(main, RecebimentosActivity::class.java)
        fun texto(id: Int) = ecra.findViewById<TextView>(id).text.toString()
        // Amounts are shown with a no-break space between thousands and a decimal comma; the total
        // is 1150 + 75.5 = 1225.5.
        assertEquals("M-Pesa: 1\u00a0150,00 MT", texto(R.id.txtTotalMpesa))
        assertEquals("e-Mola: 75,50 MT", texto(R.id.txtTotalEmola))
        assertEquals("Total recebido: 1\u00a0225,50 MT", texto(R.id.txtValorRecebimentos))
        assertEquals("Recebimentos de hoje: 2", texto(R.id.txtTotalRecebimentos))
        assertEquals(2, ecra.findViewById<ListView>(R.id.listaRecebimentos).adapter.count)
    }

    @Test fun smsRepetidaOuSemRecebimentoNaoSeGuarda() {
        sms("M-PESA", mpesa)
        sms("M-PESA", mpesa)
        // Repeating the same transaction stores nothing new, and an outgoing "Transferiste"
        // message is not a receipt.
        sms("M-PESA", "Confirmado QQQ111. Transferiste 20.00MT para 841111111.")
        assertEquals(listOf("ABC123XYZ"), storage.listarTodos().map { it.idTransacao })
    }

    @Test fun workerEnviaPendentesEUmErroDeixaOsPendentes() {
        // Enables syncing and points it at the stub's receipts path.
        ConfigStorage(app).apply { salvarRecebimentosAtivados(true); salvarApiUrl(stub.url() + "/api/recebimentos") }
        sms("M-PESA", mpesa)
        // Builds a new worker on every call and runs doWork to completion.
        val worker = { runBlocking { TestListenableWorkerBuilder<RecebimentoSyncWorker>(app).build().doWork() } }
        stub.recusarRecebimentos = true
        worker()
        // While the stub refuses, the receipt stays pending and nothing is stored.
        assertEquals(1, storage.listarPendentes().size)
        assertTrue(stub.recebimentos.isEmpty())
        stub.recusarRecebimentos = false
        worker()
        // Once accepted, the receipt reaches the stub and is no longer pending.
        assertEquals("ABC123XYZ", stub.recebimentos.single().getString("idTransacao"))
        assertTrue(storage.listarPendentes().isEmpty())
    }
}
