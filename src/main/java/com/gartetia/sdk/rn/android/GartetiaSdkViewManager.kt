/*
 * Exposes the view to React Native under the name RNGartetiaSdkView, creating a plain
 * GartetiaSdkView for each instance and forwarding every prop value to it unchanged or with null
 * mapped to a default. The view itself decides whether a change should swap its WebView.
 */
package com.gartetia.sdk.rn.android

import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.viewmanagers.RNGartetiaSdkViewManagerDelegate
import com.facebook.react.viewmanagers.RNGartetiaSdkViewManagerInterface

/**
 * View manager exposing [GartetiaSdkView] to React Native as `RNGartetiaSdkView`.
 */
@ReactModule(name = GartetiaSdkViewManager.NAME)
internal class GartetiaSdkViewManager : SimpleViewManager<GartetiaSdkView>(),
    RNGartetiaSdkViewManagerInterface<GartetiaSdkView> {

    companion object {
        const val NAME = "RNGartetiaSdkView"
    }

    /**
     * The generated delegate routes incoming prop updates to the setters below by prop name.
     */
    private val delegate = RNGartetiaSdkViewManagerDelegate(this)

    override fun getDelegate(): ViewManagerDelegate<GartetiaSdkView> = delegate

    override fun getName(): String = NAME

    override fun createViewInstance(reactContext: ThemedReactContext): GartetiaSdkView {
        return GartetiaSdkView(reactContext)
    }

    @ReactProp(name = "instanceId")
    override fun setInstanceId(view: GartetiaSdkView, value: String?) {
        // Null becomes an empty id, for which the view skips attaching any WebView.
        view.setInstanceIdProp(value ?: "")
    }

    @ReactProp(name = "mode")
    override fun setMode(view: GartetiaSdkView, value: String?) {
        // Null is passed through, and the view maps it to "widget".
        view.setModeProp(value)
    }

    @ReactProp(name = "token")
    override fun setToken(view: GartetiaSdkView, value: String?) {
        // A token change only swaps the WebView while mode is "experience".
        view.setTokenProp(value)
    }
}
