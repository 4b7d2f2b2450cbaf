package com.gartetia.sdk.android

/**
 * Identifies which Gartetia surface to address for [Gartetia.pauseTarget] /
 * [Gartetia.resumeTarget].
 */
enum class GartetiaTarget {
    /**
     * parseTarget maps "widget" here and also falls back here for unknown strings.
     */
    WIDGET,

    EXPERIENCE,
}
