/*
 * Robolectric tests of the devices and schedules screens, run against a stub server that each test
 * starts and signs in to as its admin, and stops afterwards. Each screen is opened from
 * MainActivity's menu and then driven through its latest AlertDialog. Helpers read the dialog's
 * list items, click its positive button and pick items, while esperar polls until the expected
 * list appears. The schedule tests share formulario, which registers a device and reaches the
 * form's EditText fields, so a test only fills them and submits.
 */
package com.example.sistemassd

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.widget.EditText
import android.widget.LinearLayout
import com.example.sistemassd.TestSupport.entrar
import com.example.sistemassd.TestSupport.esperar
import com.example.sistemassd.TestSupport.seguir
import com.example.sistemassd.account.AccountApi
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import ssdstub.StubServer

@RunWith(RobolectricTestRunner::class)
class DispositivosAgendamentosTest {
    private lateinit var stub: StubServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun iniciar() {
        stub = TestSupport.iniciarStub()
        entrar(StubServer.ADMIN_EMAIL, StubServer.ADMIN_PASSWORD)
    }

    @After fun parar() { stub.stop() }

    /**
     * Reads the latest dialog on every call, so after a click that opens another dialog it returns
     * the new one; the cast expects the platform AlertDialog.
     */
    private fun dialogo() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    /**
     * Gives an empty list while the dialog has no list view, such as a form, so polling conditions
     * stay false instead of failing.
     */
    private fun itens() = if (dialogo().listView == null) emptyList() else shadowOf(dialogo()).items.map { it.toString() }

    /** Opens [classe] through item [item] of MainActivity's menu, and waits for its first list. */
    private fun <T : Activity> abrir(item: Int, classe: Class<T>): T {
        // A fresh MainActivity is built for every call.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.escolherNoMenu(main, item)
        return seguir(main, classe).also { esperar { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true } }
    }

    /** On AgendarEnviosActivity: Novo agendamento, the first device, and the form's fields. */
    private fun formulario(): List<EditText> {
        // Registering "d1" first makes the device picker show exactly one row, "Telemovel", which
        // the wait below expects.
        AccountApi.registerThisDevice(app, "d1", "Telemovel")
        abrir(2, AgendarEnviosActivity::class.java)
        dialogo().getButton(BUTTON_POSITIVE).performClick()
        esperar { itens() == listOf("Telemovel") }
        // Picking the device turns the dialog into the form, whose view must be a LinearLayout
        // holding only EditTexts, or the casts below throw.
        shadowOf(dialogo()).clickOnItem(0)
        val campos = shadowOf(dialogo()).view as LinearLayout
        return (0 until campos.childCount).map { campos.getChildAt(it) as EditText }
    }

    @Test fun esteDispositivoRegistadoEDesativado() {
        // Menu item 1 opens the devices screen; the positive button registers this device.
        abrir(1, DispositivosActivity::class.java)
        dialogo().getButton(BUTTON_POSITIVE).performClick()
        // The device shows as active right after registering; clicking its row switches it to
        // deactivated.
        esperar { itens() == listOf("robolectric [ATIVO]") }
        shadowOf(dialogo()).clickOnItem(0)
        esperar { itens() == listOf("robolectric [DESATIVADO]") }
    }

    @Test fun agendamentoDoFormularioListado() {
        // A schedule one hour ahead (3600000 ms) for "d1", created through the API while the form
        // is open, so the list ends up with two rows.
        val futuro = JSONObject().put("numero", "921").put("mb", 100).put("quando", System.currentTimeMillis() + 3600000).put("deviceId", "d1")
        val campos = formulario()
        assertEquals(201, AccountApi.createSchedule(app, futuro).status)
        campos[0].setText("923000000")
        campos[1].setText("500")
        dialogo().getButton(BUTTON_POSITIVE).performClick()
        // The form's schedule must be the second of exactly two rows; only its number, amount and
        // status suffix are fixed by the test.
        esperar { itens().size == 2 && itens()[1].startsWith("923000000 — 500 MB") && itens()[1].endsWith("[ATIVO]") }
    }

    @Test fun numeroVazioRecusadoAntesDoPedido() {
        // Only the amount is filled; the number field stays empty.
        formulario()[1].setText("500")
        dialogo().getButton(BUTTON_POSITIVE).performClick()
        esperar { ShadowToast.getTextOfLatestToast() == "Informe o número de destino." }
        // No stored schedules shows that no request reached the stub.
        assertEquals(0, AccountApi.getSchedules(app).data.getJSONArray("schedules").length())
    }
}
