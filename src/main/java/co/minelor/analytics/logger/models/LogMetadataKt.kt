/*
 * Turns log metadata into a JSON object holding only the non-null fields, so absent values are
 * left out rather than written as JSON null.
 */
@file:JvmName("LogMetadataKt")

package co.minelor.analytics.logger.models

import co.minelor.common.models.IDeviceInfo
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

fun LogMetadata.toJson(): JsonElement {
  return buildJsonObject {
    // Device info becomes a nested object with only its online and Bluetooth flags.
    deviceInfo?.let { put("deviceInfo", it.toJson()) }
    phoneRegistrationId?.let { put("phoneRegistrationId", JsonPrimitive(it)) }
    installationId?.let { put("installationId", JsonPrimitive(it)) }
    // The array follows the set's iteration order.
    providerNames?.let { put("providerNames", buildJsonArray {
      it.forEach { name ->
        add(JsonPrimitive(name))
      }
    }) }
  }
}

private fun IDeviceInfo.toJson(): JsonObject {
  return buildJsonObject {
    put("isOnline", JsonPrimitive(this@toJson.isOnline))
    put("bluetoothEnabled", JsonPrimitive(this@toJson.bluetoothEnabled))
  }
}
