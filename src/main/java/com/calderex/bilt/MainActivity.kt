package com.calderex.bilt

import com.facebook.react.ReactActivity

class MainActivity : ReactActivity() {
  /** The name of the main component registered from JavaScript. */
  override fun getMainComponentName(): String = "main"
}
