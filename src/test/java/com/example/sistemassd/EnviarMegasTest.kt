/*
 * Drives real mega transfers from EnviarMegasActivity while the real USSDAccessibilityService
 * answers operator dialogs that the test plays to it. Setup signs in, grants call and phone-state
 * permissions, installs one SIM, registers the success text and connects the service. enviar types
 * lines into the screen and clicks send, and marcacao reads which SIM account the following USSD
 * dial used. mostrar shows one dialog to the service and records what it typed when it clicks
 * "Enviar". The main looper only moves through avancar, so each test decides exactly when the
 * service's delays and the screen's polling run.
 */
package com.example.sistemassd

import android.Manifest
import android.app.Activity
import android.accessibilityservice.AccessibilityService
import android.content.ComponentName
import android.os.Looper
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.telephony.SubscriptionManager
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.example.sistemassd.TestSupport.entrar
import com.example.sistemassd.account.AccountApi
import com.example.sistemassd.account.lista
import com.example.sistemassd.model.ErroUSSD
import com.example.sistemassd.service.USSDAccessibilityService
import com.example.sistemassd.service.USSDManager
import com.example.sistemassd.storage.ConfigStorage
import com.example.sistemassd.storage.ErrosStorage
import com.example.sistemassd.storage.SucessosStorage
import com.example.sistemassd.utils.Constants
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import ssdstub.StubServer
import java.time.Duration

/** Sends megas through EnviarMegasActivity, with the operator's dialogs answered by the real service. */
@RunWith(RobolectricTestRunner::class)
class EnviarMegasTest {
    private lateinit var stub: StubServer
    private lateinit var servico: USSDAccessibilityService
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every text the service typed before clicking "Enviar", in order, kept across all mostrar
     * calls of one test.
     */
    private val respostas = mutableListOf<String>()

    @Before fun iniciar() {
        stub = TestSupport.iniciarStub()
        entrar(StubServer.ADMIN_EMAIL, StubServer.ADMIN_PASSWORD)
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
        USSDManager.reiniciar()
        chips(1)
        // Registering this text makes the last dialog in menus count as a successful transfer.
        SucessosStorage(app).adicionar("Transferencia efectuada com sucesso")
        servico = Robolectric.setupService(USSDAccessibilityService::class.java)
        // onServiceConnected is protected, so it is called by reflection to run the service's
        // connection setup.
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(servico)
    }

    @After fun parar() { stub.stop() }

    /** Vodacom cards in the first [total] slots, each with its phone account; a null [iccid] gives cards without one. */
    private fun chips(total: Int, iccid: String? = "8925800") = shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList((1..total).map {
        val conta = PhoneAccountHandle(ComponentName("com.android.phone", "Telefone"), "$it")
        app.getSystemService(TelecomManager::class.java).registerPhoneAccount(PhoneAccount.builder(conta, "SIM").setIsEnabled(true).build())
        SubscriptionInfoBuilder.newBuilder().setId(it).setSimSlotIndex(it - 1).setCarrierName("Vodacom").setIccId(iccid?.plus(it) ?: "").buildSubscriptionInfo()
    })

    /**
     * Builds a new screen on every call unless one is passed in.
     */
    private fun enviar(texto: String, ecra: EnviarMegasActivity = Robolectric.buildActivity(EnviarMegasActivity::class.java).setup().get()) =
        ecra.apply { findViewById<EditText>(R.id.edtNumero).setText(texto); findViewById<Button>(R.id.btnEnviarLocal).performClick() }

