package com.galvelio.modules.prove

import com.fullstory.FS
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Lightweight JSON REST client for HTTP requests with JSON payloads.
 */
class JSONRestClient @JvmOverloads constructor(
    connectionTimeout: Long = 30_000L // 30 seconds default; override to tune timeouts
) {

    companion object {
        private val JSON_MEDIA_TYPE = "application/json".toMediaType()
    }

    /**
     * One timeout value, in milliseconds, is used for both connect and read. Each client instance
     * builds its own OkHttpClient with the FS interceptors.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .apply { FS.okhttp_addInterceptors(this) }
        .connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS)
        .readTimeout(connectionTimeout, TimeUnit.MILLISECONDS).build()

    /**Performs a POST request with JSON body and returns JSON response.
     * Throws IOException for network errors and JSONException for parsing errors
     */
    @Throws(IOException::class, JSONException::class)
    fun postJson(url: String, requestBody: JSONObject, headers: Map<String, String>?): JSONObject {
        val request = createJsonRequest(url, requestBody, "POST", headers)
        return executeRequest(request)
    }

    /** Performs a PUT request with JSON body and returns JSON response.
     * Throws IOException for network errors and JSONException for parsing errors.
     */
    @Throws(IOException::class, JSONException::class)
    fun putJson(url: String, requestBody: JSONObject, headers: Map<String, String>?): JSONObject {
        val request = createJsonRequest(url, requestBody, "PUT", headers)
        return executeRequest(request)
    }

    private fun createJsonRequest(
        url: String,
        requestBody: JSONObject,
        method: String,
        headers: Map<String, String>?
    ): Request {
        val body = requestBody.toString().toRequestBody(JSON_MEDIA_TYPE)

        // addHeader appends, so caller headers with the same name are sent alongside these
        // defaults instead of replacing them.
        val requestBuilder = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .method(method, body)

        // Add any provided headers
        headers?.forEach { (key, value) ->
            requestBuilder.addHeader(key, value)
        }

        return requestBuilder.build()
    }

    @Throws(IOException::class, JSONException::class)
    private fun executeRequest(request: Request): JSONObject {
        var response: Response? = null
        return try {
            response = client.newCall(request).execute()
            // A missing body becomes an empty string. A successful response then fails at
            // JSONObject parsing.
            val responseBody = response.body?.string() ?: ""

            val jsonResponse = JSONObject()
            val headers = JSONObject()
            val responseHeaders = response.headers
            for (i in 0 until responseHeaders.size) {
                // Repeated header names collapse to the last value, since put overwrites.
                headers.put(responseHeaders.name(i), responseHeaders.value(i))
            }
            jsonResponse.put("headers", headers)
            // For non-2xx responses, error.message is used when the body has an "error" object.
            // Otherwise a generic message with the status code is thrown.
            if (!response.isSuccessful) {
                // Try to extract error message from JSON response
                try {
                    val errorJson = JSONObject(responseBody)
                    if (errorJson.has("error")) {
                        val errorMessage = errorJson.getJSONObject("error")
                            .optString("message", "Server error: ${response.code}")
                        // This IOException is not caught by the JSONException handler below, so it
                        // reaches the caller.
                        throw IOException(errorMessage)
                    }
                } catch (e: JSONException) {
                    // If we can't parse the error, use generic message
                }
                throw IOException("Request failed with code: ${response.code}")
            }
            // Callers receive {headers, body}, and body must parse as a JSON object.
            jsonResponse.put("body", JSONObject(responseBody))
            jsonResponse
        } catch (e: IOException) {
            throw e
        } finally {
            // Closes the body on every path, including failures after the call returned.
            response?.body?.close()
        }
    }

}
