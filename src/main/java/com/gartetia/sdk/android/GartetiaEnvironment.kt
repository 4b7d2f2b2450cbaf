package com.gartetia.sdk.android

import android.net.Uri

/**
 * Target environment for the Gartetia widget.
 *
 * @property DEVELOPMENT Development environment.
 * @property SANDBOX Sandbox environment for testing.
 * @property PRODUCTION Production environment for live traffic.
 */
enum class GartetiaEnvironment(
    internal val widgetUrl: String,
    internal val experienceUrl: String,
) {
    /**
     * Only DEVELOPMENT reads CUSTOM_API_URL. When it is non-empty, it is URI-encoded into a
     * customApiUrl query on both URLs. When it is empty, the bare base URL is used.
     */
    DEVELOPMENT(
        "https://v2.widget.pms.development.nowlvble.com/${BuildConfig.CUSTOM_API_URL.let { if (it.isEmpty()) "" else "?customApiUrl=${Uri.encode(it)}" }}",
        "https://v2.experience.pms.development.nowlvble.com/${BuildConfig.CUSTOM_API_URL.let { if (it.isEmpty()) "" else "?customApiUrl=${Uri.encode(it)}" }}",
    ),
    SANDBOX(
        "https://v2.widget.pms.sandbox.nowlvble.com/",
        "https://v2.experience.pms.sandbox.nowlvble.com/",
    ),
    PRODUCTION(
        "https://v2.widget.pms.production.nowlvble.com/",
        "https://v2.experience.pms.production.nowlvble.com/",
    ),
}
