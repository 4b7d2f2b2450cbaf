/* Stand-in for Expo (the host; no JavaScript runtime runs here): see com.facebook.react.ReactHost and the README. */
package expo.modules.updates

import android.content.Context

/** Over-the-air updates of the JavaScript bundle: there is no bundle here, so nothing to check or load. */
object UpdatesController {
    @JvmStatic fun initialize(context: Context, useDeveloperSupport: Boolean) {}
}
