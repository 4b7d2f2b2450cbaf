/* Stand-in for Expo (the host; no JavaScript runtime runs here): see com.facebook.react.ReactHost and the README. */
package expo.modules

import android.app.Application
import android.content.res.Configuration

/** No Expo package of this app listens to the application's lifecycle: both calls have nothing to hand on. */
object ApplicationLifecycleDispatcher {
    @JvmStatic fun onApplicationCreate(application: Application) {}
    @JvmStatic fun onConfigurationChanged(application: Application, newConfig: Configuration) {}
}
