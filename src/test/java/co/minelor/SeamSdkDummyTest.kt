/*
 * Robolectric tests that drive SeamSDK only through its public API with the SDK's built-in dummy
 * session token. They cover initialize, activate, credential delivery, refresh, unlock and
 * deactivate. Before each test the stub server is started, a credentials listener is installed and
 * the device is marked online. After each test a deintegrating deactivate resets the SDK singleton
 * for the next test. It also declares SeamExampleWait, the polling helper that SeamRulesTest and
 * SeamSdkServerTest use too.
 */
package co.minelor

import co.minelor.common.utils.SettingsStorage
import co.minelor.common.utils.getDataHash
import co.minelor.core.api.SeamCredential
import co.minelor.core.api.SeamSDK
import co.minelor.core.api.UnlockProximity
import co.minelor.core.dummydata.DummyConstants
import co.minelor.core.events.SeamUnlockEvent
import co.minelor.core.sdk.seamOfflineDataStore
import co.minelor.core.sdkerrors.SeamError
import com.calderex.bilt.console.examples.SeamExample.await
import com.calderex.bilt.console.examples.SeamExample.setOnline
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

/** The SDK's jobs through its public API on its own dummy token (requests go to its mock engine). */
@RunWith(RobolectricTestRunner::class)
class SeamSdkDummyTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val sdk get() = SeamSDK.instance

    /**
     * Volatile because the listener writes it on whatever thread the SDK calls it from, while the
     * test thread polls it.
     */
    @Volatile
    private var heard = emptyList<SeamCredential>()

    @Before
    fun online() {
        StubServer.start()
        sdk.setCredentialsListener { heard = it }
        setOnline(context, true)
    }

    @After
    fun reset() {
        // runCatching because some tests never activate, or fail before activating, and teardown
        // must not mask the test's own result.
        runCatching { await { sdk.deactivate(deintegrate = true) } }
    }

    private fun initialize() = await { SeamSDK.initialize(context, DummyConstants.SEAM_DUMMY_CST) }

    private fun activated(): List<SeamCredential> {
        initialize()
        await { sdk.activate() }
        // As the example does: let the refresh loop's first sync land before refreshing beside it.
        SeamExampleWait.until { heard.isNotEmpty() }
        // Returns refresh's merged credentials for the tests that inspect them.
        return await { sdk.refresh() }
    }

    @Test
    fun initializeStoresTokenHashAndExpiry() {
        initialize()
        val storage = SettingsStorage(context)
        val hash by storage.cstHashStorage
        val expiry by storage.cstExpiryDateStorage
        // Only a hash of the token is stored, and it must equal getDataHash of the token that was
        // passed in.
        assertEquals(getDataHash(DummyConstants.SEAM_DUMMY_CST), hash)
        assertTrue(expiry!!.isNotEmpty())
    }

    @Test
    fun initializeRefusesATokenWithoutTheClientSessionPrefix() {
        val e = runCatching { await { SeamSDK.initialize(context, "cst_xxxxxxxx") } }.exceptionOrNull()
        assertTrue(e is SeamError.InvalidClientSessionToken)
    }

    @Test
    fun activateMarksActivatedAndCachesTheSessionOffline() {
        activated()
        assertTrue(sdk.isActivated.value)
        val cache = await { context.seamOfflineDataStore.data.first() }
        // The cache is keyed by phone registration id, and the dummy session holds exactly one
        // registration.
        assertEquals(setOf("00a000aa-0000-44444-aaaaa-aa00a00a00a"), cache.phoneRegistrations.keys)
    }

    @Test
    fun credentialsComeFromThePhoneSessionThroughFlowListenerAndList() {
        activated()
        SeamExampleWait.until { heard.isNotEmpty() }
        // The same credential must come through the list call, the listener and the credentials
        // state flow.
        assertEquals(listOf("Room 101"), sdk.listCredentials().map { it.name })
        assertEquals(listOf("Room 101"), heard.map { it.name })
        assertEquals(listOf("Room 101"), sdk.credentials.value.map { it.name })
    }

    @Test
    fun refreshReturnsTheMergedCredentials() {
        val credentials = activated()
        assertEquals(listOf("dummy"), credentials.map { it.providerName })
        assertEquals(listOf(UnlockProximity.TOUCH), credentials.single().supportedUnlockProximities)
    }

    @Test
    fun unlockReportsScanningThenAccessGranted() {
        activated()
        // Waits until the credential has no errors, because unlock is refused while errors such as
        // Loading remain.
        SeamExampleWait.until { heard.singleOrNull()?.errors?.isEmpty() == true }
        val events = mutableListOf<SeamUnlockEvent>()
        sdk.setUnlockEventListener { events += it }
        // unlock returns a job, and events arrive while it runs. Joining it makes the event list
        // complete before it is checked.
        val job = sdk.unlock(sdk.listCredentials().single().id!!)
        await { job.join() }
        assertEquals(listOf("ScanningStarted", "AccessGranted"), events.map { it.javaClass.simpleName })
        assertTrue(sdk.unlockStatus.value is SeamUnlockEvent.AccessGranted)
    }

    @Test
    fun unlockErrorPaths() {
        initialize()
        // Before activate, unlock throws at once with ActivationRequired instead of failing
        // through a job.
        assertTrue(runCatching { sdk.unlock("x") }.exceptionOrNull() is SeamError.ActivationRequired)
        await { sdk.activate() }
        SeamExampleWait.until { heard.singleOrNull()?.errors?.isEmpty() == true }
        val id = sdk.listCredentials().single().id!!
        assertTrue(runCatching { sdk.unlock("no-such-id") }.exceptionOrNull() is SeamError.InvalidCredentialId)
        // The dummy credential supports only TOUCH, so NEARBY is refused.
        assertTrue(runCatching { sdk.unlock(id, UnlockProximity.NEARBY) }.exceptionOrNull() is SeamError.InvalidUnlockProximity)
    }

    @Test
    fun deactivateWithDeintegrateDropsTheInstance() {
        activated()
        await { sdk.deactivate(deintegrate = true) }
        assertTrue(!sdk.isActivated.value)
        // After deintegrating, even listing credentials needs a new initialize.
        assertTrue(runCatching { sdk.listCredentials() }.exceptionOrNull() is SeamError.InitializationRequired)
    }
}

object SeamExampleWait {
    /** Waits (turning the main looper) until the condition holds, at most 15 s. */
    fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            // Once the deadline passes, check throws IllegalStateException with "timed out" and
            // fails the test.
            check(System.currentTimeMillis() < end) { "timed out" }
            // Each turn pumps the main looper, so work posted there, such as listener callbacks,
            // can run between checks.
            com.calderex.bilt.console.examples.SeamExample.pump(200)
        }
    }
}
