package co.minelor.platform

import co.minelor.api.SeamApi
import co.minelor.common.models.SeamFailure
import co.minelor.common.models.SeamResult
import co.minelor.common.models.SeamSuccess
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * This class handles checking the api health for the sdk for a given polling rate.
 * It is public so integrators can manage their own state if their use case requires it.
 *
 * @param pollRate polling rate for checking the server status
 * @param backgroundScope coroutine scope this will be run on, it is suggested to create a custom scope and cancel
 * on whatever life cycle scope you want to this helper to stop running on.
 * @param onServerHealthUpdate suspending function that handles setting the health state, run on [backgroundScope].
 */
class ServerHealthStateHelper(
    private val pollRate: Long,
    private val backgroundScope: CoroutineScope = CoroutineScope(Dispatchers.IO),
    private val onServerHealthUpdate: suspend (ServerHealthState) -> Unit,
) {

    private var job: Job? = null

    private suspend fun performSingleHealthCheck() {
        // Any thrown exception but cancellation is reported as Unhealthy instead of escaping and
        // ending the polling loop.
        try {
            val api = SeamApi.getInstance()
            val healthResult: SeamResult<Boolean> =
                api.health()

            when (healthResult) {
                is SeamFailure -> {
                    onServerHealthUpdate.invoke(ServerHealthState.Unhealthy)
                }

                is SeamSuccess -> {
                    // A successful call that returns false is reported the same as a failure.
                    if (healthResult.data) {
                        onServerHealthUpdate.invoke(ServerHealthState.Healthy)
                    } else {
                        onServerHealthUpdate.invoke(ServerHealthState.Unhealthy)
                    }
                }
            }
        } catch (t: CancellationException) {
            throw t
        } catch (t: Exception) {
            onServerHealthUpdate.invoke(ServerHealthState.Unhealthy)
        }
    }

    fun startHealthCheck() {
        // Cancels any running loop first, so repeated starts never leave two polling loops
        // running; only the latest job is kept.
        stopHealthCheck()
        job = backgroundScope.launch {
            while (isActive) {
                performSingleHealthCheck()
                // The first check runs immediately. With pollRate 5000 and a 200 ms check, checks
                // start about 5.2 s apart.
                delay(pollRate)
            }
        }
    }

    fun stopHealthCheck() {
        job?.cancel()
        job = null
    }
}
