/*
 * Exposes the Gartetia SDK to React Native. createInstance builds an instance from a JS config
 * map, registers it under a random id and returns that id, which every later call passes back. SDK
 * calls are posted to the main thread, and SDK output reaches JS as device events tagged with the
 * instance id. Token requests go out as GartetiaTokenRequest events carrying a request id, and JS
 * answers through provideToken.
 */
package com.gartetia.sdk.rn.android

import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.fullstory.FS
import com.gartetia.sdk.android.Gartetia
import com.gartetia.sdk.android.GartetiaConfig
import com.gartetia.sdk.android.GartetiaTokenProvider
import java.util.UUID

class GartetiaSdkModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        const val NAME = "RNGartetiaSdk"
        private const val TAG = "RNGartetiaSdk"
    }

    override fun getName(): String = NAME

    private val mainHandler = Handler(Looper.getMainLooper())

    // ── Listener hooks called from JS; intentionally no-ops. ─────────────────

    @ReactMethod
    fun addListener(eventName: String) {}

    @ReactMethod
    fun removeListeners(count: Int) {}

    // ── createInstance ────────────────────────────────────────────────────────

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun createInstance(config: ReadableMap): String {
        // Names this instance in the registry and in every event it emits; JS must keep it to
        // address the instance later.
        val id = UUID.randomUUID().toString()

        val environment = parseEnvironment(config.getStringSafe("environment"))
        val productVariant = parseProductVariant(config.getStringSafe("productVariant"))
        // Missing pms, externalId and signature become empty strings, a missing balance becomes 0,
        // and a missing token stays null.
        val pms = config.getStringSafe("pms") ?: ""
        val externalId = config.getStringSafe("externalId") ?: ""
        val signature = config.getStringSafe("signature") ?: ""
        val balance = if (config.hasKey("balance")) config.getInt("balance") else 0
        val token = config.getStringSafe("token")

        // Each time the SDK asks for a token, a fresh request id is stored with its callback
        // before the event is sent, so a JS reply through provideToken can find it; the callback
        // stays stored until that reply arrives.
        val provider = GartetiaTokenProvider { callback ->
            val requestId = UUID.randomUUID().toString()
            GartetiaRegistry.storeTokenCallback(requestId, callback)
            val params = Arguments.createMap().apply {
                putString("instanceId", id)
                putString("requestId", requestId)
            }
            sendEvent("GartetiaTokenRequest", params)
        }

        val gartetiaConfig = GartetiaConfig(
            provider,
            environment,
            productVariant,
            pms,
            externalId,
            signature,
            balance,
            token
        )

        // Construction and listener registration run on the main thread while this synchronous
        // bridge call waits for the instance.
        val gartetia = runOnMainSync {
            val gartetia = Gartetia(reactContext.applicationContext, gartetiaConfig)
            // Forwards each SDK message to JS, converting its data into bridge values with
            // putAnyAsDynamic.
            gartetia.onMessage { message ->
                val params = Arguments.createMap().apply {
                    putString("instanceId", id)
                    putString("eventType", message.eventType)
                    putAnyAsDynamic("data", message.data)
                }
                sendEvent("GartetiaMessage", params)
            }
            gartetia
        }

        GartetiaRegistry.register(id, gartetia)
        return id
    }

    // ── destroyInstance ───────────────────────────────────────────────────────

    @ReactMethod
    fun destroyInstance(instanceId: String) {
        // Only drops the registry entry, so later calls with this id find nothing, and token
        // callbacks already stored remain.
        GartetiaRegistry.remove(instanceId)
    }

    // ── openExperience ────────────────────────────────────────────────────────

    @ReactMethod
    fun openExperience(instanceId: String, token: String) {
        val gartetia = GartetiaRegistry.get(instanceId) ?: run {
            FS.log_w(TAG, "openExperience: unknown instanceId $instanceId")
            return
        }
        // The lookup runs on the calling thread; the SDK call itself runs on the main thread.
        mainHandler.post { gartetia.openExperience(token) }
    }

    // ── pauseTarget / resumeTarget ────────────────────────────────────────────

    @ReactMethod
    fun pauseTarget(instanceId: String, target: String) {
        val gartetia = GartetiaRegistry.get(instanceId) ?: return
        mainHandler.post { gartetia.pauseTarget(parseTarget(target)) }
    }

    @ReactMethod
    fun resumeTarget(instanceId: String, target: String) {
        val gartetia = GartetiaRegistry.get(instanceId) ?: return
        mainHandler.post { gartetia.resumeTarget(parseTarget(target)) }
    }

    // ── provideToken ──────────────────────────────────────────────────────────

    @ReactMethod
    fun provideToken(instanceId: String, requestId: String, token: String) {
        // Removing the callback means a second reply with the same requestId is logged as unknown
        // and dropped; instanceId plays no part in the lookup.
        val callback = GartetiaRegistry.consumeTokenCallback(requestId) ?: run {
            FS.log_w(TAG, "provideToken: unknown requestId $requestId")
            return
        }
        mainHandler.post { callback.invoke(token) }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private fun sendEvent(name: String, body: WritableMap) {
        // Events are dropped when no React instance is active; nothing is queued for a later JS
        // context.
        if (!reactContext.hasActiveReactInstance()) return
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(name, body)
    }

    /**
     * Run [block] on the main thread and return its result, blocking the calling thread
     * until the result is available. Used by [createInstance] to satisfy the synchronous
     * RN bridge contract while keeping SDK construction on the main thread.
     */
    private fun <T> runOnMainSync(block: () -> T): T {
        // On the main thread the block runs inline, because posting and then waiting would block
        // the very looper that must run the post.
        if (Looper.myLooper() == Looper.getMainLooper()) return block()
        val lock = Object()
        var result: Result<T>? = null
        var done = false
        // runCatching carries any exception back, and getOrThrow rethrows it on the calling
        // thread.
        mainHandler.post {
            result = runCatching(block)
            synchronized(lock) { done = true; lock.notifyAll() }
        }
        synchronized(lock) {
            // Looping on done covers spurious wakeups and a post that finishes before this thread
            // starts waiting.
            while (!done) lock.wait()
        }
        return result!!.getOrThrow()
    }
}
