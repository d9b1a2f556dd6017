/*
 * Runs the app from its splash screen without a device. A loop waits up to 5 s for the current
 * activity to start another one, then builds the next activity from that intent, and stops when no
 * intent comes. It then prints the visible text of the final screen, walking the view tree depth
 * first.
 */
package com.example.sistemassd

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start command of the README (not part of the test suite): starts the stub server, then the
 * launcher activity in Robolectric, follows the screens that it opens and prints the last one.
 */
@RunWith(RobolectricTestRunner::class)
class IniciarApp {
    @Test fun iniciar() {
        val stub = TestSupport.iniciarStub()
        println("Stub server: ${stub.url()}")
        var atividade: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (true) {
            // The 5 s deadline restarts for every screen.
            val fim = System.currentTimeMillis() + 5000
            var intent = shadowOf(atividade).nextStartedActivity
            while (intent == null && System.currentTimeMillis() < fim) {
                Thread.sleep(50)
                // Idling runs the posted tasks, such as replies from the stub, so the activity can
                // start the next screen.
                shadowOf(Looper.getMainLooper()).idle()
                intent = shadowOf(atividade).nextStartedActivity
            }
            // No intent within 5 s means the current screen is the last one.
            if (intent == null) break
            println("${atividade.javaClass.simpleName} -> ${intent.component?.shortClassName}")
            @Suppress("UNCHECKED_CAST")
            val classe = Class.forName(intent.component!!.className) as Class<out Activity>
            // Passing the intent gives the new activity the extras that its caller set.
            atividade = Robolectric.buildActivity(classe, intent).setup().get()
        }
        println("Ecrã: ${atividade.javaClass.simpleName}")
        imprimir(atividade.window.decorView)
        stub.stop()
    }

    private fun imprimir(view: View) {
        // A hidden view is skipped along with all its children.
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is EditText -> println("  [${view.text.ifEmpty { view.hint ?: "" }}]")
            is TextView -> if (view.text.isNotEmpty()) println("  ${view.text}")
            is ViewGroup -> for (i in 0 until view.childCount) imprimir(view.getChildAt(i))
        }
    }
}
