package com.calderex.bilt.console.examples

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import co.minelor.core.api.SeamSDK
import co.minelor.core.dummydata.DummyConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The lock-access SDK through its public API: initialize, activate, list the credentials, unlock one,
 * refresh, deactivate; then a malformed token, which the SDK refuses.
 * Args: [token] (default: the SDK's own dummy token, answered by its mock engine).
 */
object SeamExample {
    fun run(args: List<String>) {
        val context = RuntimeEnvironment.getApplication()
        val token = args.firstOrNull() ?: DummyConstants.SEAM_DUMMY_CST
        setOnline(context, true)
        val sdk = SeamSDK.instance
        sdk.setUnlockEventListener { println("unlock event: ${it.javaClass.simpleName}") }
        sdk.setCredentialsListener { list -> println("credentials listener: ${list.map { "${it.name} ${it.errors.map { e -> e.javaClass.simpleName }}" }}") }

        println("initialize with token ${token.take(12)}...")
        await { SeamSDK.initialize(context, token) }
        println("activate")
        await { sdk.activate() }
        println("activated: ${sdk.isActivated.value}")

        // The credential reads Loading until its key is ready; refresh until it is usable.
        var credentials = await { sdk.refresh() }
        val end = System.currentTimeMillis() + 15_000
        while (credentials.none { it.errors.isEmpty() } && System.currentTimeMillis() < end) {
            pump(500)
            credentials = await { sdk.refresh() }
        }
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

    /** The phone's network as Android reports it: an active network with internet, or none. */
    fun setOnline(context: Context, online: Boolean) {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance().also {
            if (online) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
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
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }
}
