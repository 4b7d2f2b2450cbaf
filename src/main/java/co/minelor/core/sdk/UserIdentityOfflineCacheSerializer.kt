/*
 * Converts the offline identity cache to and from UTF-8 JSON bytes for an androidx DataStore,
 * which calls readFrom and writeTo with its own streams.
 */
package co.minelor.core.sdk

import androidx.datastore.core.Serializer
import co.minelor.analytics.logger.SeamLogger
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

internal object UserIdentityOfflineCacheSerializer : Serializer<UserIdentityOfflineCache> {
    private val logger = SeamLogger("UserIdentityOfflineStorage")
    override val defaultValue = UserIdentityOfflineCache()

    override suspend fun readFrom(input: InputStream): UserIdentityOfflineCache {
        return try {
            // The default Json rejects unknown keys, so a file with extra fields ends up in the
            // catch below.
            Json.decodeFromString(
                UserIdentityOfflineCache.serializer(),
                input.readBytes().decodeToString(),
            )
        } catch (e: SerializationException) {
            logger.error("Error deserializing user identity offline cache, using default", e)
            // Decoding errors give an empty cache, while I/O errors from the stream are not caught
            // here.
            defaultValue
        }
    }

    override suspend fun writeTo(
        t: UserIdentityOfflineCache,
        output: OutputStream,
    ) {
        try {
            output.write(
                Json.encodeToString(UserIdentityOfflineCache.serializer(), t).encodeToByteArray(),
            )
        } catch (e: SerializationException) {
            logger.error("Error serializing user identity offline cache", e)
            // Rethrown so that the DataStore update fails instead of being treated as written.
            throw e
        }
    }
}
