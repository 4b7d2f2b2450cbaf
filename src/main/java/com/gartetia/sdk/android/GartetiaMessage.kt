package com.gartetia.sdk.android

import org.json.JSONObject

/**
 * A message event exchanged with the Gartetia webview.
 *
 * The event payload is a JSON string. Use [fromJson] to parse it, and [toJson] to
 * serialize back to the JSON string format.
 *
 * @property eventType discriminator identifying the message kind
 * @property data      raw payload, or null
 */
data class GartetiaMessage(val eventType: String, val data: Any? = null) {

    /** Serializes this message to its JSON string representation. */
    fun toJson(): String {
        val obj = JSONObject()
        obj.put("eventType", eventType)
        // JSONObject.put with a null value removes the key, so JSONObject.NULL keeps "data"
        // present as an explicit JSON null.
        if (data != null) obj.put("data", data) else obj.put("data", JSONObject.NULL)
        return obj.toString()
    }

    companion object {
        /**
         * Parses a JSON string into a [GartetiaMessage].
         *
         * @param jsonString raw message string.
         * @return parsed [GartetiaMessage], or `null` if [jsonString] is not valid JSON.
         */
        fun fromJson(jsonString: String): GartetiaMessage? {
            val trimmed = jsonString.trim()
            // Arrays and plain strings return null here without reaching the JSONObject parser.
            if (!trimmed.startsWith("{")) return null // only JSON objects are messages
            return try {
                val obj = JSONObject(trimmed)
                // A missing eventType gives an empty string rather than a failed parse.
                val eventType = obj.optString("eventType", "")
                // isNull is true for both a missing key and JSON null, so both give null data.
                val data: Any? = if (obj.isNull("data")) null else obj.opt("data")
                GartetiaMessage(eventType, data)
            } catch (e: Exception) {
                null
            }
        }
    }
}
