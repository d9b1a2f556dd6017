/*
 * Runs the stock-production flow end to end under Robolectric, with operator USSD screens faked as
 * accessibility node trees delivered to StockUSSDAccessibilityService. telefone builds a phone the
 * app can dial from: permissions, one Vodacom subscription and an enabled call-provider account.
 * Each dialogo call records any text the service types into the dialog's field (respostas) and
 * each click on Enviar (cliques). It then advances the main looper by
 * Constants.DELAY_ANTES_DO_CLIQUE so the service's delayed reply has run. The tests assert on
 * these records, the dialled number, the spoken phrases and what StockManager and the screen
 * report.
 */
package com.example.sistemassd

import android.Manifest
import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK
import android.content.ComponentName
import android.os.Looper
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.telephony.SubscriptionManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.sistemassd.service.StockManager
import com.example.sistemassd.service.StockUSSDAccessibilityService
import com.example.sistemassd.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import org.robolectric.shadows.ShadowTextToSpeech
import ssdstub.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StockTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var servico: StockUSSDAccessibilityService
    /**
     * Every text the service set into a dialog's editable field, in order, across all dialogs of
     * one test.
     */
    private val respostas = mutableListOf<String>()
    /**
     * Counts only clicks on the Enviar button, so a dialog the service reads but does not submit
     * leaves it unchanged.
     */
    private var cliques = 0
    /**
     * Offers menu with the balance as %s, written with a decimal comma. The tests fill in 500,00
     * (above every listed price) or 100,00, which is below the 120MT and 150MT lines.
     */
    private val ofertas = "Ofertas Stock\n1) 1.7GB 60MT\n2) 7GB 150MT\n3) 5GB 120MT\nSaldo: %s MT"

    /**
     * Must run before each test: without a subscription and an enabled phone account the app has
     * no SIM to dial on. The service is created last, once the phone is set up.
     */
    @Before fun telefone() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setCarrierName("Vodacom").setIccId("8925801").buildSubscriptionInfo()
        )
        val conta = PhoneAccountHandle(ComponentName("com.android.phone", "Telefone"), "1")
        val telecom = app.getSystemService(TelecomManager::class.java)
        telecom.registerPhoneAccount(PhoneAccount.builder(conta, "SIM 1").setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).build())
        shadowOf(telecom).enablePhoneAccount(conta, true)
        servico = Robolectric.setupService(StockUSSDAccessibilityService::class.java)
    }

    /** Um diálogo da operadora entregue ao serviço, como o telefone faria. */
    private fun dialogo(mensagem: String) {
        // Builds a bare node with a class name and optional text; the service is given nothing but
        // these nodes.
        fun no(classe: String, texto: String? = null) = AccessibilityNodeInfo.obtain().apply { className = classe; text = texto }
        val campo = no("android.widget.EditText").apply { isEditable = true }
        // Captures the ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE argument of the service's set-text
        // action; returning true reports the action as performed.
        shadowOf(campo).setOnPerformActionListener { _, args ->
            respostas += args.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString(); true
        }
        val enviar = no("android.widget.Button", "Enviar").apply { isClickable = true }
        shadowOf(enviar).setOnPerformActionListener { _, _ -> cliques++; true }
        val raiz = no("android.widget.FrameLayout")
        // The root holds the message, the field and the button as direct children, so the service
        // sees a flat dialog.
        listOf(no("android.widget.TextView", mensagem), campo, enviar).forEach { shadowOf(raiz).addChild(it) }
        shadowOf(servico).setRootInActiveWindow(raiz)
        // The window-state-changed event is what makes the service read the root set just above;
        // setting the root alone triggers nothing.
        servico.onAccessibilityEvent(AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED))
        // Lets the delayed work posted by the service run, so respostas and cliques are filled
        // when the call returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.DELAY_ANTES_DO_CLIQUE))
    }

    /**
     * Reads the phrases of the last TextToSpeech instance created, so it only sees speech from the
     * app's most recent engine.
     */
    private fun falado() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList

    /**
     * Opens the stock screen through settings menu item 3 while the stub server is up, then stops
     * the server, so the production itself runs with no server.
     */
    @Test fun produzDuasVezes7GBAteFinalizar() {
        val stub = TestSupport.iniciarStub()
        TestSupport.entrar(StubServer.ADMIN_EMAIL, StubServer.ADMIN_PASSWORD)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.escolherNoMenu(main, 3)
        val stock = TestSupport.seguir(main, StockActivity::class.java)
        stub.stop()

        val quantidade = stock.findViewById<EditText>(R.id.edtQuantidadeProducoes)
        val produzir = stock.findViewById<Button>(R.id.btnProduzirStock)
        quantidade.setText("0")
        produzir.performClick()
        // A quantity of 0 is rejected on the field itself and no production starts.
        assertEquals("Introduza uma quantidade de produções superior a zero", quantidade.error.toString())
        assertFalse(StockManager.estaAtivo(app))

        stock.findViewById<Button>(R.id.radioStock7GB).performClick()
        quantidade.setText("2")
        stock.findViewById<Button>(R.id.btnSelecionarSim1).performClick()
        produzir.performClick()
        // The app dials *162#, with '#' URL-encoded as %23 in the tel: URI.
        assertEquals("tel:*162%23", shadowOf(app).nextStartedActivity.data.toString())
        // Each round is one production: the main menu gets "3" (Mensais), the offers get "2" (the
        // 7GB line), and the confirmation of 7168MB (7 × 1024) gets no answer or click.
        repeat(2) { vez ->
            dialogo("SoPraTi Internet: as melhores ofertas\n1) Diarias\n3) Mensais")
            dialogo(ofertas.format("500,00"))
            dialogo("Recebeste 7168MB do teu pacote Stock. Obrigado")
            // O serviço marca a produção seguinte só depois da primeira confirmação.
            assertEquals(vez == 0, shadowOf(app).nextStartedActivity != null)
        }
        // Two rounds of two answers each; cliques equals 4 because only the two menus per round
        // are submitted.
        assertEquals(listOf("3", "2", "3", "2"), respostas)
        assertEquals(4, cliques)
        assertEquals("PRODUÇÃO 2 DE 2 CONCLUÍDA", falado().last())
        // Lets the screen's delayed updates land before its labels are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals("Concluídas: 2", stock.findViewById<TextView>(R.id.txtConcluidasStock).text.toString())
        assertEquals("Resultado: FINALIZADO", stock.findViewById<TextView>(R.id.txtResultadoStock).text.toString())
    }

    /**
     * Uses a fresh StockActivity with no package picked. Each of the two runs is cancelled right
     * after the offers menu, and both runs answer "2". Cancelling therefore does not change which
     * offers line the next run picks.
     */
    @Test fun produzirDepoisDeCancelarRespondeAoMesmoMenu() {
        val stock = Robolectric.buildActivity(StockActivity::class.java).setup().get()
        stock.findViewById<EditText>(R.id.edtQuantidadeProducoes).setText("3")
        repeat(2) {
            stock.findViewById<Button>(R.id.btnProduzirStock).performClick()
            dialogo(ofertas.format("500,00"))
            stock.findViewById<Button>(R.id.btnCancelarStock).performClick()
        }
        assertEquals(listOf("2", "2"), respostas)
    }

    /**
     * Runs once with voice on for each event and once with voice off, each starting one production
     * directly through StockManager. Each run meets a balance of 100,00, below the price of the
     * line being produced.
     */
    @Test fun saldoAbaixoDoPrecoParaFechaEFalaSalvoSemVoz() {
        for (modo in listOf(StockManager.MODO_VOZ_CADA, StockManager.MODO_VOZ_DESATIVADA)) {
            StockManager.definirModoVoz(app, modo)
            StockManager.iniciarProducao(app, 1)
            dialogo(ofertas.format("100,00"))
            assertFalse(StockManager.estaAtivo(app))
            assertEquals("ATIVAÇÃO FALHOU: SALDO INSUFICIENTE", StockManager.obterResultado(app))
        }
        // No answer was typed in either run, so the service never picks an offer it cannot afford.
        assertEquals(emptyList<String>(), respostas)
        // One Back action per run closes the operator dialog.
        assertEquals(listOf(GLOBAL_ACTION_BACK, GLOBAL_ACTION_BACK), shadowOf(servico).globalActionsPerformed)
        // Only one phrase across both runs: the MODO_VOZ_DESATIVADA run adds nothing, though its
        // result text is the same.
        assertEquals(listOf("ATIVAÇÃO FALHOU: SALDO INSUFICIENTE"), falado())
    }
}
