/*
 * Tests credit transfers through TransferirCreditoActivity and USSDAccessibilityService. Before
 * each test the stub server is started and the admin is logged in, and the app gets one Vodacom
 * SIM with a matching phone account. After the test the server is stopped. A test fills in the
 * screen, checks the dial intent, then feeds operator dialogs through dialogo, which returns what
 * the service typed. The flow always ends with a message that has no field, after which
 * TransferenciaCreditoManager.ativo must be false.
 */
package com.example.sistemassd

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.telephony.SubscriptionManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.example.sistemassd.service.TransferenciaCreditoManager
import com.example.sistemassd.service.USSDAccessibilityService
import com.example.sistemassd.storage.ConfigStorage
import com.example.sistemassd.utils.Constants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import org.robolectric.shadows.ShadowToast
import ssdstub.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TransferenciaCreditoTest {
    private lateinit var stub: StubServer
    private val app = RuntimeEnvironment.getApplication()
    private val servico = Robolectric.setupService(USSDAccessibilityService::class.java)

    @Before fun iniciar() {
        stub = TestSupport.iniciarStub()
        TestSupport.entrar(StubServer.ADMIN_EMAIL, StubServer.ADMIN_PASSWORD)
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setCarrierName("Vodacom").buildSubscriptionInfo()
        )
        // The handle id "1" matches the subscription id 1 given above.
        val conta = PhoneAccountHandle(ComponentName(app, "Sim"), "1")
        app.getSystemService(TelecomManager::class.java)
            .registerPhoneAccount(PhoneAccount.builder(conta, "Vodacom").setIsEnabled(true).build())
    }

    @After fun parar() { stub.stop() }

    /**
     * A new screen on every call, so values it shows on start-up, such as the daily limit, reflect
     * what earlier transfers stored.
     */
    private fun ecra() = Robolectric.buildActivity(TransferirCreditoActivity::class.java).setup().get()

    private fun TransferirCreditoActivity.transferir(valor: String, numero: String) {
        findViewById<EditText>(R.id.edtValorCredito).setText(valor)
        findViewById<EditText>(R.id.edtNumeroCredito).setText(numero)
        findViewById<Button>(R.id.btnIniciarCredito).performClick()
    }

    /** Shows an operator dialog to the service; returns what it typed into the dialog's field. */
    private fun dialogo(texto: String, comCampo: Boolean = true): String? {
        val root = AccessibilityNodeInfo().apply { text = texto }
        val campo = AccessibilityNodeInfo().apply { className = "android.widget.EditText"; isEditable = true }
        var digitado: String? = null
        shadowOf(campo).setOnPerformActionListener { _, args ->
            digitado = args?.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE)?.toString(); true
        }
        if (comCampo) shadowOf(root).addChild(campo)
        shadowOf(root).addChild(AccessibilityNodeInfo().apply { className = "android.widget.Button"; isClickable = true; text = "Enviar" })
        shadowOf(servico).setRootInActiveWindow(root)
        servico.onAccessibilityEvent(AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED))
        // Runs the service's delayed reply, so digitado is filled before it is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.DELAY_ANTES_DO_CLIQUE))
        return digitado
    }

    /**
     * Keeps only the digits of the limit label, so separators vanish. After the 150,50 transfer
     * the leading digits go from 2000000 to 1984950, that is 20000,00 less 150,50 read with two
     * decimals.
     */
    private fun limite(ecra: TransferirCreditoActivity) = ecra.findViewById<TextView>(R.id.txtLimiteSimCredito).text.filter { it.isDigit() }.toString()

    @Test fun transfereCreditoPelosMenusEDescontaDoLimite() {
        val ecra = ecra()
        assertEquals("20000002000000", limite(ecra))
        // The value is entered with a decimal comma; the service later types it with a dot, as
        // 150.50.
        ecra.transferir("150,50", "841234567")
        assertTrue(ecra.findViewById<TextView>(R.id.txtEstadoCredito).text.startsWith("USSD iniciado"))
        assertEquals("tel:*162%23", shadowOf(app).nextStartedActivity.data.toString())
        // The service answers with the number of the line whose text it needs: 5 for Serviços,
        // then 3 for Transferir Crédito, then the phone number, the amount and 1 to confirm.
        assertEquals("5", dialogo("Vodacom\n1. Saldo\n2. Pacotes\n5. Serviços"))
        assertEquals("3", dialogo("Serviços\n1. Recarregar\n3. Transferir Crédito"))
        assertEquals("841234567", dialogo("Introduza o número"))
        assertEquals("150.50", dialogo("Introduza o valor"))
        assertEquals("1", dialogo("Transferir 150.50 MT para 841234567?\n1. Confirmar\n2. Cancelar"))
        // The success message has no field; it ends the transfer, and the new screen shows the
        // reduced limit.
        dialogo("Transferência efectuada com sucesso.", comCampo = false)
        assertFalse(TransferenciaCreditoManager.ativo)
        val depois = ecra()
        assertEquals("19849502000000", limite(depois))

        // 19900 is more than the 19849,50 left, so the value field gets an error and nothing is
        // dialled.
        depois.transferir("19900", "841234567")
        assertEquals("O valor excede o limite diário restante deste SIM", depois.findViewById<EditText>(R.id.edtValorCredito).error)
        // A number that is not Mozambican is refused on the number field.
        depois.transferir("10", "+55 21 91234 5678")
        assertEquals("Introduza um número moçambicano válido", depois.findViewById<EditText>(R.id.edtNumeroCredito).error)
        assertFalse(TransferenciaCreditoManager.ativo)
    }

    /**
     * With two SIMs and the saved SIM set by salvarSim(1), picking spinner position 1 makes the
     * dial intent carry phone account "2". The choice on screen wins over the stored one.
     */
    @Test fun transfereNoSimEscolhidoENaoNoGuardado() {
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(*(1..2).map {
            SubscriptionInfoBuilder.newBuilder().setId(it).setSimSlotIndex(it - 1).setCarrierName("Vodacom").buildSubscriptionInfo()
        }.toTypedArray())
        app.getSystemService(TelecomManager::class.java)
            .registerPhoneAccount(PhoneAccount.builder(PhoneAccountHandle(ComponentName(app, "Sim"), "2"), "Vodacom").setIsEnabled(true).build())
        ConfigStorage(app).salvarSim(1)
        val ecra = ecra()
        ecra.findViewById<Spinner>(R.id.spSimCredito).setSelection(1)
        ecra.transferir("1500", "842345678")
        assertTrue(ecra.findViewById<TextView>(R.id.txtEstadoCredito).text.contains("pelo SIM 2"))
        assertEquals("2", shadowOf(app).nextStartedActivity
            .getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, PhoneAccountHandle::class.java)?.id)
        // A cancellation message with no field also ends the transfer.
        dialogo("Operação cancelada.", comCampo = false)
        assertFalse(TransferenciaCreditoManager.ativo)
    }

    /**
     * A number with the 258 prefix is accepted and starts a transfer. A second start from another
     * screen is refused with a toast while the first is active.
     */
    @Test fun segundoInicioDuranteUmaTransferenciaERecusado() {
        ecra().transferir("100", "258841234567")
        assertTrue(TransferenciaCreditoManager.ativo)
        ecra().transferir("100", "258841234567")
        assertEquals("Já existe uma transferência de crédito em andamento.", ShadowToast.getTextOfLatestToast())
        dialogo("Operação cancelada.", comCampo = false)
        assertFalse(TransferenciaCreditoManager.ativo)
        // The cancelled transfer leaves the limit at its starting digits, so nothing is deducted
        // without a success message.
        assertEquals("20000002000000", limite(ecra()))
    }
}
