package com.gartetia.sdk.rn.android

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.fullstory.FS
import com.gartetia.sdk.android.Gartetia

/**
 * Native host view for the Gartetia SDK. The WebView is created by the registered
 * [Gartetia] instance; this view only adds/removes that WebView as its child,
 * depending on the current instance id, mode and token.
 */
class GartetiaSdkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var instanceId: String = ""
    private var mode: String = "widget"
    private var token: String = ""
    private var attachedWebView: WebView? = null

    fun setInstanceIdProp(value: String) {
        if (instanceId == value) return
        instanceId = value
        reattach()
    }

    fun setModeProp(value: String?) {
        val newValue = value ?: "widget"
        if (mode == newValue) return
        mode = newValue
        reattach()
    }

    fun setTokenProp(value: String?) {
        val newValue = value ?: ""
        if (token == newValue) return
        token = newValue
        // Only experience mode uses the token.
        if (mode == "experience") {
            reattach()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        reattach()
    }

    override fun onDetachedFromWindow() {
        // A View can have only one parent, so the WebView is released here, and onAttachedToWindow
        // adds it again.
        attachedWebView?.let { removeView(it) }
        attachedWebView = null
        super.onDetachedFromWindow()
    }

    private fun reattach() {
        // An empty id leaves any current child in place.
        if (instanceId.isEmpty()) return
        val sdk = GartetiaRegistry.get(instanceId) ?: run {
            // The view can be rendered before the native instance has been registered.
            FS.log_w(
                TAG,
                "reattach: unknown instanceId $instanceId — view rendered before native instance was registered"
            )
            return
        }

        // Removing the old child first keeps at most one WebView attached.
        attachedWebView?.let { removeView(it) }
        attachedWebView = null

        // Any mode except "experience" shows the widget, and experience without a token shows
        // nothing.
        attachedWebView = when (mode) {
            "experience" -> {
                if (token.isNotEmpty()) sdk.showExperience(this, token) else null
            }
            else -> sdk.showWidget(this)
        }
    }

    // Forces an immediate measure/layout pass so the child WebView is laid out.
    private val measureAndLayoutRunnable = Runnable {
        measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
        layout(left, top, right, bottom)
    }

    /**
     * Each layout request also posts an exact measure and layout at the current bounds, so a
     * WebView added outside React Native's layout still gets sized.
     */
    override fun requestLayout() {
        super.requestLayout()
        post(measureAndLayoutRunnable)
    }

    private companion object {
        const val TAG = "RNGartetiaSdk"
    }
}
