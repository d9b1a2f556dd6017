/*
 * STUB SERVER, not the real one. A small in-memory stand-in for the SISTEMA SSD account server
 * (the app's AccountApi and SplashActivity's update check), so that the app can be built, started
 * and tested here. It keeps users, password checks, tokens and approval state in memory only.
 *
 * Start it alone (README): mvn -q test-compile, then mvn -q exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=ssdstub.StubServerKt -Dexec.args="8080"
 *   (optional further args: a release JSON for /api/update, and an APK file served at /download/SISTEMA-SSD.apk)
 * Tests start it in-process on a free port: StubServer(0, release, apk).start().
 */
package ssdstub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class StubServer(port: Int, private val release: JSONObject? = null, private val apk: ByteArray? = null) {
    companion object {
        const val ADMIN_EMAIL = "admin@ssd.local"
        const val ADMIN_PASSWORD = "admin123"
    }

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val users = LinkedHashMap<String, JSONObject>()
    private val passwords = HashMap<String, String>()
    private val tokens = HashMap<String, String>()
    /** What RecebimentoApi posted to /api/recebimentos; recusarRecebimentos makes that endpoint answer 503. */
    val recebimentos = mutableListOf<JSONObject>()
    var recusarRecebimentos = false
    // Per user id: devices by deviceId, and schedules by id.
    private val dispositivos = HashMap<String, LinkedHashMap<String, JSONObject>>()
    private val agendamentos = HashMap<String, LinkedHashMap<String, JSONObject>>()

    private class Answer(val status: Int, val body: JSONObject, val bytes: ByteArray? = null)

    init {
        server.createContext("/") { handle(it) }
        addUser("Administrador", ADMIN_EMAIL, ADMIN_PASSWORD).put("role", "admin").put("approved", true)
    }

    fun start(): StubServer = apply { server.start() }

    fun stop() = server.stop(0)

    fun url() = "http://127.0.0.1:${server.address.port}"

    private fun addUser(name: String, email: String, password: String): JSONObject {
        val user = JSONObject().put("id", "u${users.size + 1}").put("name", name).put("email", email)
            .put("role", "user").put("approved", false).put("enabled", true).put("permissions", JSONObject())
        users[user.getString("id")] = user
        passwords[user.getString("id")] = password
        return user
    }

    private fun byEmail(email: String) = users.values.firstOrNull { it.getString("email").equals(email.trim(), true) }

    private fun handle(ex: HttpExchange) {
        val answer = try {
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JSONObject() else JSONObject(text)
            synchronized(this) { route(ex, ex.requestMethod, ex.requestURI.path, body) }
                ?: Answer(404, JSONObject().put("error", "Não encontrado"))
        } catch (e: Exception) {
            Answer(400, JSONObject().put("error", "Pedido inválido: ${e.message}"))
        }
        val out = answer.bytes ?: answer.body.toString().toByteArray()
        ex.responseHeaders.set("Content-Type", if (answer.bytes != null) "application/vnd.android.package-archive" else "application/json; charset=utf-8")
        ex.sendResponseHeaders(answer.status, out.size.toLong())
        ex.responseBody.use { it.write(out) }
    }

    private fun ok(body: JSONObject) = Answer(200, body)

    private fun error(status: Int, message: String) = Answer(status, JSONObject().put("error", message))

    private fun bearer(ex: HttpExchange) = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")

    private fun route(ex: HttpExchange, method: String, path: String, body: JSONObject): Answer? {
        if (path == "/api/update" && method == "GET") {
            return if (release == null) error(404, "Sem atualização") else ok(release)
        }
        if (path == "/download/SISTEMA-SSD.apk" && method == "GET") {
            return if (apk == null) error(404, "Sem APK") else Answer(200, JSONObject(), apk)
        }
        if (path == "/api/auth/register" && method == "POST") {
            val name = body.optString("name").trim()
            val email = body.optString("email").trim()
            val password = body.optString("password")
            if (name.isEmpty() || email.isEmpty() || password.isEmpty()) return error(400, "Preencha o nome, o email e a palavra-passe.")
            if (byEmail(email) != null) return error(409, "Já existe uma conta com este email.")
            addUser(name, email, password)
            return Answer(201, JSONObject().put("message", "Conta criada. Aguarde a aprovação do administrador."))
        }
        if (path == "/api/auth/login" && method == "POST") {
            val user = byEmail(body.optString("email"))
            if (user == null || passwords[user.getString("id")] != body.optString("password")) return error(401, "Email ou palavra-passe incorretos.")
            if (!user.getBoolean("approved")) return error(403, "A conta aguarda a aprovação do administrador.")
            if (!user.getBoolean("enabled")) return error(403, "A conta está desativada.")
            val token = UUID.randomUUID().toString()
            tokens[token] = user.getString("id")
            return ok(JSONObject().put("token", token).put("user", user))
        }
        if (path == "/api/recebimentos" && method == "POST") {
            if (recusarRecebimentos) return error(503, "Recebimentos indisponíveis.")
            recebimentos.add(body)
            return Answer(201, JSONObject().put("ok", true))
        }
        val me = tokens[bearer(ex)]?.let { users[it] }
            ?: return if (path.startsWith("/api/")) error(401, "Sessão inválida ou expirada.") else null
        if (path == "/api/auth/me" && method == "GET") {
            if (!me.getBoolean("approved") || !me.getBoolean("enabled")) return error(403, "A conta não está ativa.")
            return ok(JSONObject().put("user", me))
        }
        if (path == "/api/auth/logout" && method == "POST") {
            tokens.remove(bearer(ex))
            return ok(JSONObject().put("ok", true))
        }
        if (path.startsWith("/api/app-admin/")) {
            if (me.optString("role") != "admin") return error(403, "Apenas administradores.")
            if (path == "/api/app-admin/users" && method == "GET") return ok(JSONObject().put("users", JSONArray(users.values)))
            val user = users[path.removePrefix("/api/app-admin/users/")]
            if (user != null && method == "PATCH") {
                for (key in listOf("approved", "enabled", "permissions")) if (body.has(key)) user.put(key, body.get(key))
                return ok(JSONObject().put("user", user))
            }
        }
        val meus = dispositivos.getOrPut(me.getString("id")) { LinkedHashMap() }
        val meusAgendamentos = agendamentos.getOrPut(me.getString("id")) { LinkedHashMap() }
        if (path == "/api/account/devices" && method == "GET") return ok(JSONObject().put("devices", JSONArray(meus.values)))
        if (path == "/api/account/devices/register" && method == "POST") {
            val id = body.optString("deviceId").trim()
            if (id.isEmpty()) return error(400, "Falta o identificador do dispositivo.")
            val device = meus.getOrPut(id) { JSONObject().put("deviceId", id).put("enabled", true) }.put("model", body.optString("model"))
            return ok(JSONObject().put("device", device))
        }
        if (path.startsWith("/api/account/devices/") && method == "PATCH") {
            val device = meus[path.removePrefix("/api/account/devices/")] ?: return error(404, "Dispositivo não encontrado.")
            if (body.has("enabled")) device.put("enabled", body.getBoolean("enabled"))
            return ok(JSONObject().put("device", device))
        }
        if (path == "/api/account/schedules" && method == "GET") return ok(JSONObject().put("schedules", JSONArray(meusAgendamentos.values)))
        if (path == "/api/account/schedules" && method == "POST") {
            if (body.optString("numero").isBlank() || body.optInt("mb") <= 0 || !body.has("quando") || meus[body.optString("deviceId")] == null)
                return error(400, "Indique o número, os MB, a data e um dispositivo seu.")
            val schedule = JSONObject().put("id", UUID.randomUUID().toString()).put("numero", body.getString("numero")).put("mb", body.getInt("mb"))
                .put("quando", body.getLong("quando")).put("deviceId", body.getString("deviceId")).put("status", "ativo")
            meusAgendamentos[schedule.getString("id")] = schedule
            return Answer(201, JSONObject().put("schedule", schedule))
        }
        if (path.startsWith("/api/account/schedules/") && method == "PATCH") {
            val schedule = meusAgendamentos[path.removePrefix("/api/account/schedules/")] ?: return error(404, "Agendamento não encontrado.")
            if (schedule.getString("status") in listOf("cancelado", "entregue")) return error(409, "Este agendamento já não pode ser alterado.")
            if (body.has("status")) schedule.put("status", body.getString("status"))
            return ok(JSONObject().put("schedule", schedule))
        }
        if (path == "/api/account/device/jobs" && method == "GET") {
            // A due, active schedule of that device, while it is turned on, is handed out once: it becomes "entregue".
            val deviceId = ex.requestURI.query.orEmpty().substringAfter("deviceId=", "")
            val job = meusAgendamentos.values.firstOrNull {
                it.getString("deviceId") == deviceId && meus[deviceId]?.getBoolean("enabled") == true &&
                    it.getString("status") == "ativo" && it.getLong("quando") <= System.currentTimeMillis()
            }
            return ok(JSONObject().put("job", job?.put("status", "entregue") ?: JSONObject.NULL))
        }
        return null
    }
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8080
    val release = args.getOrNull(1)?.let { JSONObject(it) }
    val apk = args.getOrNull(2)?.let { java.io.File(it).readBytes() }
    val stub = StubServer(port, release, apk).start()
    println("Stub server at ${stub.url()} (admin ${StubServer.ADMIN_EMAIL} / ${StubServer.ADMIN_PASSWORD})")
}
