/*
 * Robolectric tests that drive SeamSDK through its public API against the local stub server. They
 * cover sandbox and Salto Space unlocks, denied Bluetooth permission, missing provider state, an
 * unknown provider, rejected tokens, offline reuse of cached credentials and server-side
 * deintegration. Setup starts the server, marks the device online with Bluetooth on and makes the
 * permission prompt grant. Teardown deintegrates and clears the prompt answer.
 */
package co.minelor

import android.Manifest
import android.content.pm.PackageManager
import co.minelor.core.api.SeamCredential
import co.minelor.core.api.SeamSDK
import co.minelor.core.events.SeamUnlockEvent
import co.minelor.core.sdkerrors.SeamCredentialError
import co.minelor.core.sdkerrors.SeamError
import co.minelor.core.sdkerrors.SeamRequiredUserInteraction
import co.minelor.platform.models.DeviceInfo
import com.calderex.bilt.console.examples.SeamExample
import com.calderex.bilt.console.examples.SeamExample.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import stubserver.seamInstallations

/** The SDK's jobs against the stand-in API server (stubs/stubserver/seam.json), the BLE lock stand-in and the permission prompt. */
@RunWith(RobolectricTestRunner::class)
class SeamSdkServerTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val sdk get() = SeamSDK.instance

    /**
     * Volatile because the SDK's listener writes it while the test thread polls it.
     */
    @Volatile
    private var heard = emptyList<SeamCredential>()

    @Before
    fun phone() {
        StubServer.start()
        sdk.setCredentialsListener { heard = it }
        SeamExample.setOnline(context, true)
        SeamExample.setBluetooth(true)
        SeamExample.permissionAnswer = true
    }

    @After
    fun reset() {
        runCatching { await { sdk.deactivate(deintegrate = true) } }
        SeamExample.permissionAnswer = null
    }

    private fun activate(token: String) {
        await { SeamSDK.initialize(context, token) }
        await { sdk.activate() }
    }

    /** Waits until the refresh loop has provisioned the keys and the permission prompt was answered. */
    private fun usableCredentials() = SeamExampleWait.until { heard.let { it.isNotEmpty() && it.all { c -> c.errors.isEmpty() } } }

    private fun unlockEvents(id: String): List<String> {
        val events = mutableListOf<SeamUnlockEvent>()
        // The listener is set before unlock so ScanningStarted is not missed. The join finishes
        // the list before it is read.
        sdk.setUnlockEventListener { events += it }
        val job = sdk.unlock(id)
        await { job.join() }
        return events.map { it.javaClass.simpleName }
    }

    /**
     * The deactivate does not deintegrate, so the offline cache stays. The server is then stopped
     * and the same token initialized again, and the wait ends only once the SDK sees the device as
     * offline.
     */
    private fun offlineAgain(token: String) {
        await { sdk.deactivate() }
        StubServer.stop()
        await { SeamSDK.initialize(context, token) }
        SeamExampleWait.until { !DeviceInfo.getInstance().isOnline }
    }

    @Test
    fun sandboxWorkspaceCredentialsUnlockThroughTheSandbox() {
        activate("seam_cst_sandbox_ana")
        usableCredentials()
        assertEquals(listOf("Lobby"), sdk.listCredentials().map { it.name })
        assertEquals(listOf("ScanningStarted", "AccessGranted"), unlockEvents("cred_ana_lobby"))
    }

    @Test
    fun saltoSpaceCredentialUnlocksThroughTheLockAfterThePermissionPrompt() {
        activate("seam_cst_live_ben")
        usableCredentials()
        // The granted prompt must really have granted BLUETOOTH_SCAN.
        assertEquals(PackageManager.PERMISSION_GRANTED, context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN))
        assertEquals(listOf("ScanningStarted", "AccessGranted"), unlockEvents("cred_ben_room"))
    }

    @Test
    fun deniedPermissionsBlockTheUnlock() {
        // Set before activate, so the prompt raised while provisioning is denied.
        SeamExample.permissionAnswer = false
        activate("seam_cst_live_ben")
        // Waits for both the denial and a listed credential, because unlock can only report the
        // errors of a credential that exists.
        SeamExampleWait.until { context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_DENIED && sdk.listCredentials().isNotEmpty() }
        val e = runCatching { sdk.unlock("cred_ben_room") }.exceptionOrNull() as SeamError.CredentialErrors
        // The denied permission shows up among the credential's errors as a
        // UserInteractionRequired that asks to grant permissions.
        val interaction = e.errors.filterIsInstance<SeamCredentialError.UserInteractionRequired>().first().interaction
        assertTrue(interaction is SeamRequiredUserInteraction.GrantPermissions)
    }

    @Test
    fun missingProviderStateAndUnknownProviderRefuseTheUnlock() {
        activate("seam_cst_live_cam")
        // Both of this user's credentials are listed, even though neither can unlock.
        SeamExampleWait.until { sdk.listCredentials().size == 2 }
        val gym = runCatching { sdk.unlock("cred_cam_gym") }.exceptionOrNull() as SeamError.CredentialErrors
        // This credential has no provider state, so its key never loads and Loading stays among
        // its errors.
        assertTrue(gym.errors.any { it is SeamCredentialError.Loading })
        // This credential's provider is unknown, so no integration exists for it.
        assertTrue(runCatching { sdk.unlock("cred_cam_garage") }.exceptionOrNull() is SeamError.IntegrationNotFound)
    }

    @Test
    fun expiredAndUnknownTokensFailInitialize() {
        for (token in listOf("seam_cst_expired_ana", "seam_cst_nobody")) {
            val e = runCatching { await { SeamSDK.initialize(context, token) } }.exceptionOrNull()
            // The token is the assertion message, so a failure names the token that passed.
            assertTrue(token, e is SeamError.InvalidClientSessionToken)
        }
    }

    @Test
    fun serverStoppedAfterAnOnlineActivateKeepsTheCachedCredentials() {
        activate("seam_cst_live_ben")
        usableCredentials()
        offlineAgain("seam_cst_live_ben")
        // Activation succeeds offline from the cache written by the earlier online activate.
        await { sdk.activate() }
        assertEquals(listOf("Room 1204"), sdk.listCredentials().map { it.name })
        assertEquals(listOf("ScanningStarted", "AccessGranted"), unlockEvents("cred_ben_room"))
    }

    @Test
    fun serverStoppedBeforeAnyActivateNeedsTheInternet() {
        await { SeamSDK.initialize(context, "seam_cst_live_ben") }
        offlineAgain("seam_cst_live_ben")
        // Nothing was cached before the server stopped, so offline activation must fail.
        assertTrue(runCatching { await { sdk.activate() } }.exceptionOrNull() is SeamError.InternetConnectionRequired)
    }

    @Test
    fun deactivateWithDeintegrateMakesTheServerForgetTheInstallation() {
        activate("seam_cst_sandbox_ana")
        val installation = DeviceInfo.getInstance().installationId
        // The server may not have recorded the installation when activate returns, so the test
        // waits for it before deintegrating.
        SeamExampleWait.until { seamInstallations.containsKey(installation) }
        await { sdk.deactivate(deintegrate = true) }
        assertFalse(seamInstallations.containsKey(installation))
    }
}
