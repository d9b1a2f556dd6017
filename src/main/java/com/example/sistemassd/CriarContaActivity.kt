/*
 * Registration form. It checks that name, email and password are filled, calls AccountApi.register
 * on a background thread and shows the server's message or error in txtStatus.
 */
package com.example.sistemassd

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.sistemassd.account.AccountApi
import com.example.sistemassd.databinding.ActivityCriarContaBinding
import org.json.JSONObject

class CriarContaActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityCriarContaBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnCriarConta.setOnClickListener {
            val nome = binding.edtNome.text.toString().trim()
            val mail = binding.edtEmail.text.toString().trim()
            // Not trimmed, so spaces are part of the password, but one made only of spaces is
            // still refused below.
            val pass = binding.edtSenha.text.toString()
            if (nome.isBlank() || mail.isBlank() || pass.isBlank()) {
                binding.txtStatus.text = "Informe o nome, o email e a palavra-passe."
                return@setOnClickListener
            }

            binding.txtStatus.text = "A criar a conta…"
            // O formulário não tem campo de WhatsApp: segue vazio.
            Thread {
                val result = try {
                    AccountApi.register(nome, mail, pass, "")
                } catch (e: Exception) {
                    // Any exception becomes a failed result with code 0 and a connection message.
                    AccountApi.Result(false, 0, JSONObject().put("error", "Não foi possível contactar o servidor. Verifique a ligação."))
                }
                // Views are updated only on the UI thread. optString's second argument covers a
                // reply without the key.
                runOnUiThread {
                    binding.txtStatus.text = if (result.ok) result.data.optString("message", "Conta criada.")
                    else result.data.optString("error", "Falha ao criar a conta.")
                }
            }.start()
        }

        binding.btnVoltarLogin.setOnClickListener { finish() }
    }
}
