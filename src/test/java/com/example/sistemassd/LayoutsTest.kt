/*
 * Loads each generated binding class named in the databinding source folder and calls its static
 * inflate with the app theme, collecting every failure so that one assertion can report them all.
 */
package com.example.sistemassd

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    /** A binding's inflate fails on a missing or mistyped view, or a layout's other root type. */
    @Test fun cadaBindingInflaOSeuLayout() {
        val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_SistemaSSD))
        // The path is relative to the working directory; a class name is a file name without
        // ".java".
        val bindings = File("src/main/java/com/example/sistemassd/databinding").list()!!.map { it.removeSuffix(".java") }
        // A fixed count of 23 fails if the folder is missing or its files change.
        assertEquals(23, bindings.size)
        val falhas = bindings.mapNotNull { binding ->
            runCatching {
                Class.forName("com.example.sistemassd.databinding.$binding").getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                    .invoke(null, inflater, null, false)
            }.exceptionOrNull()?.let { "$binding: ${it.cause ?: it}" }
        }
        // Comparing with an empty list puts every failure in the assertion message.
        assertEquals(emptyList<String>(), falhas)
    }
}
