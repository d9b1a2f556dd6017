/*
 * Login and start-up tests against a stub server started fresh for each test. login opens the
 * splash screen, which, without a stored token, goes to LoginActivity. Other tests sign in first
 * or fill the login form, and then follow the screens with seguir.
 */
package com.example.sistemassd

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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ssdstub.StubServer

@RunWith(RobolectricTestRunner::class)
class InicioTest {
    private lateinit var stub: StubServer

    @Before fun iniciar() { stub = TestSupport.iniciarStub() }

    @After fun parar() { stub.stop() }

    private fun login(): LoginActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        return seguir(splash, LoginActivity::class.java)
    }

    @Test fun splashSemTokenAbreLogin() {
        // The only check is that seguir reaches LoginActivity from the splash screen.
        login()
    }

    @Test fun splashComTokenValidoAbreMain() {
        // Signing in first stores a token, so the splash screen goes to MainActivity instead.
        entrar(StubServer.ADMIN_EMAIL, StubServer.ADMIN_PASSWORD)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val main = seguir(splash, MainActivity::class.java)
        // The admin account makes the admin button visible.
        assertEquals(View.VISIBLE, main.findViewById<Button>(R.id.btnContaAdmin).visibility)
    }

    @Test fun loginComContaDoStubAbreMain() {
        val login = login()
        login.findViewById<EditText>(R.id.edtEmail).setText(StubServer.ADMIN_EMAIL)
        login.findViewById<EditText>(R.id.edtSenha).setText(StubServer.ADMIN_PASSWORD)
        login.findViewById<Button>(R.id.btnEntrar).performClick()
        val main = seguir(login, MainActivity::class.java)
        main.findViewById<Button>(R.id.btnSairConta).performClick()
        seguir(main, LoginActivity::class.java)
        // Signing out returns to the login screen; the token is awaited with esperar until it is
        // blank.
        esperar { AccountApi.token(RuntimeEnvironment.getApplication()).isBlank() }
    }

    @Test fun loginRecusadoMostraAMensagem() {
        val login = login()
        val status = login.findViewById<TextView>(R.id.txtStatus)
        login.findViewById<Button>(R.id.btnEntrar).performClick()
        // Empty fields are refused on the screen itself, so the message is already there without
        // waiting.
        assertEquals("Informe o email e a palavra-passe.", status.text.toString())
        login.findViewById<EditText>(R.id.edtEmail).setText(StubServer.ADMIN_EMAIL)
        login.findViewById<EditText>(R.id.edtSenha).setText("errada")
        login.findViewById<Button>(R.id.btnEntrar).performClick()
        // A wrong password is only refused after the stub replies, hence the wait.
        esperar { status.text.toString() == "Email ou palavra-passe incorretos." }
    }
}
