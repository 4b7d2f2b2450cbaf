/*
 * Declares the DataStore file that holds the offline user identity cache; the dataStore delegate
 * keeps one instance per process.
 */
@file:JvmName("UserIdentityHelperKt")

package co.minelor.core.sdk

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore

internal val Context.userIdentityOfflineDataStore: DataStore<UserIdentityOfflineCache> by dataStore(
    fileName = "user_identity_offline_cache.pb",
    serializer = UserIdentityOfflineCacheSerializer
)
