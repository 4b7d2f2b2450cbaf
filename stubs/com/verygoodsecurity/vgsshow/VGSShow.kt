/*
 * Stand-in for VGS Show's VGSShow (not served by the registry). It POSTs the JSON payload with its custom headers to
 * the vault proxy, fills each subscribed VGSTextView from the response field its content path names, then tells the
 * response listeners (on the main thread). The proxy's address is the setting `vgsshow.proxy`, a template of
 * {vault} and {environment} (default: the vendor's proxy host); the stand-in server points it at this machine.
 */
package com.verygoodsecurity.vgsshow

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.verygoodsecurity.vgsshow.core.VGSEnvironment
import com.verygoodsecurity.vgsshow.core.listener.VGSOnResponseListener
import com.verygoodsecurity.vgsshow.core.network.client.VGSHttpMethod
import com.verygoodsecurity.vgsshow.core.network.model.VGSResponse
import com.verygoodsecurity.vgsshow.widget.VGSTextView
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

class VGSShow private constructor(val vaultId: String, val environment: VGSEnvironment) {

    private val views = CopyOnWriteArrayList<VGSTextView>()
    private val listeners = CopyOnWriteArrayList<VGSOnResponseListener>()
    private val headers = LinkedHashMap<String, String>()
    private val main = Handler(Looper.getMainLooper())

    class Builder(activity: Activity, private val vaultId: String) {
        private var environment: VGSEnvironment = VGSEnvironment.Sandbox()

        fun setEnvironment(environment: VGSEnvironment) = apply { this.environment = environment }

        fun build() = VGSShow(vaultId, environment)
    }

    /** The proxy base URL for this vault and environment. */
    val proxyUrl: String
        get() = System.getProperty("vgsshow.proxy", "https://{vault}.{environment}.verygoodproxy.com")
            .replace("{vault}", vaultId).replace("{environment}", environment.value)

    fun subscribe(view: VGSTextView) {
        views.addIfAbsent(view)
    }

    fun unsubscribe(view: VGSTextView) {
        views.remove(view)
    }

    fun setCustomHeader(name: String, value: String) {
        synchronized(headers) { headers[name] = value }
    }

    fun addOnResponseListener(listener: VGSOnResponseListener) {
        listeners += listener
    }

    fun clearResponseListeners() = listeners.clear()

    fun requestAsync(path: String, method: VGSHttpMethod, payload: Map<String, Any>) {
        val sent = synchronized(headers) { headers.toMap() }
        Thread {
            val response = request(path, method, toJson(payload).toString(), sent)
            main.post { deliver(response) }
        }.start()
    }

    private fun request(path: String, method: VGSHttpMethod, body: String, sent: Map<String, String>): VGSResponse =
        try {
            val connection = URL(proxyUrl + path).openConnection() as HttpURLConnection
            connection.requestMethod = method.name
            sent.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            connection.setRequestProperty("Content-Type", "application/json")
            if (method == VGSHttpMethod.POST) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val code = connection.responseCode
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            if (code < 400) VGSResponse.Success(code, text)
            else VGSResponse.Error(code, text.ifBlank { "HTTP $code" })
        } catch (e: IOException) {
            VGSResponse.Error(-1, e.message ?: e.toString())
        }

    private fun deliver(response: VGSResponse) {
        if (response is VGSResponse.Success) {
            val body = runCatching { Json.parseToJsonElement(response.body) }.getOrNull()
            views.forEach { view ->
                val value = view.revealPath?.split('.')?.fold(body) { node, key -> (node as? JsonObject)?.get(key) }
                (value as? JsonPrimitive)?.contentOrNull?.let { view.reveal(it) }
            }
        }
        listeners.forEach { it.onResponse(response) }
    }

    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> "$k" to toJson(v) })
        is Iterable<*> -> JsonArray(value.map { toJson(it) })
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        else -> JsonPrimitive(value.toString())
    }
}