    /** SIM account of the next USSD dial, or null when nothing was dialled. */
    private fun marcacao() = shadowOf(app).nextStartedActivity
        ?.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, PhoneAccountHandle::class.java)?.id

    private fun texto(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun texto(a: Activity, id: Int) = texto(a.window.decorView, id)

    /**
     * Runs every main-looper task due within ms.
     */
    private fun avancar(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The phone shows an operator dialog (its text, an input and "Enviar") to the running service. */
    private fun mostrar(texto: String) {
        // Holds the last text the service typed into the field; the button listener appends it to
        // respostas.
        var digitado = ""
        val campo = AccessibilityNodeInfo.obtain().apply { className = "android.widget.EditText" }
        shadowOf(campo).setOnPerformActionListener { _, args ->
            digitado = args.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString(); true
        }
        val botao = AccessibilityNodeInfo.obtain().apply { className = "android.widget.Button"; text = "Enviar"; isClickable = true }
        shadowOf(botao).setOnPerformActionListener { _, _ -> respostas += digitado; true }
        // The root node carries the dialog text, with the field and button as its children.
        val raiz = AccessibilityNodeInfo.obtain().apply { text = texto }
        listOf(campo, botao).forEach { shadowOf(raiz).addChild(it) }
        shadowOf(servico).setRootInActiveWindow(raiz)
        // The window-state event makes the service read the root; the service clicks after
        // DELAY_ANTES_DO_CLIQUE, which is why time moves on by that amount.
        servico.onAccessibilityEvent(AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED))
        avancar(Constants.DELAY_ANTES_DO_CLIQUE)
    }

    /**
     * A full transfer takes six dialogs but produces five answers, because the service closes the
     * success dialog with BACK instead of clicking "Enviar".
     */
    private val menus = listOf("Vodacom 1. Saldo 8. Internet", "1. Comprar pacotes 2. Transferir megas", "Digita a quantidade de megas",
        "Digita o numero do recipiente", "Confirma a transferencia? 1. Sim", "Transferencia efectuada com sucesso")

    private fun menusAteAoSucesso() {
        menus.forEach(::mostrar)
        // Gives the screen one more of its 400 ms checks after the success.
        avancar(400)
    }

    /** Sends [texto] from [ecra]; the first transfer goes out on SIM 1 and succeeds. Gives the SIM of the dial that follows, if any. */
    private fun primeiroComSucesso(texto: String, ecra: EnviarMegasActivity? = null): String? {
        if (ecra == null) enviar(texto) else enviar(texto, ecra)
        assertEquals("1", marcacao())
        menusAteAoSucesso()
        // Leaves time for the next transfer to be dialled, so the following marcacao shows whether
        // one started.
        avancar(1000)
        return marcacao()
    }

    /**
     * The status the screen shows when no transfer could start.
     */
    private val naoIniciou = "Não foi possível iniciar a transferência. Verifique o SIM, os limites e o console."

    @Test fun enviaPelosMenusDaOperadoraEOHistoricoMostraELimpa() {
        // "10 GB" becomes 10240 MB (10 × 1024) in the answers, and the history stores the number
        // with a 258 prefix.
        val ecra = enviar("10 GB 841234567")
        assertEquals("1", marcacao())
        menusAteAoSucesso()
        assertEquals(listOf("8", "2", "10240", "841234567", "1"), respostas)
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(servico).globalActionsPerformed)
        assertEquals("Todos os envios da fila foram concluídos.\n1 transferências concluídas.", texto(ecra, R.id.txtEstadoEnvioLocal))

        val historico = Robolectric.buildActivity(HistoricoActivity::class.java).setup().get()
        val lista = historico.findViewById<ListView>(R.id.listaHistorico)
        val linha = lista.adapter.getView(0, null, lista)
        assertEquals(listOf("Número: 258841234567", "Pacote: 10240", "SUCESSO", "1", "1"), listOf(texto(linha, R.id.historicoNumero),
            texto(linha, R.id.historicoMb), texto(linha, R.id.historicoStatus), texto(historico, R.id.txtTotal), texto(historico, R.id.txtSucesso)))

        val limpar = historico.findViewById<Button>(R.id.btnLimpar)
        // Reads the latest dialog on every call, so the second check sees the dialog from the
        // second click.
        fun dialogo() = ShadowDialog.getLatestDialog() as AlertDialog
        limpar.performClick()
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the posted work so the list is refreshed after clearing.
        avancar(0)
        assertEquals(0, lista.adapter.count)
        limpar.performClick()
        // With nothing left, clicking clear again shows this message instead of a confirmation.
        assertEquals("Não existem registros para apagar.", dialogo().findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test fun envioAgendadoParaEsteTelemovelEFeitoUmaVezPeloTrabalhoPeriodico() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.escolherNoMenu(main, 1)
        // The devices screen's positive button registers this device, which the schedule below
        // targets.
        TestSupport.seguir(main, DispositivosActivity::class.java)
        TestSupport.esperar { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.esperar { AccountApi.myDevices(app).lista("devices").isNotEmpty() }
        // The schedule is due now, so the next period of the periodic work picks it up.
        AccountApi.createSchedule(app, JSONObject().put("numero", "846543210").put("mb", 300)
            .put("quando", System.currentTimeMillis()).put("deviceId", AccountApi.deviceId(app)))
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        // The unique periodic work must exist exactly once; setPeriodDelayMet then runs one of its
        // periods.
        val trabalho = WorkManager.getInstance(app).getWorkInfosForUniqueWork("ssd_envios_agendados").get().single().id
        driver.setPeriodDelayMet(trabalho)
        assertEquals("1", marcacao())
        // The worker hands the schedule's number and amount (300, as a Long) to USSDManager.
        assertEquals(listOf("846543210", 300L), listOf(USSDManager.obterNumeroDestino(), USSDManager.obterQuantidadeMB()))
        USSDManager.reiniciar()
        driver.setPeriodDelayMet(trabalho)
        // A second period after a reset dials nothing, so the schedule was sent only once.
        assertNull(marcacao())
    }

    @Test fun linhaSemQuantidadeSaldoCurtoELimiteDiarioDoCartaoRecusamOEnvio() {
        // A line with a number but no amount sets an error on the field and dials nothing.
        val ecra = enviar("841234567")
        assertEquals("Indique a quantidade e o número em cada linha. Ex.: 10 GB 841234567",
            ecra.findViewById<EditText>(R.id.edtNumero).error.toString())
        assertNull(marcacao())

        enviar("1 GB 841234567", ecra)
        assertEquals("1", marcacao())
        mostrar("Vodacom 1. Saldo 8. Internet")
        mostrar("1. Comprar pacotes 2. Transferir megas")
        // The reported 1000,50 MB is less than the 1024 MB that 1 GB needs, so the service stops
        // after answering "8" and "2".
        mostrar("Internet: 1000,50 MB. Digita a quantidade de megas")
        assertEquals(listOf("8", "2"), respostas)

        // With a daily limit of 1 transfer on SIM 1, the first line is sent and the second cannot
        // start, so no further dial follows.
        ConfigStorage(app).salvarLimiteTransferenciasSim(1, 1)
        assertNull(primeiroComSucesso("1 GB 841234567\n1 GB 851234567", ecra))
        assertEquals(naoIniciou, texto(ecra, R.id.txtEstadoEnvioLocal))

        // Another card in the slot sends; the first one, back the same day, still has its limit.
        chips(1, "8925809")
        enviar("1 GB 841234567", ecra)
        assertEquals("1", marcacao())
        // Cancelling stops the transfer on the other card before the first card is put back.
        ecra.findViewById<Button>(R.id.btnCancelarLocal).performClick()
        chips(1)
        enviar("1 GB 841234567", ecra)
        assertNull(marcacao())
    }

    @Test fun blocosDoFornecedorParamAoCancelarOuComErroEOBlocoAbaixoDe5GBEAvisado() {
        // Supplier mode is on, and this error text is registered so it is not repeated.
        ConfigStorage(app).salvarModoFornecedor(true)
        ErrosStorage(app).adicionar("Servico indisponivel", ErroUSSD.TipoErro.NAO_REPETIR)
        val ecra = Robolectric.buildActivity(EnviarMegasActivity::class.java).setup().get()
        // Scheduled sends of 20 GB, started as EnvioAgendadoWorker starts them.
        USSDManager.iniciarNovaOperacao(app, "agendado-1", "841234567", "20480")
        assertEquals("1", marcacao())
        // The screen checks its buttons every 400 ms; this puts the click before the check that follows the first block.
        avancar(100)
        menus.forEach(::mostrar)
        val cancelar = ecra.findViewById<Button>(R.id.btnCancelarLocal)
        // Cancel stays enabled while the blocks are running; clicking it leaves the second block
        // undialled.
        assertTrue(cancelar.isEnabled)
        cancelar.performClick()
        avancar(1000)
        assertNull(marcacao())

        USSDManager.iniciarNovaOperacao(app, "agendado-2", "841234567", "20480")
        assertEquals("1", marcacao())
        menusAteAoSucesso()
        avancar(1000)
        // After the first block succeeds, the second block is dialled on the same SIM.
        assertEquals("1", marcacao())
        mostrar("Vodacom 1. Saldo 8. Internet")
        mostrar("Servico indisponivel. Tente mais tarde")
        // The registered NAO_REPETIR error ends the operation in ERRO without another dial.
        assertEquals(USSDManager.Etapa.ERRO, USSDManager.obterEtapaAtual())

        // The screen splits 12 GB into 10 GB and 2 GB, and 2 GB is below the supplier's 5 GB.
        assertNull(primeiroComSucesso("12 GB 841234567", ecra))
        assertEquals(naoIniciou, texto(ecra, R.id.txtEstadoEnvioLocal))
    }

    @Test fun doisCartoesDaOperadoraSemICCIDTemCadaUmOSeuLimite() {
        // Both cards have an empty ICCID; each gets a daily limit of 1 below.
        chips(2, null)
        (1..2).forEach { ConfigStorage(app).salvarLimiteTransferenciasSim(it, 1) }
        // The second line goes out on SIM 2 because SIM 1 has used its one transfer, so the two
        // cards are counted apart.
        assertEquals("2", primeiroComSucesso("1 GB 841234567\n1 GB 851234567"))
    }

    @Test fun erroConfiguradoTrocarSimRepeteATransferenciaNoSim2() {
        chips(2)
        // TROCAR_SIM makes the service close the error dialog with BACK and dial the same transfer
        // again on the other SIM.
        ErrosStorage(app).adicionar("Servico indisponivel", ErroUSSD.TipoErro.TROCAR_SIM)
        enviar("10 GB 841234567")
        assertEquals("1", marcacao())
        mostrar("Vodacom 1. Saldo 8. Internet")
        mostrar("Servico indisponivel. Tente mais tarde")
        assertEquals("2", marcacao())
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(servico).globalActionsPerformed)
        menusAteAoSucesso()
        // Only SIM 2 ends up with a finished transfer; the failed try on SIM 1 is not counted.
        assertEquals(listOf(1, 0), listOf(2, 1).map { USSDManager.quantidadeTransferenciasFinalizadas(app, it) })
    }
}
