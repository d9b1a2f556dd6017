/*
 * Helpers shared by the Robolectric tests. iniciarStub readies HTTP and WorkManager, starts
 * StubServer on a free port and sets the system property sistemassd.server to its address, so it
 * must come before entrar, which logs in through AccountApi. esperar keeps the main looper running
 * while background threads finish. seguir and escolherNoMenu use it, or the app's own popup menu,
 * to move between screens.
 */
package com.example.sistemassd

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import androidx.work.testing.WorkManagerTestInitHelper
import org.robolectric.RuntimeEnvironment
import com.example.sistemassd.account.AccountApi
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import ssdstub.StubServer
import java.net.URL

/** Test helpers: the stub server, Android's http handler, and waiting for the app's threads. */
object TestSupport {
    /**
     * URL.setURLStreamHandlerFactory can be set only once per JVM; this flag skips later attempts
     * within the same class load.
     */
    private var handlerInstalled = false

    /** java.net.URL under Robolectric uses the JDK's handler, which refuses PATCH; Android's accepts it. */
    fun instalarHttpAndroid() {
        if (handlerInstalled) return
        try {
            // Only "http" goes to Android's handler; returning null leaves every other protocol
            // with the JDK's default.
            URL.setURLStreamHandlerFactory { protocol ->
                if (protocol == "http") com.android.okhttp.HttpHandler() else null
            }
        } catch (_: Error) {
            // Already installed by another sandbox of this JVM.
        }
        // Set even after the Error, because the factory is then already in place.
        handlerInstalled = true
    }

    /** Robolectric creates no manifest providers, so WorkManager's start-up provider doesn't run. */
    fun iniciarWorkManager() = WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())

    /**
     * Port 0 lets the system pick a free port; url() then reports the port actually bound.
     */
    fun iniciarStub(release: JSONObject? = null, apk: ByteArray? = null): StubServer {
        instalarHttpAndroid()
        iniciarWorkManager()
        val stub = StubServer(0, release, apk).start()
        System.setProperty("sistemassd.server", stub.url())
        return stub
    }

    /** Runs the main looper until [condicao] holds, while the app's threads work. */
    fun esperar(segundos: Int = 10, condicao: () -> Boolean) {
        // Deadline in milliseconds: the default 10 gives 10 000 ms. Each pass runs queued
        // main-looper work, checks the condition, then sleeps 20 ms so background threads can
        // progress. A timeout fails the test with AssertionError.
        val fim = System.currentTimeMillis() + segundos * 1000L
        while (System.currentTimeMillis() < fim) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condicao()) return
            Thread.sleep(20)
        }
        throw AssertionError("a condição não se cumpriu em $segundos s")
    }

    /** Waits for [atividade] to start another activity, and starts that one. */
    fun <T : Activity> seguir(atividade: Activity, classe: Class<T>): T {
        var intent: Intent? = null
        // Robolectric's nextStartedActivity removes the intent it returns, so this stops at the
        // first activity started after earlier intents were consumed.
        esperar { intent = shadowOf(atividade).nextStartedActivity; intent != null }
        // Fails naming the class that was actually opened when it is not the one expected.
        check(intent!!.component?.className == classe.name) { "abriu ${intent!!.component?.className}" }
        // Builds the new screen from the captured intent, so it receives that intent's extras.
        return Robolectric.buildActivity(classe, intent).setup().get()
    }

    /** Picks item [item] of MainActivity's settings menu. */
    fun escolherNoMenu(main: MainActivity, item: Int) {
        main.findViewById<Button>(R.id.btnConfiguracoes).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's click listener directly, since nothing on screen is tapped.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
    }

    fun entrar(email: String, senha: String) {
        check(AccountApi.login(RuntimeEnvironment.getApplication(), email, senha).ok)
    }
}
