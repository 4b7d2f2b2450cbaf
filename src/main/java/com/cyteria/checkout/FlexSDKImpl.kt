/*
 * Shares one FlexState among the token resolver, feature-flag client, checkout manager and
 * analytics tracker, and builds the public SDK calls on top of them. loadToken, configure and
 * checkout only store values in that state. openCheckout later reads the stored checkout config
 * for its onError callback. openCheckout needs a lifecycle owner from the context and checks a
 * kill-switch flag. It then either shows a blocking bottom sheet or hands off to the checkout
 * manager. Analytics events go out on launched coroutines and are never awaited.
 */
package com.cyteria.checkout

import android.content.Context
import android.content.ContextWrapper

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.cyteria.checkout.analytics.Analytics
import com.cyteria.checkout.analytics.AnalyticsTracker
import com.cyteria.checkout.analytics.LaunchDarklyClient
import com.cyteria.checkout.checkout.CheckoutManager
import com.cyteria.checkout.checkout.KillSwitchBottomSheetDialogFragment
import com.cyteria.checkout.configuration.CheckoutConfig
import com.cyteria.checkout.configuration.FlexConfig
import com.cyteria.checkout.events.FlexEventBus
import com.cyteria.checkout.state.FlexState
import com.cyteria.checkout.token.FlexTokenCallback
import com.cyteria.checkout.token.FlexTokenProvider
import com.cyteria.checkout.token.TokenResolver
import com.cyteria.checkout.types.FlexEnvironment

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Concrete implementation of [FlexSDK].
 * Delegates the checkout flow to [CheckoutManager], which uses [TokenResolver]
 * to load loader/provider token sources.
 */
internal class FlexSDKImpl : FlexSDK {

    /**
     * Every collaborator gets this same instance, so a value written here is visible to all of
     * them.
     */
    internal val state = FlexState()
    private val eventBus = FlexEventBus()
    private val tokenResolver = TokenResolver(state)
    internal val launchDarklyClient = LaunchDarklyClient(state)
    private val checkoutManager =
        CheckoutManager(state, tokenResolver, eventBus, launchDarklyClient)
    internal val analyticsTracker = AnalyticsTracker(state)

    // ── Token source setup ───────────────────────────────────────────────────

    override fun loadToken(loader: suspend () -> String) {
        // Whichever loadToken overload is called last replaces the loader set earlier.
        state.tokenLoader = loader
    }

    override fun loadToken(provider: FlexTokenProvider) {
        // Turns the callback provider into a suspend loader: each call asks the provider again and
        // suspends until onSuccess or onError fires. Cancelling the caller cancels the wait.
        state.tokenLoader = {
            suspendCancellableCoroutine { cont ->
                provider.getToken(object : FlexTokenCallback {
                    override fun onSuccess(token: String) {
                        cont.resume(token)
                    }

                    override fun onError(error: Throwable) {
                        cont.resumeWithException(error)
                    }
                })
            }
        }
    }

    // ── Public surface ───────────────────────────────────────────────────────

    override fun closeCheckout() = checkoutManager.close()

    override fun configure(config: FlexConfig) {
        // Logs are on only outside PROD and only when developer logs is exactly true, so a null
        // developer section leaves them off.
        FlexLogger.enabled = config.environment != FlexEnvironment.PROD &&
            config.developer?.logs == true
        state.config.value = config
        // The reset runs synchronously, before the launched init starts.
        launchDarklyClient.reset()
        // Kick off flag init on the IO thread.
        CoroutineScope(Dispatchers.IO).launch {
            launchDarklyClient.init()
        }
    }

    override fun checkout(config: CheckoutConfig) {
        state.checkoutConfig.value = config
    }

    internal fun autoWarmup(context: Context) {

        // This event is not awaited, so the warmup below starts without waiting for it.
        CoroutineScope(Dispatchers.Main).launch {
            analyticsTracker.trackEvent(Analytics.Events.SDK_APPLICATION_OPEN.value)
        }

        checkoutManager.warmupWebView(context)
    }

    override fun openCheckout(context: Context) {
        // An Application context yields null here, because no context in its wrapper chain is a
        // LifecycleOwner.
        val owner = context.getLifecycleOwner()
        if (owner == null) {
            val msg = "openCheckout() requires an Activity Context, " +
                "but received ${context.javaClass.simpleName}."
            FlexLogger.e("FlexCheckoutSDK", msg)
            // If checkout() was never called, there is no config and the message is only logged.
            state.checkoutConfig.value?.onError?.invoke(msg)
            return
        }

        // While this flag is on, checkout never opens, and the user sees the modal instead.
        if (launchDarklyClient.isEnabled("checkout-android-killswitch")) {
            owner.lifecycleScope.launch {
                analyticsTracker.trackEvent(Analytics.Events.EMBED_START_BUTTON_KILL_CLICK.value)
            }
            showKillSwitchModal(context)
            return
        }

        owner.lifecycleScope.launch {
            analyticsTracker.trackEvent(Analytics.Events.EMBED_START_BUTTON_TRIGGER.value)
        }
        // Checkout runs in the owner's lifecycle scope, so its coroutines end when that owner is
        // destroyed.
        checkoutManager.open(context, owner.lifecycleScope)
    }

    override fun cleanup() {
        checkoutManager.cleanup()
        launchDarklyClient.reset()
    }

    private fun showKillSwitchModal(context: Context) {
        // A lifecycle owner that is not a FragmentActivity ends here, and the caller gets a
        // generic unavailable message.
        val activity = findFragmentActivity(context)
        if (activity == null) {
            FlexLogger.e(
                "FlexCheckoutSDK",
                "Cannot show kill-switch modal: context is not a FragmentActivity."
            )
            state.checkoutConfig.value?.onError?.invoke(
                "Checkout is temporarily unavailable. Please try again later."
            )
            return
        }
        // The fixed tag names this sheet in the activity's fragment manager.
        KillSwitchBottomSheetDialogFragment.newInstance()
            .show(activity.supportFragmentManager, "flex_killswitch")
    }

    /** Walks up the [Context] wrapper chain to find the hosting [FragmentActivity], if any. */
    private fun findFragmentActivity(context: Context?): FragmentActivity? {
        var current = context
        while (current != null) {
            if (current is FragmentActivity) return current
            // A context that is not a ContextWrapper becomes null, which ends the loop.
            current = (current as? ContextWrapper)?.baseContext
        }
        return null
    }

    override fun logImpression(data: Map<String, Any>) {
        // The caller's map is sent along with the event.
        CoroutineScope(Dispatchers.Main).launch {
            analyticsTracker.trackEvent(Analytics.Events.SDK_PARTNER_IMPRESSION_LOG.value, data)
        }
    }
}
