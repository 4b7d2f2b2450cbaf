/*
 * Holds a single shared Json instance that ignores unknown keys and exposes it through getJson,
 * jsonDefaults and getJsonDefaults. The helpers decode elements with that instance.
 */
package co.minelor.common.utils

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

private val json = Json {
    ignoreUnknownKeys = true
}

fun getJson(): Json = json

inline fun <reified T> JsonElement.toObjectOrNull(): T? = try {
    // Decoding goes through the element's text form; malformed or mismatched input ends as null
    // through the catch.
    getJson().decodeFromString(toString())
} catch (exception: IllegalArgumentException) {
    null
}

/**
 * jsonObject throws IllegalArgumentException when the element is not a JSON object.
 */
fun JsonElement.hasContent(): Boolean = jsonObject.isNotEmpty()

/**
 * The SDK's default Json, the same instance that getJson returns.
 */
val jsonDefaults: Json
    @JvmName("jsonDefaults") get() = json

@co.minelor.common.models.ExperimentalSeamPhoneNativeApi
fun getJsonDefaults(): Json = json
