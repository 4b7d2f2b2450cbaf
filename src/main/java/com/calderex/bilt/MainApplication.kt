/*
 * Boots the React Native app process and wires third-party SDKs into its lifecycle. On creation it
 * registers a Braze activity listener, sets up native library loading, Expo updates and React
 * Native, then notifies Expo lifecycle listeners and installs an OkHttp client factory. The React
 * host is built lazily from the autolinked packages plus one extra package.
 */
package com.calderex.bilt

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import com.calderex.bilt.addtogooglepay.BiltActivityStartReactPackage
import com.braze.BrazeActivityLifecycleCallbackListener
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.fullstory.FS
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory.getDefaultReactHost
import expo.modules.updates.UpdatesController

class MainApplication : Application(), ReactApplication {

  /**
   * Built once, on first access, not during onCreate.
   */
  override val reactHost: ReactHost by lazy {
    getDefaultReactHost(
        context = applicationContext,
        packageList =
            PackageList(this).packages.apply {
              add(BiltActivityStartReactPackage())
            },
    )
  }

  override fun onCreate() {
    super.onCreate()
    registerActivityLifecycleCallbacks(BrazeActivityLifecycleCallbackListener())
    // SoLoader has to be ready before React Native loads its native libraries below.
    SoLoader.init(this, OpenSourceMergedSoMapping)
    UpdatesController.initialize(this, false)
    ReactNativeApplicationEntryPoint.loadReactNative(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
    OkHttpClientProvider.setOkHttpClientFactory(SSLPinnerFactory())
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }

  override fun attachBaseContext(base: Context) {
    // Called before super, while the base context is not yet attached.
    FS.init(this, base)
    super.attachBaseContext(base)
  }
}
