/* Stand-in for React Native (the host; no JavaScript runtime runs here): see README, "Stand-ins". */
package com.facebook.soloader

import android.content.Context

/** Loads native libraries in a real app; this stand-in host has none to load. */
object SoLoader {
    @JvmStatic fun init(context: Context, mapping: Any?) {}
}
