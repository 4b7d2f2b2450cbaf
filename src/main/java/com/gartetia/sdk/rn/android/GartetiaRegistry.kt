/*
 * Process-wide store, backed by concurrent maps, that keys live Gartetia instances by id and
 * pending token callbacks by request id. Registering an existing id replaces its instance.
 */
package com.gartetia.sdk.rn.android

import com.gartetia.sdk.android.Gartetia
import java.util.concurrent.ConcurrentHashMap

object GartetiaRegistry {

    private val instances = ConcurrentHashMap<String, Gartetia>()
    private val pendingTokens = ConcurrentHashMap<String, (String) -> Unit>()

    fun register(id: String, gartetia: Gartetia) { instances[id] = gartetia }

    fun get(id: String): Gartetia? = instances[id]

    fun remove(id: String) { instances.remove(id) }

    fun storeTokenCallback(requestId: String, callback: (String) -> Unit) {
        pendingTokens[requestId] = callback
    }

    /**
     * Removal on read lets each callback be taken once.
     */
    fun consumeTokenCallback(requestId: String): ((String) -> Unit)? =
        pendingTokens.remove(requestId)
}
