package co.minelor.core.sdk

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore

/**
 * This top-level delegate keeps a single DataStore for this file per process.
 */
internal val Context.seamOfflineDataStore: DataStore<SeamOfflineCache> by dataStore(
    fileName = "seam_offline_cache.pb",
    serializer = SeamOfflineCacheSerializer
)
