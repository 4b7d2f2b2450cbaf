/* Stand-in for the DyScan card-scan SDK's entry point (an outside camera and recognition engine, not served here).
 * The API key check is a licence check: this stand-in holds no licence and accepts no key. */
package com.torrator.android.dyscan

import android.content.Context
import android.content.pm.PackageManager

object DyScan {
    /** Failure reason given to DyScanView.DyScanResultListener.onFailure when the API key is refused. */
    const val FAILURE_API_KEY_REFUSED = 1

    private var apiKey: String? = null

    @JvmStatic
    fun init(context: Context, apiKey: String?) {
        this.apiKey = apiKey
    }

    /** The licence check the engine runs before it scans: no key passes it here. */
    @JvmStatic
    fun isApiKeyAccepted(): Boolean = false

    /** The SDK's build variants, read from the settings `dyscan.euVersion` and `dyscan.fraudVersion`. */
    @JvmStatic
    fun isEuVersion(): Boolean = java.lang.Boolean.getBoolean("dyscan.euVersion")

    @JvmStatic
    fun isFraudVersion(): Boolean = java.lang.Boolean.getBoolean("dyscan.fraudVersion")

    /** A device can scan when it has a back camera. */
    @JvmStatic
    fun isDeviceSupported(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
}
