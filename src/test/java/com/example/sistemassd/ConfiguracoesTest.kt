/*
 * Robolectric tests of the settings screens. Transfer limits and supplier mode survive reopening,
 * and an out-of-range limit is refused. USSD failure rules and success messages are added and
 * removed both in the list and in storage. The receipts API settings enqueue the unique
 * WorkManager job. The SIM screen saves trimmed numbers and the chosen SIM. The main menu opens
 * the settings, SIM and transfer screens.
 */
package com.example.sistemassd

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.work.WorkManager
import com.example.sistemassd.databinding.ActivityConfiguracoesBinding
import com.example.sistemassd.storage.ConfigStorage
import com.example.sistemassd.storage.ErrosStorage
import com.example.sistemassd.storage.SucessosStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ssdstub.StubServer

@RunWith(RobolectricTestRunner::class)
class ConfiguracoesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Initialises WorkManager for the test so the screen can enqueue work, then binds the
     * activity's root view to reach its fields.
     */
    private fun abrir(): ActivityConfiguracoesBinding {
        TestSupport.iniciarWorkManager()
        val atividade = Robolectric.buildActivity(ConfiguracoesActivity::class.java).setup().get()
        return ActivityConfiguracoesBinding.bind(atividade.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
    }

    @Test fun limitesEModoFornecedorGuardados() {
        var b = abrir()
        b.edtLimiteSim1Local.setText("9")
        b.edtLimiteSim2Local.setText("10")
        b.chkFornecedorLocal.isChecked = true
        b.btnGuardarLocal.performClick()
        b = abrir()
        assertEquals("9", b.edtLimiteSim1Local.text.toString())
        assertEquals("10", b.edtLimiteSim2Local.text.toString())
        assertTrue(b.chkFornecedorLocal.isChecked)
        // 11 is outside the accepted 9 or 10: the toast states the rule, and both storage and the
        // field keep 9.
        b.edtLimiteSim1Local.setText("11")
        b.btnGuardarLocal.performClick()
        assertEquals("Limite inválido: use 9 ou 10 transferências.", ShadowToast.getTextOfLatestToast())
        assertEquals(9, ConfigStorage(app).obterLimiteTransferenciasSim(1))
        assertEquals("9", b.edtLimiteSim1Local.text.toString())
    }

    @Test fun regraDeFalhaEMensagemDeSucesso() {
        val b = abrir()
        b.edtMensagemFalhaUssd.setText("Sistema ocupado")
        // Spinner position 1 is stored as TROCAR_SIM, with a repeat count of 2.
        b.spnAcaoFalhaUssd.setSelection(1)
        b.edtRepeticoesFalhaUssd.setText("2")
        b.btnAdicionarFalhaUssd.performClick()
        assertEquals("TROCAR_SIM", ErrosStorage(app).listar().single().tipo.name)
        assertEquals(1, b.listaRegrasFalhaUssd.childCount)
        // Tapping a rule opens a confirmation dialog whose positive button deletes it. The list is
        // refreshed later, hence the wait.
        b.listaRegrasFalhaUssd.getChildAt(0).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.esperar { b.listaRegrasFalhaUssd.childCount == 0 }
        assertTrue(ErrosStorage(app).listar().isEmpty())

        // Each line becomes its own success rule, so two lines give two rows.
        b.edtMensagensSucessoUssd.setText("Transferência concluída\nPedido aceite")
        b.btnGuardarSucessoUssd.performClick()
        assertEquals(2, b.listaRegrasSucessoUssd.childCount)
        // The lookup finds the stored message inside a longer text despite different case and
        // missing accents.
        assertNotNull(SucessosStorage(app).procurar("A sua TRANSFERENCIA CONCLUIDA com sucesso"))

        b.listaRegrasSucessoUssd.getChildAt(1).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.esperar { b.listaRegrasSucessoUssd.childCount == 1 }
        // After the second rule is deleted, the reopened field holds only the first. Appending a
        // line and saving leaves exactly those two, in order.
        val reaberto = abrir()
        reaberto.edtMensagensSucessoUssd.append("\nPedido processado")
        reaberto.btnGuardarSucessoUssd.performClick()
        assertEquals(listOf("Transferência concluída", "Pedido processado"), SucessosStorage(app).listar().map { it.texto })
    }

    @Test fun apiDeRecebimentosGuardada() {
        val b = abrir()
        b.chkRecebimentosAtivos.isChecked = true
        b.edtApiRecebimentosUrl.setText("http://10.0.0.1/api/recebimentos")
        b.btnGuardarApiRecebimentos.performClick()
        val config = ConfigStorage(app)
        assertTrue(config.obterRecebimentosAtivados())
        assertEquals("http://10.0.0.1/api/recebimentos", config.obterApiUrl())
        // Saving with receipts on enqueues the unique work named ssd_recebimentos_pendentes.
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("ssd_recebimentos_pendentes").get().isNotEmpty())
    }

    /**
     * Flattens the view tree depth-first, parent before children, so fields and buttons can be
     * picked by position or text.
     */
    private fun vistas(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { vistas(v.getChildAt(it)) } else emptyList()

    @Test fun gestaoSimGuardaNumerosESim() {
        val atividade = Robolectric.buildActivity(GestaoSimActivity::class.java).setup().get()
        val todas = vistas(atividade.findViewById(android.R.id.content))
        val campos = todas.filterIsInstance<EditText>()
        // The spaces around the number must be trimmed on save, and the second radio button
        // selects SIM 2.
        campos[0].setText(" 841234567 ")
        campos[1].setText("871234567")
        todas.filterIsInstance<RadioButton>()[1].performClick()
        todas.filterIsInstance<Button>().first { it.text == "Guardar gestão de SIM" }.performClick()
        // The numbers are read straight from the sistema_ssd preferences under their keys.
        val prefs = app.getSharedPreferences("sistema_ssd", Context.MODE_PRIVATE)
        assertEquals("841234567", prefs.getString("ssd_numero_sim_1", ""))
        assertEquals("871234567", prefs.getString("ssd_numero_sim_2", ""))
        assertEquals(2, ConfigStorage(app).obterSim())
    }

    @Test fun menuAbreConfiguracoesGestaoSimETransferencia() {
        val stub = TestSupport.iniciarStub()
        TestSupport.entrar(StubServer.ADMIN_EMAIL, StubServer.ADMIN_PASSWORD)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each menu item id is mapped to the activity it must open.
        mapOf(4 to ConfiguracoesActivity::class.java, 6 to GestaoSimActivity::class.java, 7 to TransferirCreditoActivity::class.java)
            .forEach { (id, classe) ->
                TestSupport.escolherNoMenu(main, id)
                TestSupport.seguir(main, classe)
            }
        stub.stop()
    }
}
