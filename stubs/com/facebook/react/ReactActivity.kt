/* Stand-in for React Native (the host; no JavaScript runtime runs here): see README, "Stand-ins". */
package com.facebook.react

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** The activity that hosts the React surface: it tells the host which activity is in front and hands it results. */
abstract class ReactActivity : AppCompatActivity() {
    protected open fun getMainComponentName(): String? = null

    private val host: ReactHost? get() = (application as? ReactApplication)?.reactHost

    override fun onResume() {
        super.onResume()
        host?.setCurrentActivity(this)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        host?.onActivityResult(this, requestCode, resultCode, data)
    }
}
