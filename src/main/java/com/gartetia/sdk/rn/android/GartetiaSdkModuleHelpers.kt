/*
 * Converts JS config strings into SDK enums and turns SDK message payloads into React Native
 * bridge maps and arrays. The put and push helpers recurse through nested JSONObject, JSONArray,
 * Map and List values, so a whole JSON tree becomes one WritableMap.
 */
package com.gartetia.sdk.rn.android

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.fullstory.FS
import com.gartetia.sdk.android.GartetiaEnvironment
import com.gartetia.sdk.android.GartetiaProductVariant
import com.gartetia.sdk.android.GartetiaTarget
import org.json.JSONArray
import org.json.JSONObject

private const val PARSER_TAG = "RNGartetiaSdk"

// ── Extension helpers ─────────────────────────────────────────────────────────

internal fun ReadableMap.getStringSafe(key: String): String? =
    if (hasKey(key) && !isNull(key)) getString(key) else null

/**
 * Matching is case-sensitive: 'Production' is unknown, logs a warning and yields SANDBOX, while a
 * missing value yields SANDBOX silently.
 */
internal fun parseEnvironment(value: String?): GartetiaEnvironment = when (value) {
    "production" -> GartetiaEnvironment.PRODUCTION
    "sandbox", null -> GartetiaEnvironment.SANDBOX
    "development" -> GartetiaEnvironment.DEVELOPMENT
    else -> {
        FS.log_w(PARSER_TAG, "Unknown environment '$value' — defaulting to SANDBOX")
        GartetiaEnvironment.SANDBOX
    }
}

/**
 * A missing value yields RENT without a warning; any other unknown string warns and yields RENT.
 */
internal fun parseProductVariant(value: String?): GartetiaProductVariant = when (value) {
    "hoa" -> GartetiaProductVariant.HOA
    "rent", null -> GartetiaProductVariant.RENT
    else -> {
        FS.log_w(PARSER_TAG, "Unknown productVariant '$value' — defaulting to RENT")
        GartetiaProductVariant.RENT
    }
}

/**
 * There is no null branch, so a missing target also logs a warning and falls back to WIDGET.
 */
internal fun parseTarget(value: String?): GartetiaTarget = when (value) {
    "widget" -> GartetiaTarget.WIDGET
    "experience" -> GartetiaTarget.EXPERIENCE
    else -> {
        FS.log_w(PARSER_TAG, "Unknown target '$value' — defaulting to WIDGET")
        GartetiaTarget.WIDGET
    }
}

/**
 * Longs and Floats are widened to doubles, so a Long above 2^53 such as 9007199254740993 arrives
 * as 9007199254740992; types with no branch are sent as their toString text.
 */
internal fun WritableMap.putAnyAsDynamic(key: String, value: Any?) {
    when (value) {
        // JSONObject.NULL is how org.json marks a JSON null inside objects and arrays, so it maps
        // to a bridge null just like Kotlin null.
        null, JSONObject.NULL -> putNull(key)
        is Boolean -> putBoolean(key, value)
        is Int -> putInt(key, value)
        is Long -> putDouble(key, value.toDouble())
        is Float -> putDouble(key, value.toDouble())
        is Double -> putDouble(key, value)
        is String -> putString(key, value)
        is JSONObject -> putMap(key, jsonObjectToWritableMap(value))
        is JSONArray -> putArray(key, jsonArrayToWritableArray(value))
        is Map<*, *> -> putMap(key, mapToWritableMap(value))
        is List<*> -> putArray(key, listToWritableArray(value))
        else -> putString(key, value.toString())
    }
}

/**
 * Array counterpart of putAnyAsDynamic, with the same branch order and conversions.
 */
private fun WritableArray.pushAnyAsDynamic(value: Any?) {
    when (value) {
        null, JSONObject.NULL -> pushNull()
        is Boolean -> pushBoolean(value)
        is Int -> pushInt(value)
        is Long -> pushDouble(value.toDouble())
        is Float -> pushDouble(value.toDouble())
        is Double -> pushDouble(value)
        is String -> pushString(value)
        is JSONObject -> pushMap(jsonObjectToWritableMap(value))
        is JSONArray -> pushArray(jsonArrayToWritableArray(value))
        is Map<*, *> -> pushMap(mapToWritableMap(value))
        is List<*> -> pushArray(listToWritableArray(value))
        else -> pushString(value.toString())
    }
}

private fun mapToWritableMap(map: Map<*, *>): WritableMap {
    val w = Arguments.createMap()
    for ((key, value) in map) {
        // Entries with non-String keys are skipped, since bridge maps take only string keys.
        if (key is String) w.putAnyAsDynamic(key, value)
    }
    return w
}

private fun listToWritableArray(list: List<*>): WritableArray {
    val w = Arguments.createArray()
    for (element in list) w.pushAnyAsDynamic(element)
    return w
}

private fun jsonObjectToWritableMap(obj: JSONObject): WritableMap {
    val w = Arguments.createMap()
    for (key in obj.keys()) w.putAnyAsDynamic(key, obj.opt(key))
    return w
}

private fun jsonArrayToWritableArray(arr: JSONArray): WritableArray {
    val w = Arguments.createArray()
    // opt yields JSONObject.NULL for null elements, which pushAnyAsDynamic turns into pushNull.
    for (i in 0 until arr.length()) w.pushAnyAsDynamic(arr.opt(i))
    return w
}
