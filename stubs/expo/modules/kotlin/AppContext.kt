/* Stand-in for Expo (the host; no JavaScript runtime runs here): see com.facebook.react.ReactHost and the README. */
package expo.modules.kotlin

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.activityresult.AppContextActivityResultLauncher

/** What Expo modules and views see of the host: the current activity, events to JavaScript, activity results. */
class AppContext(val reactContext: ReactApplicationContext) {
    val currentActivity: Activity?
        get() = reactContext.currentActivity

    internal val launchers = mutableListOf<AppContextActivityResultLauncher<*, *>>()
    internal var modules: List<expo.modules.kotlin.modules.Module> = emptyList()

    /** An activity result reaches the launchers first, then every module's OnActivityResult. */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (launchers.any { it.deliver(requestCode, resultCode, data) }) return
        modules.forEach { m ->
            m.definitionData.onActivityResult.forEach { it(activity, OnActivityResultPayload(requestCode, resultCode, data)) }
        }
    }
}

data class OnActivityResultPayload(val requestCode: Int, val resultCode: Int, val data: Intent?)
