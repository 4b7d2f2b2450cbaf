/*
 * Registers one GartetiaSdkModule and one GartetiaSdkViewManager with React Native, making new
 * instances on each call.
 */
package com.gartetia.sdk.rn.android

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/** The widget's React Native module and view manager. */
class GartetiaSdkPackage : ReactPackage {
    /**
     * Each module gets the React context passed to this call.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(GartetiaSdkModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        listOf(GartetiaSdkViewManager())
}
