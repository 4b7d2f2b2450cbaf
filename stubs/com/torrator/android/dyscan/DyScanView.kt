/* Stand-in for the DyScan SDK's camera scan view (an outside camera and recognition engine): it holds the settings it
 * is given and, when started, runs the engine's API key check, which refuses every key (see DyScan). */
package com.torrator.android.dyscan

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class DyScanView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    interface DyScanResultListener {
        fun onSuccess(scannedCard: CreditCard)
        fun onFailure(failureReason: Int)
        fun onProgressUpdate(progress: DyScanProgressUpdate)
    }

    var awaitScanStorage = false
    var sidewaysScanningEnabled = false
    var showCorners = true
    var cornerThickness = 15f
    var cornerInactiveColor = 0
    var cornerCompletedColor = 0
    var bgColor = 0
    var showTorratorLogo = true
    var bgOpacity = 127
    var lightTorchWhenDark = true
    var vibrateOnCompletion = true
    var showCardOverlay = true
    var expectedBIN: String? = null
    var expectedLastFourDigits: String? = null
    var needsReview = false

    var resultListener: DyScanResultListener? = null
    private var reactNative = false
    private var permissionsGranted = false
    private var destroyed = false

    fun setIsReactNative(isReactNative: Boolean) {
        reactNative = isReactNative
    }

    fun onPermissionsGranted() {
        permissionsGranted = true
        start()
    }

    fun onResume() {
        if (permissionsGranted) start()
    }

    /** No camera runs here, so there is nothing to stop. */
    fun onPause() {}

    fun onDestroy() {
        destroyed = true
        resultListener = null
    }

    private fun start() {
        if (destroyed) return
        if (!DyScan.isApiKeyAccepted()) resultListener?.onFailure(DyScan.FAILURE_API_KEY_REFUSED)
    }
}
