package com.example.sistemassd.network

import com.example.sistemassd.model.Recebimento
import com.example.sistemassd.storage.ConfigStorage
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.json.JSONObject

object RecebimentoApi {
    fun enviarDetalhado(storage: ConfigStorage, recebimento: Recebimento): ResultadoEnvioRecebimento {
        if (!storage.obterRecebimentosAtivados()) {
            return ResultadoEnvioRecebimento(false, "Envio de recebimentos está desativado")
        }

        val endpoint = storage.obterApiUrl().trim()
        if (endpoint.isBlank()) {
            return ResultadoEnvioRecebimento(false, "URL da API não configurada")
        }

        val urlValida = endpoint.startsWith("https://", ignoreCase = true) ||
            endpoint.startsWith("http://", ignoreCase = true)
        if (!urlValida) {
            return ResultadoEnvioRecebimento(false, "URL inválida: deve começar por http:// ou https://")
        }

        if (recebimento.idTransacao.isBlank()) {
            return ResultadoEnvioRecebimento(false, "ID da transação está vazio; não foi enviado para evitar um registo sem identificador")
        }

        // Declared outside try so that finally can disconnect it. It stays null if a failure
        // happens before openConnection.
        var conn: HttpURLConnection? = null
        return try {
            val body = JSONObject().apply {
                // O mesmo identificador é enviado sob várias chaves.
                put("id", recebimento.idTransacao)
                put("idTransacao", recebimento.idTransacao)
                put("transacaoId", recebimento.idTransacao)
                put("operadora", recebimento.operadora)
                put("valor", recebimento.valor)
                put("mensagem", recebimento.mensagem)
                put("dataHora", recebimento.dataHora)
                put("numero", recebimento.numero)
                put("tipo", recebimento.tipo)
                put("enviadoServidor", true)
                put("origem", "SISTEMA_SSD_DISPOSITIVO_PRINCIPAL")
            }

            val url = URL(endpoint)
            conn = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                // Both limits are 20 seconds. Exceeding either raises SocketTimeoutException,
                // which is reported with the timeout message.
                connectTimeout = 20_000
                readTimeout = 20_000
                doInput = true
                doOutput = true
                useCaches = false
                setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                setRequestProperty("Accept", "application/json, text/plain, */*")
                setRequestProperty("User-Agent", "SISTEMA-SSD-Android")
                // The Authorization header is added only when the stored token is not blank.
                storage.obterApiToken().takeIf { it.isNotBlank() }?.let {
                    setRequestProperty("Authorization", "Bearer $it")
                }
            }

            val bytes = body.toString().toByteArray(Charsets.UTF_8)
            conn.outputStream.use { os -> os.write(bytes) }

            val code = conn.responseCode
            // For non-2xx codes the body comes from errorStream, which can be null. The safe calls
            // then yield an empty string.
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            // Falhas ao ler o corpo da resposta não interrompem o envio.
            val responseText = try {
                // The whole body is read first and then cut. For a 5,000-character error page,
                // only the first 1,200 characters reach the message.
                stream?.bufferedReader()?.use { it.readText().take(1_200) }.orEmpty()
            } catch (e: Exception) {
                ""
            }
            // Only 200–299 counts as success. A 302 or 404 returns sucesso=false while still
            // carrying the code in httpCode.
            val sucesso = code in 200..299
            if (sucesso) {
                ResultadoEnvioRecebimento(
                    sucesso = true,
                    mensagem = "API respondeu HTTP $code${if (responseText.isBlank()) "" else ": $responseText"}",
                    httpCode = code
                )
            } else {
                ResultadoEnvioRecebimento(
                    sucesso = false,
                    mensagem = "API respondeu HTTP $code${if (responseText.isBlank()) " (sem detalhe no corpo da resposta)" else ": $responseText"}",
                    httpCode = code
                )
            }
        } catch (e: UnknownHostException) {
            ResultadoEnvioRecebimento(false, "Servidor não encontrado. Verifique domínio e Internet.")
        } catch (e: SocketTimeoutException) {
            ResultadoEnvioRecebimento(false, "Tempo esgotado ao contactar a API")
        } catch (e: MalformedURLException) {
            ResultadoEnvioRecebimento(false, "URL malformada: ${e.message ?: "formato inválido"}")
        } catch (e: SSLException) {
            ResultadoEnvioRecebimento(false, "Erro SSL/HTTPS: ${e.message ?: "certificado ou ligação segura"}")
        } catch (e: Exception) {
            // Fallback for failures not caught above, such as other IOExceptions. It reports the
            // exception's simple class name plus its message.
            ResultadoEnvioRecebimento(false, "${e.javaClass.simpleName}: ${e.message ?: "erro de ligação"}")
        } finally {
            // Runs on every path, including early failures where conn is still null.
            conn?.disconnect()
        }
    }

    /**
     * For callers that only need a boolean. The failure message and HTTP code are discarded.
     */
    fun enviarAgora(storage: ConfigStorage, recebimento: Recebimento): Boolean {
        return enviarDetalhado(storage, recebimento).sucesso
    }
}
