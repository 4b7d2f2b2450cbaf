package co.minelor.core.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import co.minelor.core.R
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * This activity is used to handle runtime permissions requests
 */
class PermissionHandlerActivity : ComponentActivity() {
    companion object {
        private const val EXTRA_PERMISSIONS = "permissions"

        /**
         * Only one callback is held, so a newer request replaces the callback of any request still
         * waiting.
         */
        private var onPermissionResult: (List<String>) -> Unit = {}

        /**
         * Request permissions and wait for the result
         * @param context The context used to start the permission request
         * @param permissions The permissions to request
         * @return A list of permissions that were not granted (empty if all permissions were granted)
         */
        suspend fun requestPermissions(context: Context, permissions: List<String>): List<String> {
            // The callback clears itself after resuming, so a second result cannot resume the same
            // continuation again.
            return suspendCancellableCoroutine { continuation ->
                onPermissionResult = {
                    continuation.resume(it)
                    onPermissionResult = {}
                }

                val intent = Intent(context, PermissionHandlerActivity::class.java)
                intent.putExtra(EXTRA_PERMISSIONS, permissions.toTypedArray())
                // Needed because the context may not be an Activity, which cannot start an
                // activity without a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)

                // After cancellation a late result from the activity goes to the empty callback
                // instead of the cancelled continuation.
                continuation.invokeOnCancellation { onPermissionResult = {} }
            }
        }
    }

    private fun handlePermissions(permissionsToAsk: Array<String>) {
        // If any one permission needs a rationale, every requested permission is reported denied
        // without prompting.
        val shouldShowRationale = permissionsToAsk.any { shouldShowRequestPermissionRationale(it) }
        // Registration happens during onCreate, before the activity is started, which the Activity
        // Result API requires.
        val requestPermissionForResult =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grantResults ->
                val denied = grantResults.entries.filter { !it.value }.map { it.key }
                onPermissionResult(denied)
                finish()
            }

        if (!shouldShowRationale) {
            requestPermissionForResult.launch(permissionsToAsk)
        } else {
            // If the user has denied the permission previously, we return the permissions as denied
            onPermissionResult(permissionsToAsk.toList())
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.seam_activity_transparent)

        val permissionsToAsk = intent.getStringArrayExtra(EXTRA_PERMISSIONS)
        // A missing extra reports an empty list, which callers read as everything granted.
        if (permissionsToAsk == null) {
            onPermissionResult(emptyList())
            finish()
            return
        } else {
            handlePermissions(permissionsToAsk)
        }
    }
}
