/*
 * Robolectric test of the console screen reached from the main screen. Log lines appear live, and
 * only errors, warnings and successes are shown, each with its padded level label. The line
 * counter follows the text, and the clear and back buttons work.
 */
package com.example.sistemassd

import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.example.sistemassd.utils.Logger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ssdstub.StubServer

@RunWith(RobolectricTestRunner::class)
class ConsoleTest {
    /**
     * The stub starts as soon as the test class is instantiated, before the login inside the test.
     */
    private val stub = TestSupport.iniciarStub()

    @After fun parar() { stub.stop() }

    @Test fun mostraOsRegistosEmDiretoELimpa() {
        // Clears earlier log lines so the counter starts from zero.
        Logger.limpar()
        TestSupport.entrar(StubServer.ADMIN_EMAIL, StubServer.ADMIN_PASSWORD)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<Button>(R.id.btnConsole).performClick()
        val console = TestSupport.seguir(main, ConsoleActivity::class.java)
        val texto = console.findViewById<TextView>(R.id.txtConsole)
        val quantidade = console.findViewById<TextView>(R.id.txtQuantidadeLogs)

        Logger.erro("falhou o envio")
        Logger.aviso("saldo baixo")
        Logger.info("só no logcat")
        Logger.sucesso("pacote enviado")
        // Idling the main looper lets the posted log updates reach the views; the info line must
        // not appear.
        shadowOf(Looper.getMainLooper()).idle()
        val linhas = texto.text.lines()
        assertEquals(3, linhas.size)
        assertTrue(linhas[0].endsWith("ERRO     falhou o envio"))
        assertTrue(linhas[1].endsWith("AVISO    saldo baixo"))
        assertTrue(linhas[2].endsWith("OK       pacote enviado"))
        assertEquals("3 linhas", quantidade.text.toString())

        console.findViewById<Button>(R.id.btnLimparConsole).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", texto.text.toString())
        assertEquals("0 linhas", quantidade.text.toString())
        console.findViewById<Button>(R.id.btnVoltarConsole).performClick()
        assertTrue(console.isFinishing)
    }
}
