/*
 * Robolectric tests of the authenticator against a local StubServer. builder() points connection
 * validation and IP discovery at stub endpoints, and appSteps() adds custom start and finish
 * steps. The tests cover a whole-flow authenticate, the steps called one by one, pre-check
 * failures from network and airplane state, the mapping of carrier responses to ErrorCode, the
 * reporting of an authentication failure to the finish step as a client error, and the timeout.
 * failure() returns the thrown AuthProcessException so its step and error codes can be checked.
 */
package com.torrinix.sdk.mobileauth

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import com.galvelio.modules.prove.CustomFinishStep
import com.galvelio.modules.prove.CustomStartStep
import com.torrinix.sdk.core.AsyncResult
import com.torrinix.sdk.mobileauth.process.DeviceDescriptor
import com.torrinix.sdk.mobileauth.process.StartStep
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AuthenticatorTest {
    private val base = StubServer.start()
    private val app = RuntimeEnvironment.getApplication()

    private fun builder(config: AuthConfig = AuthConfig.defaults()) = AuthenticatorBuilder.builder(app, config)
        .withConnectionValidationUrl("$base/auth/connectivity")
        .withIpDiscoveryUrl("$base/auth/ip")

    private fun appSteps(config: AuthConfig = AuthConfig.defaults()) = builder(config)
        .withCustomStartStep(CustomStartStep(null, "prod"))
        .withCustomFinishStep(CustomFinishStep(null, "prod"))

    /**
     * fail() itself throws; the trailing throw is only there to satisfy the return type.
     */
    private fun failure(block: () -> Unit): AuthProcessException {
        try { block() } catch (e: AuthProcessException) { return e }
        fail("no AuthProcessException"); throw AssertionError()
    }

    @Test
    fun authenticatesWithTheAppSteps() {
        val result = appSteps().withTimeout(20_000).build().authenticate()
        assertTrue(result.getJSONObject("body").getBoolean("verified"))
        // The device IP comes from the stub's IP discovery endpoint.
        assertEquals("127.0.0.1", result.getJSONObject("body").getString("deviceIpAddress"))
    }

    @Test
    fun authenticatesWithBuiltInRestClientAndroidClientAndProvidedDescriptor() {
        val result = builder().withAndroidHttpClient().withBuiltInRestClient("$base/auth/sna", "$base/auth/sna").build()
            .authenticate(DeviceDescriptor.ip("10.1.2.3"))
        assertTrue(result.getBoolean("verified"))
        assertEquals("10.1.2.3", result.getString("deviceIpAddress"))
    }

    @Test
    fun modularFlow() {
        val auth = appSteps().build()
        // Returns normally when the pre-check passes and throws when it fails.
        auth.isAuthenticationPossible()
        assertEquals("127.0.0.1", auth.findMyCellularIp())
        // startStep yields the redirect URL, authenticateWithRedirect turns it into the value
        // passed to finishStep.
        val vfp = auth.authenticateWithRedirect(auth.startStep())
        assertTrue(auth.finishStep(vfp).getJSONObject("body").getBoolean("verified"))
    }

    @Test
    fun preCheckNeedsCellularNetworkUnlessTestModeAndNoAirplaneMode() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Removes every cellular network from the shadow ConnectivityManager.
        cm.allNetworks.filter { cm.getNetworkCapabilities(it)!!.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) }
            .forEach { shadowOf(cm).removeNetwork(it) }
        // A 200 ms blocking timeout keeps the failing checks short.
        fun quick(testMode: Boolean = false) = AuthConfig.builder().blockingTimeout(200).testMode(testMode).build()
        assertEquals(ErrorCode.PRE_CHECK_NO_CELLULAR_RADIO,
            failure { appSteps(quick()).build().isAuthenticationPossible() }.errorCode)
        // Test mode lifts the cellular-radio requirement.
        appSteps(quick(testMode = true)).build().isAuthenticationPossible()

        val offline = failure {
            // An unreachable validation URL fails the pre-check with NO_CELLULAR_CONNECTION.
            appSteps(quick(testMode = true)).withConnectionValidationUrl("$base/nowhere").build().isAuthenticationPossible()
        }
        assertEquals(StepCode.PRE_CHECK, offline.stepCode)
        assertEquals(ErrorCode.PRE_CHECK_NO_CELLULAR_CONNECTION, offline.errorCode)

        // Airplane mode fails authenticate even in test mode.
        Settings.Global.putInt(app.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 1)
        assertEquals(ErrorCode.PRE_CHECK_AIRPLANE_MODE_ENABLED, failure { appSteps(quick(testMode = true)).build().authenticate() }.errorCode)
    }

    @Test
    fun carrierStatusesMapToErrorCodes() {
        // With reporting to the finish step off, carrier failures surface as exceptions.
        val auth = appSteps().withReportingClientErrorsOnFinish(false).build()
        fun code(url: String) = failure { auth.authenticateWithRedirect(url) }
            .also { assertEquals(StepCode.AUTHENTICATION, it.stepCode) }.errorCode
        // An unknown cid gives bad credentials.
        assertEquals(ErrorCode.AUTH_BAD_CREDENTIALS, code("$base/auth/carrier?cid=unknown"))
        // A start URL that has already been used once gives VFP_KEY_EXPIRED on reuse.
        val used = auth.startStep().also { auth.authenticateWithRedirect(it) }
        assertEquals(ErrorCode.AUTH_VFP_KEY_EXPIRED, code(used))
        // An endpoint that does not answer as a carrier gives INVALID_RESPONSE, and text that is
        // not a URL gives MALFORMED_INPUT_DATA.
        assertEquals(ErrorCode.AUTH_INVALID_RESPONSE, code("$base/auth/sna"))
        assertEquals(ErrorCode.AUTH_MALFORMED_INPUT_DATA, code("no url"))
    }

    @Test
    fun authenticationFailureReachesFinishAsClientErrorVfp() {
        // With default reporting, the authentication failure does not throw. The finish step
        // receives clientError holding the step code as st, the error code as er and the cid taken
        // from the URL.
        val result = builder()
            .withCustomStartStep(StartStep { _, _ -> AsyncResult.completed("$base/auth/carrier?cid=gone") })
            .withCustomFinishStep(CustomFinishStep(null, null))
            .build().authenticate().getJSONObject("body")
        assertFalse(result.getBoolean("verified"))
        val error = result.getJSONObject("clientError")
        assertEquals(StepCode.AUTHENTICATION.code, error.getInt("st"))
        assertEquals(ErrorCode.AUTH_BAD_CREDENTIALS.code, error.getInt("er"))
        assertEquals("gone", error.getString("cid"))
    }

    @Test
    fun timeoutHolds() {
        // The start step sleeps 3000 ms against a 500 ms timeout. Finishing in under 2500 ms shows
        // authenticate gave up rather than waiting, failing at START with GENERIC_TIMEOUT.
        val slowStart = StartStep { _, _ -> Thread.sleep(3000); AsyncResult.completed("$base/auth/carrier") }
        val started = System.currentTimeMillis()
        val e = failure {
            builder().withCustomStartStep(slowStart).withCustomFinishStep(CustomFinishStep(null, null))
                .withTimeout(500).build().authenticate()
        }
        assertTrue(System.currentTimeMillis() - started < 2500)
        assertEquals(StepCode.START, e.stepCode)
        assertEquals(ErrorCode.GENERIC_TIMEOUT, e.errorCode)
    }
}
