package com.example.sistemassd

import android.app.AlertDialog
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import ssdstub.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AtualizacaoTest {
    private var stub: StubServer? = null

    @After fun parar() { stub?.stop() }

    private fun splashComAtualizacao(obrigatoria: Boolean, apk: ByteArray? = null): Pair<SplashActivity, AlertDialog> {
        stub = TestSupport.iniciarStub(JSONObject().put("version", "1.2.0").put("notes", "Correções")
            .put("mandatory", obrigatoria).put("apkAvailable", true).put("downloadUrl", "/download/SISTEMA-SSD.apk"), apk)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        esperar { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return splash to ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test fun opcionalMaisTardeAbreAApp() {
        val (splash, dialogo) = splashComAtualizacao(false)
        dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        seguir(splash, LoginActivity::class.java)
    }

    @Test fun obrigatoriaNaoSeFechaEDownloadInvalidoERecusado() {
        val (splash, dialogo) = splashComAtualizacao(true, "não é um APK desta aplicação".toByteArray())
        assertEquals(View.GONE, dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
        dialogo.onBackPressed()
        assertTrue(dialogo.isShowing)
        assertNull(shadowOf(splash).nextStartedActivity)

        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val progresso = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("A descarregar atualização", progresso.title)
        seguir(splash, LoginActivity::class.java)
        assertEquals("Download: 100%", ((progresso.view as ViewGroup).getChildAt(0) as TextView).text.toString())
        assertEquals("O ficheiro descarregado não é uma atualização válida desta aplicação.", ShadowToast.getTextOfLatestToast())
        assertFalse(File(splash.cacheDir, "SISTEMA-SSD-update.apk").exists())
    }
}
