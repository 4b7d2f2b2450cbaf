/*
 * Entry object for the SDK. Construction first points the shared SeamApi at an HTTP client built
 * from the session token, then creates the MobileController that forwards events to the handler. A
 * later token update compares the stored and new token hashes through the controller. It rebuilds
 * the API client only when the controller reports a change.
 */
package co.minelor.core.api

import android.content.Context
import co.minelor.api.SeamApi
import co.minelor.common.models.SeamInternalEvent
import co.minelor.common.utils.SettingsStorage
import co.minelor.common.utils.getDataHash
import co.minelor.core.sdk.MobileController

public class Seam internal constructor(
    private val androidContext: Context,
    clientSessionToken: String,
    internal val eventHandler: (event: SeamInternalEvent) -> Unit = {},
) {

    // The system property seam.baseUrl points the SDK at another API host.
    private val seamBaseUrl: String = System.getProperty("seam.baseUrl", "https://connect.getseam.com")

    // Each read wraps the context in a new SettingsStorage.
    private val settingsStorage: SettingsStorage
        get() = SettingsStorage(androidContext)

    internal val mobileController: MobileController
    init {
        // Runs before the controller is created, so SeamApi is initialized first.
        initializeSeamApi(clientSessionToken)
        mobileController = MobileController(
            androidContext = androidContext,
            eventHandler = eventHandler,
        )
    }

    private fun initializeSeamApi(clientSessionToken: String) {
        val seamHttpClient = SeamHttpClientBuilder.buildHttpClient(clientSessionToken, seamBaseUrl)
        SeamApi.initialize(seamHttpClient)
    }
    internal fun updateClientSessionToken(clientSessionToken: String) {
        val oldCstHash by settingsStorage.cstHashStorage
        val newCstHash = getDataHash(clientSessionToken)
        mobileController.checkClientSessionTokenChanged(oldCstHash, newCstHash)
        if (mobileController.isNewClientSessionToken) {
            initializeSeamApi(clientSessionToken)
        }
    }
}
