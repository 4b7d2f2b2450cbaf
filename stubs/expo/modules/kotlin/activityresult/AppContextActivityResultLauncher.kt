/* Stand-in for Expo (the host; no JavaScript runtime runs here): see com.facebook.react.ReactHost and the README. */
package expo.modules.kotlin.activityresult

import android.content.Intent
import expo.modules.kotlin.AppContext
import kotlinx.coroutines.CompletableDeferred

/** Starts the contract's activity from the current activity and suspends until its result comes back. */
class AppContextActivityResultLauncher<I, O>(
    private val appContext: AppContext,
    private val contract: AppContextActivityResultContract<I, O>,
    private val requestCode: Int,
    private val fallback: (I, O) -> Unit,
) {
    private var pending: Pair<I, CompletableDeferred<O>>? = null

    suspend fun launch(input: I): O {
        val activity = appContext.currentActivity ?: throw IllegalStateException("No current activity")
        val deferred = CompletableDeferred<O>()
        pending = input to deferred
        activity.runOnUiThread { activity.startActivityForResult(contract.createIntent(activity, input), requestCode) }
        return deferred.await()
    }

    internal fun deliver(code: Int, resultCode: Int, data: Intent?): Boolean {
        if (code != requestCode) return false
        val (input, deferred) = pending ?: return false
        pending = null
        val output = contract.parseResult(input, resultCode, data)
        if (!deferred.complete(output)) fallback(input, output)
        return true
    }
}

/** The receiver of RegisterActivityContracts. */
class ActivityResultsRegistrar(private val appContext: AppContext) {
    fun <I, O> registerForActivityResult(
        contract: AppContextActivityResultContract<I, O>,
        fallback: (I, O) -> Unit,
    ): AppContextActivityResultLauncher<I, O> =
        AppContextActivityResultLauncher(appContext, contract, 0x3000 + appContext.launchers.size, fallback)
            .also { appContext.launchers += it }
}
