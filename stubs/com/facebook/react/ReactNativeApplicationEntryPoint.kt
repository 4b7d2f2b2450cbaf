/* Stand-in for React Native (the host; no JavaScript runtime runs here): see README, "Stand-ins". */
package com.facebook.react

import android.content.Context

/** Loads React Native's native libraries and feature flags; none are needed by this stand-in. */
object ReactNativeApplicationEntryPoint {
    @JvmStatic fun loadReactNative(context: Context) {}
}
