/*
 * Converts the offline cache to and from UTF-8 JSON bytes for a DataStore, encrypting each
 * registration's provider state on write and decrypting it on read. A write swaps every non-null
 * providerState for an encrypted string primitive and then encodes. A read decodes first and then
 * reverses this per registration. A failure inside one registration's state leaves that entry
 * plain or clears its state, so the whole cache does not fail.
 */
package co.minelor.core.sdk

import androidx.datastore.core.Serializer
import co.minelor.analytics.logger.SeamLogger
import co.minelor.core.security.IProviderStateEncryption
import co.minelor.core.security.ProviderStateEncryption
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive

internal object SeamOfflineCacheSerializer : Serializer<SeamOfflineCache> {
    private val logger = SeamLogger("OfflineStorageManager")

    /**
     * This can be reassigned, and each later read or write uses whatever instance is assigned at
     * that moment.
     */
    internal var encryption: IProviderStateEncryption = ProviderStateEncryption()

    /**
     * DataStore returns this when nothing is stored yet, and readFrom returns it when the stored
     * JSON cannot be decoded.
     */
    override val defaultValue: SeamOfflineCache = SeamOfflineCache()

    override suspend fun readFrom(input: InputStream): SeamOfflineCache {
        try {
            val jsonString = input.readBytes().decodeToString()
            val cache = Json.decodeFromString<SeamOfflineCache>(jsonString)
            return decryptProviderStates(cache)
        } catch (exception: SerializationException) {
            logger.error("Error deserializing offline cache, using default", exception)
            return defaultValue
        }
    }

    override suspend fun writeTo(t: SeamOfflineCache, output: OutputStream) {
        try {
            val cacheToStore = encryptProviderStates(t)
            val jsonString = Json.encodeToString(SeamOfflineCache.serializer(), cacheToStore)
            output.write(jsonString.encodeToByteArray())
        } catch (exception: SerializationException) {
            logger.error("Error serializing offline cache", exception)
            // The exception is rethrown so the write fails instead of being dropped silently.
            throw exception
        }
    }

    private fun encryptProviderStates(cache: SeamOfflineCache): SeamOfflineCache {
        val encryptedRegistrations = cache.phoneRegistrations.mapValues { (phoneRegistrationId, registration) ->
            registration.providerState?.let { state ->
                try {
                    // toString of a JsonElement yields its JSON text, so an object like {"k":1} is
                    // encrypted as that text.
                    val stateJson = state.toString()
                    val encryptedState = encryption.encryptProviderState(stateJson)
                    if (encryptedState != null) {
                        registration.copy(providerState = JsonPrimitive(encryptedState))
                    } else {
                        // If the state kept here is not a string, decryptProviderStates later
                        // reads it back unchanged through its non-string branch.
                        logger.warn("Failed to encrypt providerState for $phoneRegistrationId, storing unencrypted")
                        registration
                    }
                } catch (e: Exception) {
                    logger.error("Error encrypting providerState for $phoneRegistrationId", e)
                    registration
                }
            } ?: registration
        }

        return cache.copy(phoneRegistrations = encryptedRegistrations)
    }

    private fun decryptProviderStates(cache: SeamOfflineCache): SeamOfflineCache {
        val decryptedRegistrations = cache.phoneRegistrations.mapValues { (phoneRegistrationId, registration) ->
            registration.providerState?.let { state ->
                try {
                    // Only string primitives are treated as candidates for decryption, because
                    // encryptProviderStates stores ciphertext as one; objects, arrays, numbers and
                    // the like are taken as plain state.
                    if (state is JsonPrimitive && state.isString) {
                        val encryptedValue = state.content
                        val decryptedState = encryption.decryptProviderState(encryptedValue)
                        if (decryptedState != null) {
                            registration.copy(providerState = Json.parseToJsonElement(decryptedState))
                        } else {
                            // Decryption failed: the string may hold plain JSON written before encryption was added
                            try {
                                // For example, the string {"a":1} parses to an object and is kept.
                                // A string that is not valid JSON lands in the catch, and the
                                // state is cleared.
                                val unencryptedState = Json.parseToJsonElement(encryptedValue)
                                logger.debug("Provider state for $phoneRegistrationId appears to be unencrypted legacy format")
                                registration.copy(providerState = unencryptedState)
                            } catch (e: Exception) {
                                logger.error("Failed to decrypt or parse providerState for $phoneRegistrationId", e)
                                registration.copy(providerState = null)
                            }
                        }
                    } else {
                        logger.debug("Provider state for $phoneRegistrationId is in unencrypted legacy format")
                        registration
                    }
                } catch (e: Exception) {
                    logger.error("Error decrypting providerState for $phoneRegistrationId", e)
                    // An unexpected failure clears only this registration's state and leaves the
                    // other entries and the rest of the cache intact.
                    registration.copy(providerState = null)
                }
            } ?: registration
        }

        return cache.copy(phoneRegistrations = decryptedRegistrations)
    }
}
