/*
 * Robolectric tests of accounts against the stub server. A new account waits for approval and is
 * approved by the admin. Its permissions are then changed so history opens but sending megas is
 * refused, and it is finally deactivated. An empty field sends nothing, and logging out from the
 * menu clears the token. The dialog helpers follow the chain of AlertDialogs that
 * AdminContasActivity shows one after another.
 */
package com.example.sistemassd

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.sistemassd.TestSupport.entrar
import com.example.sistemassd.TestSupport.esperar
import com.example.sistemassd.TestSupport.seguir
import com.example.sistemassd.account.AccountApi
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import ssdstub.StubServer

@RunWith(RobolectricTestRunner::class)
class ContasTest {
    private lateinit var stub: StubServer

    @Before fun iniciar() { stub = TestSupport.iniciarStub() }

    @After fun parar() { stub.stop() }

    /**
     * Opens the create-account screen from the login and submits a fixed email and password with
     * the given name.
     */
    private fun criarConta(nome: String): CriarContaActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.btnCriarConta).performClick()
        val criar = seguir(login, CriarContaActivity::class.java)
        criar.findViewById<EditText>(R.id.edtNome).setText(nome)
        criar.findViewById<EditText>(R.id.edtEmail).setText("ana@ssd.local")
        criar.findViewById<EditText>(R.id.edtSenha).setText("segredo")
        criar.findViewById<Button>(R.id.btnCriarConta).performClick()
        return criar
    }

    /**
     * Logs in with the same fixed credentials. When a status is given, it waits until the login
     * screen shows that status.
     */
    private fun entrarNoLogin(status: String? = null): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.edtEmail).setText("ana@ssd.local")
        login.findViewById<EditText>(R.id.edtSenha).setText("segredo")
        login.findViewById<Button>(R.id.btnEntrar).performClick()
        if (status != null) esperar { login.findViewById<TextView>(R.id.txtStatus).text.toString() == status }
        return login
    }

    /**
     * The last dialog that proximo returned, so the next call waits for a different one.
     */
    private var dialogo: AlertDialog? = null

    /** O próximo diálogo que AdminContasActivity mostra. */
    private fun proximo(): AlertDialog {
        esperar { ShadowAlertDialog.getLatestAlertDialog().let { it !== dialogo && it.isShowing } }
        return ShadowAlertDialog.getLatestAlertDialog().also { dialogo = it }
    }

    /** Na lista de contas, abre a conta nova e escolhe a [opcao] do seu menu. */
    private fun escolher(opcao: Int) {
        // Item 1 of the list is the new account, listed after the one account the stub starts
        // with.
        shadowOf(proximo()).clickOnItem(1)
        shadowOf(proximo()).clickOnItem(opcao)
    }

    private fun atualizada() {
        esperar { ShadowToast.getTextOfLatestToast() == "Conta atualizada." }
        ShadowToast.reset()
    }

    @Test fun contaNovaEAprovadaDepoisDesativada() {
        val criar = criarConta("Ana")
        esperar { criar.findViewById<TextView>(R.id.txtStatus).text.toString() == "Conta criada. Aguarde a aprovação do administrador." }
        // Registering the same email again through AccountApi is refused with an error message.
        assertEquals("Já existe uma conta com este email.", AccountApi.register("Ana", "ana@ssd.local", "x", "").data.getString("error"))
        entrarNoLogin("A conta aguarda a aprovação do administrador.")

        entrar(StubServer.ADMIN_EMAIL, StubServer.ADMIN_PASSWORD)
        Robolectric.buildActivity(AdminContasActivity::class.java).setup()
        // As the later logins show, option 0 activates the account, option 1 opens its permission
        // list and option 2 deactivates it.
        escolher(0)
        atualizada()
        escolher(1)
        val permissoes = proximo()
        // Changing item 2 of the permission list leaves history allowed and megas refused, as
        // checked below.
        shadowOf(permissoes).clickOnItem(2)
        permissoes.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        atualizada()

        val main = seguir(entrarNoLogin(), MainActivity::class.java)
        assertEquals(View.GONE, main.findViewById<Button>(R.id.btnContaAdmin).visibility)
        main.findViewById<Button>(R.id.btnHistorico).performClick()
        assertEquals(HistoricoActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        main.findViewById<Button>(R.id.btnEnviarMegas).performClick()
        assertEquals("O administrador ainda não autorizou esta função.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)

        entrar(StubServer.ADMIN_EMAIL, StubServer.ADMIN_PASSWORD)
        escolher(2)
        atualizada()
        entrarNoLogin("A conta está desativada.")
    }

    @Test fun campoVazioNaoEnviaPedido() {
        val criar = criarConta("")
        assertEquals("Informe o nome, o email e a palavra-passe.", criar.findViewById<TextView>(R.id.txtStatus).text.toString())
        // Only the account the stub starts with exists, so no request reached the server.
        assertEquals(1, stub.users.size)
        criar.findViewById<TextView>(R.id.btnVoltarLogin).performClick()
        assertTrue(criar.isFinishing)
    }

    @Test fun terminarSessaoNoMenuLimpaOToken() {
        entrar(StubServer.ADMIN_EMAIL, StubServer.ADMIN_PASSWORD)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Menu item 5 ends the session. The token is cleared later, hence the wait.
        TestSupport.escolherNoMenu(main, 5)
        seguir(main, LoginActivity::class.java)
        esperar { AccountApi.token(RuntimeEnvironment.getApplication()).isBlank() }
    }
}
