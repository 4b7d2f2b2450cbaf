package com.calderex.bilt.console.examples

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import co.minelor.core.api.SeamCredential
import co.minelor.core.api.SeamSDK
import co.minelor.core.dummydata.DummyConstants
import co.minelor.core.util.PermissionHandlerActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.StubServer

/**
 * The lock-access SDK through its public API: initialize, activate, list the credentials, unlock one,
 * refresh, deactivate; then a malformed token, which the SDK refuses.
 * Args: [token] (default: the SDK's own dummy token, answered by its mock engine; any other token goes to the
 * stand-in API server, e.g. seam_cst_sandbox_ana or seam_cst_live_ben from stubs/stubserver/seam.json; one it does not
 * know is refused at initialize).
 * The phone is online with Bluetooth on, and the example grants the SDK's permission prompt when it comes.
 */
object SeamExample {
    fun run(args: List<String>) {
        val context = RuntimeEnvironment.getApplication()
        val token = args.firstOrNull() ?: DummyConstants.SEAM_DUMMY_CST
        StubServer.start()
        setOnline(context, true)
        setBluetooth(true)
        permissionAnswer = true
        val sdk = SeamSDK.instance
        sdk.setUnlockEventListener { println("unlock event: ${it.javaClass.simpleName}") }
        sdk.setCredentialsListener { list -> heard = list; println("credentials listener: ${list.map { "${it.name} ${it.errors.map { e -> e.javaClass.simpleName }}" }}") }

        println("initialize with token ${token.take(12)}...")
        val unknown = runCatching { await { SeamSDK.initialize(context, token) } }.exceptionOrNull()
        if (unknown != null) return println("refused: ${unknown.javaClass.name}")
        println("activate")
        await { sdk.activate() }
        println("activated: ${sdk.isActivated.value}")

        // The refresh loop provisions the keys and asks for the permissions; wait until a credential is usable.
        val end = System.currentTimeMillis() + 15_000
        while (heard.none { it.errors.isEmpty() } && System.currentTimeMillis() < end) pump(200)
        val credentials = await { sdk.refresh() }
        credentials.forEach {
            println("credential ${it.id}: ${it.name}, ${it.providerName}, proximities ${it.supportedUnlockProximities}, expires ${it.expiry}, errors ${it.errors}")
        }
        val usable = credentials.firstOrNull { it.errors.isEmpty() }
        if (usable != null) {
            println("unlock ${usable.id}")
            val job = sdk.unlock(usable.id!!)
            await { job.join() }
            println("unlock status: ${sdk.unlockStatus.value?.javaClass?.simpleName}")
        }
        println("unlock of an unknown credential: ${runCatching { sdk.unlock("no-such-credential") }.exceptionOrNull()?.javaClass?.simpleName}")
        println("refresh: ${await { sdk.refresh() }.size} credential(s)")
        println("deactivate")
        await { sdk.deactivate(deintegrate = true) }
        println("activated: ${sdk.isActivated.value}")

        val bad = "not_a_client_session_token"
        println("initialize with a malformed token")
        val refused = runCatching { await { SeamSDK.initialize(context, bad) } }.exceptionOrNull()
        println("refused: ${refused?.javaClass?.name}")
    }

    /** The credentials the SDK last reported to its listener. */
    @Volatile
    private var heard = emptyList<SeamCredential>()

    /** The phone's network as Android reports it: an active network with internet, or none. */
    fun setOnline(context: Context, online: Boolean) {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance().also {
            if (online) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    fun setBluetooth(on: Boolean) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on)
    }

    /** How the permission prompt is answered while the looper turns: grant, deny, or left open (null). */
    @Volatile
    var permissionAnswer: Boolean? = null

    /** Opens the SDK's permission prompt when it was asked for, and answers it. */
    private fun answerPermissionPrompt() {
        val grant = permissionAnswer ?: return
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val intent = app.peekNextStartedActivity()
            ?.takeIf { it.component?.className == PermissionHandlerActivity::class.java.name } ?: return
        app.nextStartedActivity
        val activity = Robolectric.buildActivity(PermissionHandlerActivity::class.java, intent).setup().get()
        val request = shadowOf(activity).lastRequestedPermission ?: return
        val permissions = request.requestedPermissions
        if (grant) app.grantPermissions(*permissions) else app.denyPermissions(*permissions)
        println("permission prompt ${permissions.toList()}: ${if (grant) "granted" else "denied"}")
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
    }

    /** Runs a suspend call off the main thread while the main looper keeps turning (the SDK posts to it). */
    internal fun <T> await(block: suspend () -> T): T {
        val call = CoroutineScope(Dispatchers.IO).async { block() }
        while (!call.isCompleted) pump(10)
        return runBlocking { call.await() }
    }

    internal fun pump(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idle()
            answerPermissionPrompt()
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }
}
