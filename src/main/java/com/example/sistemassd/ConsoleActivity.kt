/*
 * Shows Logger's lines as a live console. A coroutine on the main thread collects Logger.logs and
 * rewrites the text, line count and status on each new list, then scrolls to the end. Clearing
 * goes through Logger, and the scope is cancelled in onDestroy.
 */
package com.example.sistemassd

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.example.sistemassd.databinding.ActivityConsoleBinding
import com.example.sistemassd.utils.Logger
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ConsoleActivity : AppCompatActivity() {
    /**
     * Main-thread scope, so the collector may touch views directly; cancelling it ends the
     * collection.
     */
    private val escopo = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityConsoleBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Logger publica uma lista nova a cada linha; o ecrã acompanha-a enquanto está aberto.
        escopo.launch {
            Logger.logs.collect { linhas ->
                binding.txtConsole.text = linhas.joinToString("\n")
                binding.txtQuantidadeLogs.text = "${linhas.size} linhas"
                binding.txtStatusConsole.text = if (linhas.isEmpty()) "Console vazio." else "A acompanhar os registos…"
                // Posted so the scroll runs after the new text has been laid out.
                binding.scrollConsole.post { binding.scrollConsole.fullScroll(View.FOCUS_DOWN) }
            }
        }

        // The view is not cleared here; it only changes through the collector above.
        binding.btnLimparConsole.setOnClickListener { Logger.limpar() }
        binding.btnVoltarConsole.setOnClickListener { finish() }
    }

    override fun onDestroy() {
        escopo.cancel()
        super.onDestroy()
    }
}
