/*
 * Refreshes the registered integrations and picks how long to wait before the next refresh. The
 * refresh method passes the map of integrations, keyed by phone registration ID, to
 * seamIntegrationsHelper. It unregisters every integration whose result asks for it through
 * providerRegistrationHelper, logs any propagated errors, and then turns the results into a delay.
 * The only state kept between calls is fastRefreshDelayAttempts. That counter only goes down, so
 * the short delay after failed refreshes is offered only a limited number of times per instance.
 */
package co.minelor.core.sdk

import co.minelor.analytics.logger.SeamLogger
import co.minelor.common.models.RefreshResult
import co.minelor.integrations.common.SeamIntegration
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class RefreshHelper(
    val seamIntegrationsHelper: SeamIntegrationsHelper,
    val providerRegistrationHelper: ProviderRegistrationHelper
) {

    private val logger = SeamLogger("RefreshHelper")

    /* Initially there are a few refresh attempts with the FastRefreshDelay. */
    private var fastRefreshDelayAttempts = INITIAL_FAST_DELAY_ATTEMPTS

    /**
     * Refreshes registered providers and returns the delay time until the refresh should be run again.
     */
    suspend fun refresh(
        registeredIntegrations: Map<String, SeamIntegration>
    ): Duration {

        val integrations = registeredIntegrations.values
        logger.info("providing credentials for ${integrations.map { it.providerName }}")

        // An empty map returns the fast delay at once, without calling the helper or using up a
        // fast attempt.
        if (integrations.isEmpty()) {
            return FAST_REFRESH_DELAY
        }

        val refreshResults = seamIntegrationsHelper.refreshIntegrations(registeredIntegrations)

        refreshResults
            .filter { it.value.wantsUnregister }
            .forEach { (phoneRegistrationId, _) ->
                logger.info("$phoneRegistrationId wants to unregister, scheduling for unregistration...")
                // Results are matched back to the input map by registration ID, and a result ID
                // that is missing from the input is skipped.
                registeredIntegrations[phoneRegistrationId]?.let {
                    providerRegistrationHelper.unregisterProvider(it)
                }
            }

        refreshResults.map { it.value.propagateErrors }
            .forEach {
                if (it.isNotEmpty()) {
                    logger.error("refresh errors: $it")
                }
            }

        return calculateRefreshDelay(refreshResults.values)
    }

    private fun calculateRefreshDelay(refreshResults: Collection<RefreshResult>): Duration {
        // A fast refresh request from any single result wins over everything else, even if other
        // results failed.
        val wantsFastRefresh = refreshResults.any { it.wantsFastRefresh }
        // Calling all on an empty collection returns true, so a refresh that returns no results
        // gets the relaxed delay.
        val allSucceeded = refreshResults.all { it.isSuccess }
        if (wantsFastRefresh) {
            return FAST_REFRESH_DELAY
        }
        return getDefaultRefreshDelay(allSucceeded)
    }

    private fun getDefaultRefreshDelay(relaxedDelay: Boolean): Duration {
        if (relaxedDelay) {
            return RELAXED_REFRESH_DELAY
        }
        // The counter starts at 10 and is never reset. Calls that had a failure get 3 seconds ten
        // times; the eleventh such call gets 30 seconds.
        return if (fastRefreshDelayAttempts > 0) {
            fastRefreshDelayAttempts--
            FAST_REFRESH_DELAY
        } else {
            SLOW_REFRESH_DELAY
        }
    }

    companion object {
        private const val INITIAL_FAST_DELAY_ATTEMPTS = 10
        val FAST_REFRESH_DELAY = 3.toDuration(DurationUnit.SECONDS)
        val SLOW_REFRESH_DELAY = 30.toDuration(DurationUnit.SECONDS)
        val RELAXED_REFRESH_DELAY = 60.toDuration(DurationUnit.SECONDS)
    }
}
