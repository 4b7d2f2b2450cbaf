/* Stand-in for Expo (the host; no JavaScript runtime runs here): see com.facebook.react.ReactHost and the README. */
package expo.modules.kotlin.activityresult

import android.content.Context
import android.content.Intent

interface AppContextActivityResultContract<I, O> {
    fun createIntent(context: Context, input: I): Intent
    fun parseResult(input: I, resultCode: Int, intent: Intent?): O
}
