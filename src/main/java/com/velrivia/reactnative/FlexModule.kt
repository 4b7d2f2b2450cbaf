/*
 * Exposes the Flex SDK to JavaScript as a native module. configure builds a FlexConfig from a JS
 * map and keeps the resulting SDK instance, which every other bridge method needs and quietly
 * skips without. sendEvent turns checkout callbacks, token requests and errors into device events
 * for JS. Token loading is a two-step handshake: the loadToken callback waits on a deferred and
 * emits FlexTokenRequested, and JS answers through provideToken, which completes it. cleanup drops
 * the instance, so configure must run again before later calls take effect.
 */
package com.velrivia.reactnative

import android.app.Activity
import android.content.Context
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.cyteria.checkout.Flex
import com.cyteria.checkout.FlexError
import com.cyteria.checkout.FlexSDK
import com.cyteria.checkout.configuration.CheckoutConfig
import com.cyteria.checkout.configuration.FlexConfig
import com.cyteria.checkout.configuration.FlexDeveloperConfig
import com.cyteria.checkout.types.FlexEnvironment
import kotlinx.coroutines.CompletableDeferred

/**
 * React Native bridge for the Flex SDK on Android.
 */
@ReactModule(name = FlexModule.NAME)
class FlexModule(
    private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        const val NAME = "FlexModule"
    }

    /**
     * Null until configure runs and again after cleanup; methods read it once into a local and
     * return early when it is null.
     */
    private var sdk: FlexSDK? = null
    /**
     * Holds the single pending token request; each new request replaces it, and provideToken
     * clears it once answered.
     */
    private var tokenDeferred: CompletableDeferred<String>? = null

    override fun getName(): String = NAME

    // ---- Configure ----

    @ReactMethod
    @Throws(FlexError.MissingClientId::class)
    fun configure(config: ReadableMap) {
        // Optional keys are read only when present and non-null, and a default is used otherwise.
        // An absent developer map gives a null developer config, and absent logs or e2e flags
        // become false.
        val developerConfig = if (config.hasKey("developer") && !config.isNull("developer")) {
            val dev = config.getMap("developer")!!
            FlexDeveloperConfig(
                logs = if (dev.hasKey("logs") && !dev.isNull("logs")) dev.getBoolean("logs") else false,
                e2e = if (dev.hasKey("e2e") && !dev.isNull("e2e")) dev.getBoolean("e2e") else false
            )
        } else null

        // A missing clientId becomes an empty string, a missing environment becomes INT, and
        // customComponents defaults to false.
        val flexConfig = FlexConfig(
            clientId = config.getString("clientId") ?: "",
            environment = config.getStringOrNull("environment")
                ?.let { FlexEnvironment.fromString(it) } ?: FlexEnvironment.INT,
            customComponents = if (config.hasKey("customComponents") && !config.isNull("customComponents"))
                config.getBoolean("customComponents") else false,
            developer = developerConfig
        )

        // Each call replaces the stored instance with the newly initialized one.
        sdk = Flex.initialize(reactContext, flexConfig)
    }

    // ---- Checkout ----

    @ReactMethod
    fun checkout(config: ReadableMap) {
        val activeSdk = sdk ?: return
        // Unlike the other flags, interstitial defaults to true when absent or null. Each callback
        // forwards to JS as a named event, and onClose and onOpen carry no payload.
        val checkoutConfig = CheckoutConfig(
            interstitial = if (config.hasKey("interstitial") && !config.isNull("interstitial")) config.getBoolean("interstitial") else true,
            onClose = { sendEvent("FlexCheckoutOnClose", null) },
            onError = { error ->
                val params = Arguments.createMap().apply { putString("error", error) }
                sendEvent("FlexCheckoutOnError", params)
            },
            onEvent = { event ->
                val params = Arguments.createMap().apply {
                    putString("type", event.type.value)
                    putBoolean("autopayEnabled", event.data.autopayEnabled)
                }
                sendEvent("FlexCheckoutOnEvent", params)
            },
            onOpen = { sendEvent("FlexCheckoutOnOpen", null) }
        )

        activeSdk.checkout(checkoutConfig)
    }

    @ReactMethod
    fun loadToken() {
        val activeSdk = sdk ?: return
        // The callback stays suspended on await until provideToken supplies a value. If JS never
        // answers, it stays suspended until the next request completes it with an empty string.
        activeSdk.loadToken {
            // Release any earlier waiter with an empty token
            tokenDeferred?.complete("")
            // Store the deferred so provideToken() can complete it
            val deferred = CompletableDeferred<String>()
            tokenDeferred = deferred
            sendEvent("FlexTokenRequested", null)
            deferred.await()
        }
    }

    /**
     * Completes the pending request, if there is one, and clears it, so a second call with no new
     * request does nothing.
     */
    @ReactMethod
    fun provideToken(token: String) {
        tokenDeferred?.complete(token)
        tokenDeferred = null
    }

    @ReactMethod
    fun openCheckout() {
        val activeSdk = sdk ?: return
        // Opening needs a live Activity. When none is attached, the failure is reported through
        // the same FlexCheckoutOnError event the checkout callbacks use instead of being thrown.
        val activity = reactContext.currentActivity
        if (activity == null) {
            val params = Arguments.createMap().apply {
                putString(
                    "error",
                    "openCheckout() requires an Activity context, but none is currently available."
                )
            }
            sendEvent("FlexCheckoutOnError", params)
            return
        }
        // The SDK call is posted to the Activity's UI thread because React Native bridge methods
        // run on a background thread.
        activity.runOnUiThread {
            activeSdk.openCheckout(activity)
        }
    }

    @ReactMethod
    fun closeCheckout() {
        sdk?.closeCheckout()
    }

    // ---- Lifecycle ----

    @ReactMethod
    fun cleanup() {
        // Clearing the field turns every later bridge call into a no-op until configure is called
        // again.
        sdk?.cleanup()
        sdk = null
    }

    @ReactMethod
    fun logImpression(data: ReadableMap) {
        // Drop null values before handing the properties to the SDK
        val props = data.toHashMap().filterValues { it != null }
        // The cast only narrows the value type to non-null for the SDK's map parameter. For
        // example, {screen: "home", ref: null} is passed as {screen=home}.
        sdk?.logImpression(props.mapValues { it.value as Any })
    }

    // ---- Event Emitter ----

    private fun sendEvent(eventName: String, params: WritableMap?) {
        // params may be null, in which case the event is emitted with a null payload.
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }

    // No-op listener hooks for the JS event emitter
    @ReactMethod
    fun addListener(@Suppress("UNUSED_PARAMETER") eventName: String) {}

    /**
     * Together with addListener, this answers the JS event emitter's bookkeeping calls. sendEvent
     * emits whether or not any listener is registered.
     */
    @ReactMethod
    fun removeListeners(@Suppress("UNUSED_PARAMETER") count: Int) {}
}

// Extension to handle nullable string reads from ReadableMap
private fun ReadableMap.getStringOrNull(key: String): String? {
    return if (hasKey(key) && !isNull(key)) getString(key) else null
}
