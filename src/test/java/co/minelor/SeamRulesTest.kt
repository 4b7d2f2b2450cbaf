package co.minelor

import co.minelor.api.SeamApi
import co.minelor.common.models.ClientSessionExpiredError
import co.minelor.common.models.IDeviceInfo
import co.minelor.common.models.InternalPhoneNativeHttpError
import co.minelor.common.models.SeamFailure
import co.minelor.common.models.UnauthorizedError
import co.minelor.common.utils.SettingsStorage
import co.minelor.core.sdk.CredentialsHelper
import co.minelor.core.sdk.SeamClientSessionHelper
import co.minelor.core.sdk.SeamIntegrationsHelper
import co.minelor.core.sdkerrors.SeamError
import co.minelor.integrations.dummy.SeamIntegrationDummy
import co.minelor.network.SeamHttpClient
import com.calderex.bilt.console.examples.SeamExample.await
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the SDK's jobs rest on: token expiry, credential merge, offline cache, server error mapping. */
@RunWith(RobolectricTestRunner::class)
class SeamRulesTest {
    private val context get() = RuntimeEnvironment.getApplication()

    private class Device(override var isOnline: Boolean) : IDeviceInfo {
        override val installationId = "installation-1"
        override val bluetoothEnabled = true
    }

    /** Points SeamApi at a mock engine that answers every call with [status] and [body]. */
    private fun api(status: HttpStatusCode, body: () -> String) = SeamApi.initialize(
        SeamHttpClient.Builder {
            engine = MockEngine { respond(body(), status, headersOf("Content-Type", "application/json")) }
        }.build()
    )

    private fun credential(id: String, endsAt: String) = """{"acs_credential_id":"$id","acs_user_id":"u","display_name":"$id",
        "acs_system_id":"s","access_method":"mobile_key","workspace_id":"w","created_at":"2025-01-01T00:00:00Z",
        "ends_at":"$endsAt","is_one_time_use":false,"is_multi_phone_sync_credential":false,"is_managed":true,"acs_entrances":[]}"""

    private val session = """{"ok":true,"phone_session":{"provider_sessions":[{"phone_registration":
        {"phone_registration_id":"reg-1","provider_name":"dummy","provider_state":{}},
        "acs_credentials":[${credential("current", "2999-01-01T00:00:00Z")},${credential("past", "2020-01-01T00:00:00Z")}]}]}}"""

    @Test
    fun clientSessionExpiry() {
        api(HttpStatusCode.OK) { "{}" }
        val helper = SeamClientSessionHelper(Device(isOnline = false), SettingsStorage(context))
        assertTrue(runCatching { await { helper.isCstValid() } }.exceptionOrNull() is SeamError.InternetConnectionRequired)
        helper.cstExpiry = "2999-01-01T00:00:00.000Z"
        assertTrue(await { helper.isCstValid() })
        helper.cstExpiry = "2020-01-01T00:00:00Z"
        assertFalse(await { helper.isCstValid() })
        helper.cstExpiry = "tomorrow"
        assertFalse(await { helper.isCstValid() })
    }

    @Test
    fun credentialsWithoutALocalKeyAreLoadingAndPastOnesExpired() {
        api(HttpStatusCode.OK) { session }
        val integrations = SeamIntegrationsHelper(Device(isOnline = true), context)
        await { integrations.syncOnlineOffline() }
        val errors = CredentialsHelper(integrations).listMergedCredentials().associate { c -> c.name to c.errors.map { it.javaClass.simpleName } }
        assertEquals(mapOf("current" to listOf("Loading"), "past" to listOf("Loading", "Expired")), errors)
    }

    @Test
    fun offlineCacheRoundTrip() {
        api(HttpStatusCode.OK) { session }
        await { SeamIntegrationsHelper(Device(isOnline = true), context).syncOnlineOffline() }
        val offline = SeamIntegrationsHelper(Device(isOnline = false), context)
        await { offline.syncOnlineOffline() }
        assertTrue(offline.hasCachedData())
        assertTrue(offline.registeredIntegrations["reg-1"] is SeamIntegrationDummy)
        assertEquals(listOf("current", "past"), offline.getAcsCredentials("reg-1")!!.map { it.acsCredentialId })
    }

    @Test
    fun serverErrorBodiesMapToTheSdkErrors() {
        var reply = """{"error":{"type":"unauthorized","message":"no such token","request_id":"r1"}}"""
        api(HttpStatusCode.Unauthorized) { reply }
        val unauthorized = await { SeamApi.getInstance().getClientSessions() } as SeamFailure
        assertEquals("no such token", (unauthorized.error as UnauthorizedError).message)
        reply = """{"error":{"type":"client_session_expired","message":"expired"}}"""
        assertTrue((await { SeamApi.getInstance().getClientSessions() } as SeamFailure).error is ClientSessionExpiredError)
        reply = "gateway down"
        val other = (await { SeamApi.getInstance().health() } as SeamFailure).error as InternalPhoneNativeHttpError
        assertEquals(401, other.code)
    }
}
