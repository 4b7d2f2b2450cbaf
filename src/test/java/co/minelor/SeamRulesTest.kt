/*
 * Robolectric tests that pin down internal SDK rules one at a time, mostly against a Ktor
 * MockEngine instead of a server. They cover client-session expiry, merged credential errors, the
 * offline cache, mapping of server error bodies to SDK error types, the SeamIntegrationSaltoSpace
 * key handling, the log ingest loop, network-state tracking and timestamp parsing on many threads.
 * Several tests call api, which re-initializes the SeamApi singleton with a fresh mock, so each of
 * those tests sets the replies it relies on. The log test reads private fields by reflection
 * because no accessor exposes them.
 */
package co.minelor

import co.minelor.analytics.logger.models.LogMetadata
import co.minelor.api.SeamApi
import co.minelor.common.models.ClientSessionExpiredError
import co.minelor.common.models.IDeviceInfo
import co.minelor.common.models.InternalPhoneNativeHttpError
import co.minelor.common.models.ProviderName
import co.minelor.common.models.SeamFailure
import co.minelor.common.models.UnauthorizedError
import co.minelor.common.models.UnlockInProgressError
import co.minelor.common.utils.SettingsStorage
import co.minelor.common.utils.toDate
import co.minelor.core.sdk.CredentialsHelper
import co.minelor.core.sdk.SeamClientSessionHelper
import co.minelor.core.sdk.SeamIntegrationsHelper
import co.minelor.core.sdkerrors.SeamError
import co.minelor.integrations.common.InternalUnlockResult
import co.minelor.integrations.dummy.SeamIntegrationDummy
import co.minelor.integrations.saltospace.SeamIntegrationSaltoSpace
import co.minelor.logger.SeamLoggerIngestHelper
import co.minelor.network.SeamHttpClient
import co.minelor.network.seamlogger.SeamLoggerHttpClient
import co.minelor.phoneregistration.models.PhoneRegistration
import co.minelor.platform.NetworkStateHelper
import co.minelor.platform.models.NetworkState
import com.calderex.bilt.console.examples.SeamExample.await
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.pluginOrNull
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowNetwork
import java.time.Instant
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The rules the SDK's jobs rest on: token expiry, credential merge, offline cache, server error mapping, the Salto Space
 * key's life, log ingest, network state and timestamp parsing.
 */
@RunWith(RobolectricTestRunner::class)
class SeamRulesTest {
    /**
     * A getter, so each access returns the application Robolectric built for the running test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Device info whose only varying input is whether it is online, chosen by each test when it
     * builds one.
     */
    private class Device(override var isOnline: Boolean) : IDeviceInfo {
        override val installationId = "installation-1"
        override val bluetoothEnabled = true
    }

    /** Points SeamApi at a mock engine that answers every call with [status] and [body]. */
    private fun api(status: HttpStatusCode, body: () -> String) = SeamApi.initialize(
        SeamHttpClient.Builder {
            // The body lambda runs again on every request. A test can therefore change the reply
            // between calls by reassigning a captured var, while the status and JSON content type
            // stay fixed.
            engine = MockEngine { respond(body(), status, headersOf("Content-Type", "application/json")) }
        }.build()
    )

    /**
     * Builds one credential whose id and display name are both id, so the assertions can name
     * credentials either way. endsAt sets its expiry.
     */
    private fun credential(id: String, endsAt: String) = """{"acs_credential_id":"$id","acs_user_id":"u","display_name":"$id",
        "acs_system_id":"s","access_method":"mobile_key","workspace_id":"w","created_at":"2025-01-01T00:00:00Z",
        "ends_at":"$endsAt","is_one_time_use":false,"is_multi_phone_sync_credential":false,"is_managed":true,"acs_entrances":[]}"""

    /**
     * One dummy-provider registration, reg-1, holding a credential that ends far in the future and
     * one that has already ended.
     */
    private val session = """{"ok":true,"phone_session":{"provider_sessions":[{"phone_registration":
        {"phone_registration_id":"reg-1","provider_name":"dummy","provider_state":{}},
        "acs_credentials":[${credential("current", "2999-01-01T00:00:00Z")},${credential("past", "2020-01-01T00:00:00Z")}]}]}}"""

