/*
 * Signs the user in. The Entrar button checks the fields, calls AccountApi.login on a worker
 * thread and posts the outcome back to the UI thread. On success it opens MainActivity; on failure
 * it shows the returned error text in txtStatus. The other two buttons open account creation or
 * show a fixed hint.
 */
package com.example.sistemassd

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.sistemassd.account.AccountApi
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val email = findViewById<EditText>(R.id.edtEmail)
        val password = findViewById<EditText>(R.id.edtSenha)
        val status = findViewById<TextView>(R.id.txtStatus)

        findViewById<Button>(R.id.btnEntrar).setOnClickListener {
            val mail = email.text.toString().trim()
            // Only the email is trimmed; the password is sent exactly as typed.
            val pass = password.text.toString()
            if (mail.isBlank() || pass.isBlank()) {
                show(status, "Informe o email e a palavra-passe.")
                return@setOnClickListener
            }

            show(status, "A verificar a conta…")
            // The network call runs off the main thread. Any exception becomes a failed Result
            // with an "error" field, so the UI branch below handles both cases in one path and
            // falls back to a generic message when no error text is present.
            Thread {
                val result = try {
                    AccountApi.login(this, mail, pass)
                } catch (e: Exception) {
                    AccountApi.Result(false, 0, JSONObject().put("error", "Não foi possível contactar o servidor. Verifique a ligação."))
                }
                runOnUiThread {
                    if (result.ok) {
                        // Clearing the task removes this screen, so pressing Back from
                        // MainActivity does not return to login.
                        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    } else {
                        show(status, result.data.optString("error", "Falha no início de sessão."))
                    }
                }
            }.start()
        }

        findViewById<View>(R.id.btnCriarConta).setOnClickListener {
            startActivity(Intent(this, CriarContaActivity::class.java))
        }

        findViewById<View>(R.id.btnEsqueciSenha).setOnClickListener {
            show(status, "Contacte o administrador para recuperar o acesso.")
        }
    }

    private fun show(view: TextView, message: String) {
        view.text = message
        view.visibility = View.VISIBLE
    }
}
