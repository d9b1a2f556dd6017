/*
 * Talks to the account server with JSON over HTTP and keeps the login token and user profile in
 * private shared preferences. Every public call goes through request, which joins BASE_URL and the
 * path, adds a bearer token when one is stored, and always returns a Result instead of throwing. A
 * successful login must come first so that later calls send the token; refresh rewrites the stored
 * profile and logout clears it. The top-level helpers run a call on a worker thread and pass its
 * Result to the UI thread, or pull lists of objects out of a Result.
 */
package com.example.sistemassd.account

import android.app.Activity
import android.content.Context
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID
import org.json.JSONObject

object AccountApi {
  // The system property sistemassd.server points the app at another server (the stub, in tests).
  val BASE_URL: String get() = System.getProperty("sistemassd.server") ?: "http://203.0.113.10:8080"
  /**
   * This preferences file holds only "token" and "user"; the device id lives in a separate file,
   * so logout does not erase it.
   */
  private const val PREFS = "ssd_account"


  /**
   * ok is true only for 2xx statuses; status is -1 when request itself caught an exception and 0
   * when pedir did.
   */
  data class Result(val ok: Boolean, val status: Int, val data: JSONObject)

  fun register(name: String, email: String, password: String, whatsapp: String): Result =
    request("/api/auth/register", "POST", JSONObject().put("name", name).put("email", email).put("password", password).put("whatsapp", whatsapp))

  /**
   * Only a successful login overwrites the stored token and user; a failed attempt leaves the
   * previous session in place.
   */
  fun login(context: Context, email: String, password: String): Result {
    val result = request("/api/auth/login", "POST", JSONObject().put("email", email).put("password", password))
    if (result.ok) {
      context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
        .putString("token", result.data.optString("token"))
        .putString("user", result.data.optJSONObject("user")?.toString() ?: "{}")
        .apply()
    }
    return result
  }

  /**
   * Gives an empty string when nobody is logged in, and request then sends no Authorization
   * header.
   */
  fun token(context: Context): String = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token", "").orEmpty()

  /**
   * Stored text that fails to parse yields an empty object, so permission checks treat the user as
   * having nothing.
   */
  fun user(context: Context): JSONObject = try {
    JSONObject(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("user", "{}") ?: "{}")
  } catch (e: Exception) {
    JSONObject()
  }

  /**
   * Replaces only the stored user; the token is kept as it was.
   */
  fun refresh(context: Context): Result {
    val result = request("/api/auth/me", token = token(context))
    if (result.ok) context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("user", result.data.optJSONObject("user")?.toString() ?: "{}").apply()
    return result
  }

  /**
   * Local state is cleared even if the server call fails, so the user is always logged out on this
   * device.
   */
  fun logout(context: Context) {
    val currentToken = token(context)
    try {
      request("/api/auth/logout", "POST", JSONObject(), currentToken)
    } catch (e: Exception) {
    }
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
  }

  fun adminUsers(context: Context): Result = request("/api/app-admin/users", token = token(context))

  fun adminPatch(context: Context, userId: String, payload: JSONObject): Result =
    request("/api/app-admin/users/${encode(userId)}", "PATCH", payload, token(context))

  /**
   * Either a true permission flag or the admin role grants access; for example, role "admin" with
   * permissions {"x": false} still returns true for "x".
   */
  fun hasPermission(context: Context, key: String): Boolean {
    val user = user(context)
    return user.optJSONObject("permissions")?.optBoolean(key, false) == true || user.optString("role") == "admin"
  }

  fun myDevices(context: Context): Result = request("/api/account/devices", token = token(context))

  fun registerThisDevice(context: Context, deviceId: String, model: String): Result =
    request(
      "/api/account/devices/register",
      "POST",
      JSONObject().put("deviceId", deviceId).put("model", model),
      token(context)
    )