    @Test
    fun clientSessionExpiry() {
        api(HttpStatusCode.OK) { "{}" }
        val helper = SeamClientSessionHelper(Device(isOnline = false), SettingsStorage(context))
        // Before any expiry is set here, an offline device makes the check fail with
        // InternetConnectionRequired instead of returning a boolean.
        assertTrue(runCatching { await { helper.isCstValid() } }.exceptionOrNull() is SeamError.InternetConnectionRequired)
        helper.cstExpiry = "2999-01-01T00:00:00.000Z"
        // The device is still offline, yet a far-future expiry counts as valid, so the stored
        // expiry is judged locally.
        assertTrue(await { helper.isCstValid() })
        helper.cstExpiry = "2020-01-01T00:00:00Z"
        assertFalse(await { helper.isCstValid() })
        // An expiry that cannot be parsed yields false rather than an exception.
        helper.cstExpiry = "tomorrow"
        assertFalse(await { helper.isCstValid() })
    }

    @Test
    fun credentialsWithoutALocalKeyAreLoadingAndPastOnesExpired() {
        api(HttpStatusCode.OK) { session }
        val integrations = SeamIntegrationsHelper(Device(isOnline = true), context)
        // The online sync against the mock session loads reg-1 and its two credentials into the
        // helper.
        await { integrations.syncOnlineOffline() }
        val errors = CredentialsHelper(integrations).listMergedCredentials().associate { c -> c.name to c.errors.map { it.javaClass.simpleName } }
        // The dummy registration has no local key yet, so both credentials carry Loading. The
        // credential whose end has passed also carries Expired, after Loading.
        assertEquals(mapOf("current" to listOf("Loading"), "past" to listOf("Loading", "Expired")), errors)
    }

    @Test
    fun offlineCacheRoundTrip() {
        api(HttpStatusCode.OK) { session }
        // The online helper writes the session to the offline cache. The offline helper below must
        // rebuild everything from that cache alone.
        await { SeamIntegrationsHelper(Device(isOnline = true), context).syncOnlineOffline() }
        val offline = SeamIntegrationsHelper(Device(isOnline = false), context)
        await { offline.syncOnlineOffline() }
        assertTrue(offline.hasCachedData())
        // The cached provider name must map back to the dummy integration class, and credential
        // order must survive the round trip.
        assertTrue(offline.registeredIntegrations["reg-1"] is SeamIntegrationDummy)
        assertEquals(listOf("current", "past"), offline.getAcsCredentials("reg-1")!!.map { it.acsCredentialId })
    }

    @Test
    fun serverErrorBodiesMapToTheSdkErrors() {
        // The mock reads reply on each request, so reassigning it changes the next response while
        // the status stays 401.
        var reply = """{"error":{"type":"unauthorized","message":"no such token","request_id":"r1"}}"""
        api(HttpStatusCode.Unauthorized) { reply }
        val unauthorized = await { SeamApi.getInstance().getClientSessions() } as SeamFailure
        assertEquals("no such token", (unauthorized.error as UnauthorizedError).message)
        reply = """{"error":{"type":"client_session_expired","message":"expired"}}"""
        assertTrue((await { SeamApi.getInstance().getClientSessions() } as SeamFailure).error is ClientSessionExpiredError)
        reply = "gateway down"
        // A body that is not JSON falls back to InternalPhoneNativeHttpError, which keeps the raw
        // HTTP status: 401 here, from the api call above.
        val other = (await { SeamApi.getInstance().health() } as SeamFailure).error as InternalPhoneNativeHttpError
        assertEquals(401, other.code)
    }

    @Test
    fun saltoSpaceKeyFollowsTheProviderStateAndAFailedUnlockEndsTheScan() {
        val device = Device(isOnline = true)
        // Builds a registration whose provider_state carries a given key string. Refreshing with a
        // different string makes the integration see a new key.
        fun registration(key: String) = PhoneRegistration(ProviderName.SALTO_SPACE, "reg-1",
            buildJsonObject { put("installation_id", "inst"); put("binary_data", key) })
        val salto = SeamIntegrationSaltoSpace(ProviderName.SALTO_SPACE, device, context)
        await { salto.refresh(registration("a2V5LTE=")) }
        val first = salto.listCredentials().single().credentialId
        await { salto.refresh(registration("a2V5LTI=")) }
        // A new key in the provider state replaces the credential, so its id changes.
        assertNotEquals(first, salto.listCredentials().single().credentialId)
        await { salto.unregister() }
        // After unregister, a refresh with the same state must not report that unlocking needs
        // reprovisioning, and it must leave exactly one credential.
        assertFalse(await { salto.refresh(registration("a2V5LTI=")) }.unlockNeedsReprovision)
        assertEquals(1, salto.listCredentials().size)
        // After a restart the stored registration is there, but no SDK instance until a refresh.
        val restarted = SeamIntegrationSaltoSpace(ProviderName.SALTO_SPACE, device, context)
        // Both unlocks fail, and neither with UnlockInProgressError. This shows the first failure
        // ended the scan instead of leaving it marked as running.
        repeat(2) {
            val result = await { restarted.unlock(null, null, null, null) } as InternalUnlockResult.Failure
            assertFalse(result.error is UnlockInProgressError)
        }
    }

