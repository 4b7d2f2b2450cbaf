// Stand-in for the capture engine's analysis context: the image statistics of the last analysed frame, which the
// engine records while it analyses (it never gets past its licence check here, so there are none).
package com.lanlazo.misnap.core.internal

object ContextHelper {
    @Volatile
    internal var imageStatistics: Map<String, Any>? = null

    fun get(): Map<String, Any>? = imageStatistics
}