  fun setMyDeviceEnabled(context: Context, deviceId: String, enabled: Boolean): Result =
    request(
      "/api/account/devices/${encode(deviceId)}",
      "PATCH",
      JSONObject().put("enabled", enabled),
      token(context)
    )

  /**
   * This installation's device id, kept in the app's settings. It is made on the first call with
   * [criar] (registering this phone in Dispositivos); until then it is null.
   */
  fun deviceId(context: Context, criar: Boolean = false): String? {
    val prefs = context.getSharedPreferences("sistema_ssd", Context.MODE_PRIVATE)
    val id = prefs.getString("ssd_device_id", null)
    // An existing id is always reused, and without criar no id is created, so this returns null.
    if (id != null || !criar) return id
    return UUID.randomUUID().toString().also { prefs.edit().putString("ssd_device_id", it).apply() }
  }

  fun claimRemoteJob(context: Context, deviceId: String): Result =
    request("/api/account/device/jobs?deviceId=${encode(deviceId)}", token = token(context))

  private fun request(
    path: String,
    method: String = "GET",
    payload: JSONObject? = null,
    token: String? = null
  ): Result {
    val connection = (URL("$BASE_URL$path").openConnection() as HttpURLConnection)
    return try {
      connection.requestMethod = method
      connection.connectTimeout = 12000
      connection.readTimeout = 12000
      connection.setRequestProperty("Accept", "application/json")
      // Once logout has cleared the token, requests go out without this header.
      if (!token.isNullOrBlank()) connection.setRequestProperty("Authorization", "Bearer $token")
      if (payload != null) {
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { it.write(payload.toString()) }
      }
      val status = connection.responseCode
      // Error responses are read from the error stream, so the server's JSON error body still
      // reaches data.
      val stream = if (status in 200..299) connection.inputStream else connection.errorStream
      // No body stream at all is treated as an empty JSON object.
      val text = stream?.bufferedReader()?.use { it.readText() } ?: "{}"
      val data = try {
        JSONObject(text)
      } catch (e: Exception) {
        // A non-JSON body, such as an HTML error page, keeps its real status but its data is
        // replaced by this message.
        JSONObject().put("error", "Resposta inválida do servidor")
      }
      Result(status in 200..299, status, data)
    } catch (error: Exception) {
      // Timeouts and connection failures end up here with status -1.
      Result(false, -1, JSONObject().put("error", error.message ?: "Erro de comunicação com o servidor"))
    } finally {
      // Runs on every path, including failures, so no connection is left open.
      connection.disconnect()
    }
  }

  /**
   * Path segments and query values are form-encoded, so a space becomes "+".
   */
  private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

  fun createSchedule(context: Context, payload: JSONObject): Result =
    request("/api/account/schedules","POST",payload,token(context))
  fun getSchedules(context: Context): Result = request("/api/account/schedules",token=token(context))
  fun updateSchedule(context: Context, scheduleId:String, payload:JSONObject): Result =
    request("/api/account/schedules/${encode(scheduleId)}","PATCH",payload,token(context))

}

/**
 * Runs [pedido] off the main thread and hands its Result to [depois] on the activity's UI thread;
 * an exception becomes a failed Result with the server error message.
 */
fun Activity.pedir(pedido: () -> AccountApi.Result, depois: (AccountApi.Result) -> Unit) {
  Thread {
    // Status 0 marks a failure caught here, apart from the -1 that request uses.
    val result = try { pedido() } catch (e: Exception) { AccountApi.Result(false, 0, JSONObject().put("error", "Falha ao contactar o servidor.")) }
    runOnUiThread { depois(result) }
  }.start()
}

/** The objects of the array [chave] of a Result's data; a missing array gives an empty list. */
fun AccountApi.Result.lista(chave: String): List<JSONObject> {
  val array = data.optJSONArray(chave)
  // Entries that are not objects are skipped, so the list can be shorter than the array.
  return buildList { for (i in 0 until (array?.length() ?: 0)) array?.optJSONObject(i)?.let(::add) }
}