    @Test
    fun logIngestRetriesAFailedMetricTokenKeepsMetadataForLaterTokensAndLogsNoBodies() {
        // The logger's own HTTP client has no Ktor Logging plugin, so it never writes request or
        // response bodies to a log.
        assertNull(SeamLoggerHttpClient(apiToken = "mt", logger = null).getHttpClient().pluginOrNull(Logging))
        val tokenCalls = AtomicInteger()
        SeamApi.initialize(SeamHttpClient.Builder {
            engine = MockEngine { request ->
                when {
                    // Every request except a metrics token request succeeds with an empty object,
                    // so only token fetching varies.
                    !request.url.encodedPath.contains("metrics_token") -> respond("{}", HttpStatusCode.OK)
                    // The first token request fails with 503, so the ingest loop only gets a
                    // repository after retrying on a later poll.
                    tokenCalls.incrementAndGet() == 1 -> respond("offline", HttpStatusCode.ServiceUnavailable)
                    // Expiring now, so each poll asks for a new token and builds a new repository.
                    else -> respond("""{"metrics_token":{"token":"mt","expires_at":${System.currentTimeMillis()}},"ok":true}""",
                        HttpStatusCode.OK, headersOf("Content-Type", "application/json"))
                }
            }
        }.build())
        val ingest = SeamLoggerIngestHelper("installation-1", 50)
        // The repository and its metadata are private, so reflection reads them. A non-null
        // repository means a token was obtained.
        val repository = SeamLoggerIngestHelper::class.java.getDeclaredField("seamLoggerRepository").apply { isAccessible = true }
        fun metadata(repo: Any) = repo.javaClass.getDeclaredField("metadata").apply { isAccessible = true }.get(repo) as LogMetadata
        ingest.startLoggerIngest()
        SeamExampleWait.until { repository.get(ingest) != null }
        ingest.setProviderNames(setOf("salto_space"))
        // Provider names set after the first repository exists must be carried into the next one,
        // which is built when the expired token is renewed.
        val current = repository.get(ingest)
        SeamExampleWait.until { repository.get(ingest) !== current }
        ingest.stopLoggerIngest()
        // After stopping, the latest repository still holds the names set earlier.
        assertEquals(setOf("salto_space"), metadata(repository.get(ingest)).providerNames)
    }

    @Test
    fun losingOneOfTwoNetworksKeepsTheDeviceConnected() {
        val states = mutableListOf<NetworkState>()
        val helper = NetworkStateHelper(context) { states += it }
        // Two distinct networks, told apart by id. The helper must track each one, not a single
        // connected flag.
        val wifi = ShadowNetwork.newInstance(1)
        val cellular = ShadowNetwork.newInstance(2)
        helper.onAvailable(wifi)
        helper.onAvailable(cellular)
        helper.onLost(wifi)
        // Losing one of two networks still reports Available. Only losing the last one reports
        // Unavailable.
        assertEquals(NetworkState.Available, states.last())
        helper.onLost(cellular)
        assertEquals(NetworkState.Unavailable, states.last())
    }

    @Test
    fun timestampsParseRightOnManyThreadsAtOnce() {
        // Eight ISO-8601 stamps whose month, day and hour are all derived from the index, so each
        // one is distinct.
        val stamps = (1..8).map { "2025-0$it-1${it}T0$it:00:00.000Z" }
        val wrong = AtomicInteger()
        (0 until 4).map { t ->
            thread {
                // Four threads parse 2000 stamps each, offset by thread number so different stamps
                // are parsed at once. A result that differs from java.time's parse, or a thrown
                // exception, which becomes null, counts as wrong.
                repeat(2000) { i ->
                    val stamp = stamps[(i + t) % stamps.size]
                    if (runCatching { stamp.toDate()?.time }.getOrNull() != Instant.parse(stamp).toEpochMilli()) wrong.incrementAndGet()
                }
            }
        }.forEach { it.join() }
        assertEquals(0, wrong.get())
    }
}
