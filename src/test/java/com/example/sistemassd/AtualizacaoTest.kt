/*
 * Robolectric tests of the update check that SplashActivity runs against a local stub server. An
 * optional update can be postponed. A mandatory one cannot be dismissed, and it rejects a download
 * that is not a valid package of this app. A rotation during the check must not show the dialog on
 * the destroyed screen. A mandatory update first leads to the unknown-sources settings and then to
 * the installer. TestSupport helpers start the stub, wait for conditions and follow started
 * activities.
 */
package com.example.sistemassd

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.sistemassd.TestSupport.esperar
import com.example.sistemassd.TestSupport.seguir
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowToast
import ssdstub.StubServer
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class AtualizacaoTest {
    private var stub: StubServer? = null

    @After fun parar() { stub?.stop() }

    /**
     * Describes an update with a downloadable APK. Each test sets "mandatory" with put, which
     * changes this same object.
     */
    private val novaVersao = JSONObject().put("version", "1.2.0").put("notes", "Correções").put("apkAvailable", true)
        .put("downloadUrl", "/download/SISTEMA-SSD.apk")

    /**
     * Starts the stub with the update JSON and optional APK bytes, launches the splash, waits for
     * the update dialog and returns both.
     */
    private fun splashComAtualizacao(obrigatoria: Boolean, apk: ByteArray? = null): Pair<SplashActivity, AlertDialog> {
        stub = TestSupport.iniciarStub(novaVersao.put("mandatory", obrigatoria), apk)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        esperar { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return splash to ShadowAlertDialog.getLatestAlertDialog()
    }

    /** Robolectric checks no signatures: the installed app holds the certificates listed here. */
    @Implements(className = "android.app.ApplicationPackageManager")
    class ShadowCertificados : ShadowApplicationPackageManager() {
        /**
         * Answers true for any certificate whose bytes equal one of the two fixed signatures. The
         * last test gives the downloaded archive these same signatures.
         */
        @Implementation
        protected fun hasSigningCertificate(pacote: String, certificado: ByteArray, tipo: Int) =
            certificados.any { it.toByteArray().contentEquals(certificado) }

        companion object { val certificados = arrayOf(Signature(byteArrayOf(1)), Signature(byteArrayOf(2))) }
    }

    @Test fun opcionalMaisTardeAbreAApp() {
        val (splash, dialogo) = splashComAtualizacao(false)
        // The negative button postpones the update, and the splash must continue to LoginActivity.
        dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        seguir(splash, LoginActivity::class.java)
    }

    @Test fun obrigatoriaNaoSeFechaEDownloadInvalidoERecusado() {
        val (splash, dialogo) = splashComAtualizacao(true, "não é um APK desta aplicação".toByteArray())
        // A mandatory update hides the negative button and ignores back, and no activity is
        // started meanwhile.
        assertEquals(View.GONE, dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
        dialogo.onBackPressed()
        assertTrue(dialogo.isShowing)
        assertNull(shadowOf(splash).nextStartedActivity)

        // Accepting shows the progress dialog. The downloaded bytes are not an APK, so after 100%
        // the app shows the rejection toast, deletes the cached file and still continues to login.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val progresso = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("A descarregar atualização", progresso.title)
        seguir(splash, LoginActivity::class.java)
        assertEquals("Download: 100%", ((progresso.view as ViewGroup).getChildAt(0) as TextView).text.toString())
        assertEquals("O ficheiro descarregado não é uma atualização válida desta aplicação.", ShadowToast.getTextOfLatestToast())
        assertFalse(File(splash.cacheDir, "SISTEMA-SSD-update.apk").exists())
    }

    @Test fun girarDuranteAVerificacaoNaoMostraODialogoNoEcraDestruido() {
        TestSupport.instalarHttpAndroid()
        // A raw socket on a random loopback port replaces the stub, so the test controls when the
        // reply is sent.
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { servidor ->
            System.setProperty("sistemassd.server", "http://127.0.0.1:${servidor.localPort}")
            val ecra = Robolectric.buildActivity(SplashActivity::class.java).setup()
            // The first screen's check is answered only after the rotation; the new screen's is never answered.
            servidor.accept().use { pedido ->
                ecra.recreate()
                val leitor = pedido.getInputStream().bufferedReader()
                // Reads the request headers up to the blank line before answering.
                while (leitor.readLine().orEmpty().isNotEmpty()) Unit
                pedido.getOutputStream().write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n${novaVersao.put("mandatory", false)}".toByteArray())
                pedido.shutdownOutput()
                // Blocks until the app closes its side, so the reply has been read before the
                // socket is closed.
                leitor.read()
            }
            // The answer arrives on the main thread right after the app closes the connection.
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
        }
    }

    @Config(shadows = [ShadowCertificados::class])
    @Test fun obrigatoriaVoltaAoDialogoDasDefinicoesEDoInstalador() {
        stub = TestSupport.iniciarStub(novaVersao.put("mandatory", true), "apk".toByteArray())
        val ecra = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val splash = ecra.get()
        val gestor = shadowOf(splash.packageManager)
        // Registers an archive for the cache file with this app's package name and the shadow's
        // signatures, so the downloaded file passes the package and signature checks.
        gestor.setPackageArchiveInfo(File(splash.cacheDir, "SISTEMA-SSD-update.apk").absolutePath, PackageInfo().apply {
            packageName = splash.packageName
            signingInfo = SigningInfo().also { shadowOf(it).setSignatures(ShadowCertificados.certificados) }
        })
        esperar { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val atualizar = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
        // Takes the started intent, then walks the activity from pause back to resume, as when the
        // user returns from settings or the installer.
        fun voltarAoEcra(): Intent {
            val aberta = shadowOf(splash).nextStartedActivity
            ecra.pause().stop().restart().start().resume()
            return aberta
        }

        atualizar.performClick()
        esperar { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, voltarAoEcra().action)
        assertTrue(atualizar.isEnabled)

        gestor.setCanRequestPackageInstalls(true)
        atualizar.performClick()
        esperar { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, voltarAoEcra().action)
        assertTrue(atualizar.isShown && atualizar.isEnabled)
    }
}
