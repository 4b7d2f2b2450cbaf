/*
 * Runs the checkout bottom sheet and the WebView behind it. open() first checks for a token loader
 * and takes any warmed WebView away from the warmup fields. If a token is already in the WebView
 * it shows the sheet at once; otherwise it starts token resolution in the caller's scope and shows
 * the sheet while that runs. configureAndShowFragment wires the fragment's dismissal, JS events,
 * load failures and released WebView back into close(), handleJSEvent, handleLoadFailure and the
 * warmedWebView fields. warmupWebView waits for flags and then loads the same URL into a hidden
 * WebView, which cleanup cancels and destroys along with any open sheet.
 */
package com.cyteria.checkout.checkout

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.FragmentActivity

import com.cyteria.checkout.FlexLogger
import com.cyteria.checkout.analytics.LaunchDarklyClient
import com.cyteria.checkout.configuration.CheckoutConfig
import com.cyteria.checkout.configuration.FlexConfig
import com.cyteria.checkout.events.FlexEventBus
import com.cyteria.checkout.events.ModalEvent
import com.cyteria.checkout.events.ModalEventData
import com.cyteria.checkout.events.ModalEventType
import com.cyteria.checkout.state.FlexState
import com.cyteria.checkout.token.TokenProvider
import com.fullstory.FS

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Manages the checkout WebView lifecycle, token resolution, and event handling.
 *
 * Shows the checkout in an [InterstitialBottomSheetDialogFragment]. A hidden WebView
 * can be warmed up ahead of time and handed to the fragment when checkout opens.
 */
internal class CheckoutManager(
    private val state: FlexState,
    private val tokenProvider: TokenProvider,
    private val eventBus: FlexEventBus,
    private val launchDarklyClient: LaunchDarklyClient,
) {
    /**
     * The sheet now shown. It is set in configureAndShowFragment and cleared on dismissal and in
     * cleanup; handleLoadFailure does nothing more than report when it is null.
     */
    private var activeFragment: InterstitialBottomSheetDialogFragment? = null

    /** Set once a non-empty token has been handed to the checkout fragment. */
    internal var webViewHasToken: Boolean = false
    /**
     * Hidden WebView owned here until open() passes it to a fragment. The fragment's
     * onReleaseWebView callback can also refill it, marking it ready.
     */
    private var warmedWebView: WebView? = null
    /**
     * Becomes true on the first onPageFinished, on an "embed-ready" message, or when a fragment
     * releases its WebView. It is handed to the fragment as prewarmedWebViewReady.
     */
    private var warmedWebViewReady: Boolean = false
    private var warmupJob: Job? = null
    /**
     * Lets the error screen offer Try again once per open(): onRetry sets it and open() resets it.
     */
    private var hasRetriedLoad: Boolean = false
    /**
     * Dismisses the current fragment. It is set in configureAndShowFragment and used by close() or
     * by an "embed-close" message from the warmup bridge.
     */
    private var dismissCallback: (() -> Unit)? = null
    /** Token resolution started by [open]; cancelled on load failure. */
    private var tokenDeferred: Deferred<String>? = null

    /**
     * Moves work from the JS bridge thread, and the teardown in cleanup, onto the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Preloads a hidden WebView with the checkout URL once flags are loaded.
     *
     * Cancelled in [open] and [cleanup].
     */
    fun warmupWebView(context: Context) {
        // While a warmed WebView exists, further calls do nothing.
        if (warmedWebView != null) return
        // Wait for flags before resolving the flow path.
        warmupJob = CoroutineScope(Dispatchers.Main).launch {
            // Suspends until flagsLoaded emits true, so resolveFlowPath reads loaded flag values.
            launchDarklyClient.flagsLoaded.first { it }
            doWarmupWebView(context)
        }
    }

    private fun doWarmupWebView(context: Context) {
        // Checked again because the field may have been filled while waiting for flags, for
        // example by a fragment releasing its WebView.
        if (warmedWebView != null) return
        // Requires config to be set before warmup, since a null value throws here.
        val config = state.config.value!!

        val url = try {
            CheckoutURLBuilder.buildURL(
                environment = config.environment,
                e2e = config.developer?.e2e ?: false,
                flow = resolveFlowPath(),
            )
        } catch (e: Exception) {
            // The URL could not be built, so warmup stops and warmedWebView stays null; a later
            // call can try again.
            FlexLogger.w(TAG, "Cannot warmup: ${e.message}")
            return
        }

        if (state.config.value?.developer?.logs == true) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        FlexLogger.d(TAG, "[Timeline] Warmup: WebView loading app shell: $url")

        // Uses the application context so the hidden WebView is not tied to the Activity that
        // started warmup.
        val webView = WebView(context.applicationContext).apply {
            // Page scripts can call FlexAndroid.postMessage before the sheet is ever shown; see
            // WarmupJSInterface.
            addJavascriptInterface(WarmupJSInterface(), "FlexAndroid")
            FS.setWebViewClient(this, object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Only the first finished load is logged and marks readiness; later loads
                    // change nothing.
                    if (!warmedWebViewReady) {
                        FlexLogger.d(TAG, "[Timeline] Warmup: WebView app shell loaded")
                        warmedWebViewReady = true
                    }
                }
            })
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.mediaPlaybackRequiresUserGesture = false
            if (state.config.value?.developer?.logs == true) {
                webChromeClient = loggingChromeClient()
            }
            // Registers this WebView with FullStory.
            FS.trackWebView(this)
            loadUrl(url)
        }

        warmedWebView = webView
    }

    /**
     * Starts token resolution ahead of [open].
     */
    fun eagerResolveToken() {
        // The resolved token is discarded here, and no failure callback is passed, so failures are
        // only logged.
        CoroutineScope(Dispatchers.Main).launch {
            resolveTokenOrEmpty()
        }
    }

    fun cleanup() {
        webViewHasToken = false
        // Cancelled first so a pending warmup cannot create a new WebView after teardown.
        warmupJob?.cancel()
        warmupJob = null

        // The release callback is detached before dismissing, so the dismissing fragment cannot
        // put its WebView back into warmedWebView after it has been cleared.
        activeFragment?.onReleaseWebView = null
        activeFragment?.dismiss()
        activeFragment = null

        val wv = warmedWebView
        warmedWebView = null
        warmedWebViewReady = false
        if (wv != null) {
            // WebView calls must run on the main thread, so the stop, blank load and destroy are
            // posted there.
            mainHandler.post {
                wv.stopLoading()
                FS.trackWebView(wv)
                wv.loadUrl("about:blank")
                wv.destroy()
            }
        }
    }

    fun open(
        context: Context,
        scope: CoroutineScope,
    ) {
        // Guards against reentry: a second open() while checkout is open does nothing.
        if (state.isCheckoutOpen.value == true) return
        hasRetriedLoad = false

        val tokenLoader = state.tokenLoader
        // Without a token loader the failure goes to the log and to onError, and checkout stays
        // closed.
        if (tokenLoader == null) {
            FlexLogger.e(TAG, "No token loader provided. Call loadToken() before opening checkout.")
            state.checkoutConfig.value?.onError?.invoke("No token loader provided. Call loadToken() before opening checkout.")
            return
        }

        val checkoutConfig = state.checkoutConfig.value ?: CheckoutConfig()
        val flexConfig = state.config.value!!
        // Marked open before any sheet is shown, and each failure path below sets it back to
        // false.
        state.checkoutOpen = true

        FlexLogger.d(TAG, "[Timeline] open() called")

        // The interstitial is skipped only when the WebView already holds a token and the user has
        // seen the interstitial before.
        val skipInterstitial = webViewHasToken && state.hasSeenInterstitial

        // Capture warmed-up WebView before release — fragment takes ownership on success
        warmupJob?.cancel()
        warmupJob = null
        // Taking the WebView and clearing the fields means cleanup or a later warmup cannot
        // destroy the instance now given to the fragment.
        val prewarmedWebView = warmedWebView
        val prewarmedReady = warmedWebViewReady
        warmedWebView = null
        warmedWebViewReady = false

        FlexLogger.d(TAG, "[Timeline] shouldSkipInterstitial=$skipInterstitial, hasWarmedWebView=${prewarmedWebView != null}, webViewHasToken=$webViewHasToken")

        try {
            // Built before either path, so a URL error lands in the catch below, which frees the
            // captured WebView.
            val url = buildCheckoutUrl(flexConfig)

            if (webViewHasToken) {
                // Fast path: the WebView already has a token, so no token resolution is needed.
                showBottomSheet(context, url, skipInterstitial, prewarmedWebView, prewarmedReady)
                // showBottomSheet marks checkout closed when it could not show the sheet.
                if (!state.checkoutOpen) return
                // Reached only when showBottomSheet left checkoutOpen true, meaning the sheet was
                // shown.
                checkoutConfig.onOpen()
                eventBus.send(FlexEventBus.Event.CheckoutOpen)
            } else {
                // Slow path: start token resolution and show the sheet while it runs.
                val tokenDeferred =
                    scope.async {
                        resolveTokenOrEmpty { errorMessage ->
                            checkoutConfig.onError(errorMessage)
                        }
                    }
                // Kept so handleLoadFailure can cancel a resolution that is still pending.
                this.tokenDeferred = tokenDeferred
                showBottomSheetDeferred(
                    context,
                    scope,
                    tokenDeferred,
                    prewarmedWebView,
                    prewarmedReady,
                )
            }
        } catch (e: Exception) {
            // Any exception frees the captured WebView, marks checkout closed again and passes the
            // message to onError.
            prewarmedWebView?.destroy()
            state.checkoutOpen = false
            checkoutConfig.onError(e.message ?: "Unknown error")
        }
    }

    private fun handleLoadFailure(reason: String) {
        // Clear webViewHasToken so the next open() re-runs the full token path.
        webViewHasToken = false
        // Cancelling makes the await() in showBottomSheetDeferred throw, so no token is handed to
        // a sheet that failed to load.
        tokenDeferred?.cancel()
        tokenDeferred = null

        // Report the failure through onError.
        state.checkoutConfig.value?.onError?.invoke("Checkout failed to load: $reason")

        // With no sheet showing, the failure is only reported.
        val fragment = activeFragment ?: return
        // Try again is offered only until it has been used once in this open(); after that the
        // error screen offers only help and close.
        fragment.showLoadError(
            showTryAgain = !hasRetriedLoad,
            onRetry = {
                hasRetriedLoad = true
                fragment.retryLoad()
            },
            onHelp = {
                openHelpUrl(fragment.requireContext())
            },
            onClose = {
                fragment.dismiss()
            },
        )
    }

    private fun openHelpUrl(context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(HELP_URL)).apply {
            // NEW_TASK lets startActivity work even when the context is not an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        try {
            // Failures, such as no app able to open the link, are ignored.
            context.startActivity(intent)
        } catch (_: Exception) { }
    }

    fun close() {
        // Only acts while checkout is open, so the sheet's own dismissal and a caller's close()
        // fire onClose and CheckoutClose once between them.
        if (state.isCheckoutOpen.value != true) return
        // Taken and cleared so that a later embed-close cannot dismiss again.
        val dismiss = dismissCallback
        dismissCallback = null
        state.checkoutOpen = false
        state.checkoutConfig.value?.onClose?.invoke()
        eventBus.send(FlexEventBus.Event.CheckoutClose)
        // Dismisses the sheet when close comes from the caller; from the sheet's own dismissal it
        // does nothing more.
        dismiss?.invoke()
    }

    fun handleJSEvent(jsonString: String) {
        try {
            // Example: for {"event":"","type":"MODAL_PAYMENT_COMPLETED"}, the empty "event"
            // becomes null, "type" is used, and a PAYMENT_COMPLETED event with false is sent.
            val json = JSONObject(jsonString)
            // Prefer "event", fall back to "type"
            val jsEventType = json.optString("event").ifEmpty { null } ?: json.optString("type", "")

            // Names not listed, such as "embed-ready", are ignored here.
            when (jsEventType) {
                "paymentCompleted", "MODAL_PAYMENT_COMPLETED",
                "embed-event-bill-paid",
                -> {
                    handleModalEvent(ModalEvent(ModalEventType.PAYMENT_COMPLETED, ModalEventData(false)))
                }
                "onboardingCompleted", "MODAL_ONBOARDING_COMPLETED" -> {
                    // A missing autopayEnabled field counts as false.
                    val autopay = json.optBoolean("autopayEnabled", false)
                    handleModalEvent(ModalEvent(ModalEventType.ONBOARDING_COMPLETED, ModalEventData(autopay)))
                }
                "embed-event-onboarded-with-autopay-on",
                "embed-event-onboarded-with-autopay-off",
                -> {
                    // Autopay is taken from the event name, so
                    // "embed-event-onboarded-with-autopay-off" gives false.
                    val autopay = jsEventType == "embed-event-onboarded-with-autopay-on"
                    handleModalEvent(ModalEvent(ModalEventType.ONBOARDING_COMPLETED, ModalEventData(autopay)))
                }
            }
        } catch (e: Exception) {
            // Malformed JSON is logged and dropped, never rethrown to the caller or bridge.
            FlexLogger.w(TAG, "Failed to parse JS event: $jsonString", e)
        }
    }

    // -- Private --

    private suspend fun resolveTokenOrEmpty(onFailure: ((String) -> Unit)? = null): String {
        FlexLogger.d(TAG, "[Timeline] Token resolution started")
        val start = System.currentTimeMillis()
        return try {
            val token = tokenProvider.resolveToken()
            val elapsed = System.currentTimeMillis() - start
            FlexLogger.d(TAG, "[Timeline] Token resolution succeeded in ${elapsed}ms (${token.length} chars)")
            // An empty token is reported through onFailure but still returned, so callers must
            // check for "".
            if (token.isEmpty()) {
                onFailure?.invoke("Token loader returned an empty token")
            }
            token
        } catch (e: CancellationException) {
            // Rethrow so coroutine cancellation propagates.
            throw e
        } catch (e: Exception) {
            val elapsed = System.currentTimeMillis() - start
            val msg = e.message ?: "Unknown error"
            FlexLogger.w(TAG, "[Timeline] Token resolution failed in ${elapsed}ms: $msg")
            // Other failures are reported and become "", which the deferred path treats as no
            // token.
            onFailure?.invoke("Failed to load token: $msg")
            ""
        }
    }

    private fun buildCheckoutUrl(flexConfig: FlexConfig): String =
        CheckoutURLBuilder.buildURL(
            environment = flexConfig.environment,
            e2e = flexConfig.developer?.e2e ?: false,
            flow = resolveFlowPath(),
        )

    private fun resolveFlowPath(): String? {
        // Reads the "checkout-onboarding-flows" flag, decodes it, and maps it to a path that may
        // be null.
        val flow = launchDarklyClient.getDecodedFlagValue(
            "checkout-onboarding-flows",
            CheckoutOnboardingFlowsFlagValue.Companion::decode,
        )
        return resolveCheckoutOnboardingFlow(flow)
    }

    private fun showBottomSheet(
        context: Context,
        url: String,
        skipInterstitial: Boolean,
        prewarmedWebView: WebView? = null,
        prewarmedReady: Boolean = false,
    ) {
        // On failure requireFragmentActivity has already freed the WebView and reported the error.
        val fragmentActivity =
            requireFragmentActivity(context, prewarmedWebView) ?: return

        val fragment = InterstitialBottomSheetDialogFragment.newInstance(url, skipInterstitial).apply {
            // Set because this fast path runs only when the WebView already holds a token.
            initialTokenResolved = true
        }
        configureAndShowFragment(fragment, fragmentActivity, prewarmedWebView, prewarmedReady)
    }

    /**
     * Shows the bottom sheet immediately and passes the token from [tokenDeferred]
     * to the fragment once it resolves.
     */
    private fun showBottomSheetDeferred(
        context: Context,
        scope: CoroutineScope,
        tokenDeferred: Deferred<String>,
        prewarmedWebView: WebView?,
        prewarmedReady: Boolean,
    ) {
        val checkoutConfig = state.checkoutConfig.value ?: CheckoutConfig()
        val flexConfig = state.config.value!!
        val fragmentActivity =
            requireFragmentActivity(context, prewarmedWebView) ?: return
        val url = buildCheckoutUrl(flexConfig)
        // Unlike the fast path, skipping here depends only on the interstitial setting in the
        // config.
        val skipInterstitial = !checkoutConfig.interstitial

        val fragment = InterstitialBottomSheetDialogFragment.newInstance(url, skipInterstitial)
        if (checkoutConfig.interstitial) {
            // The first-view flag comes from hasSeenInterstitial, which becomes true once the user
            // taps the CTA.
            fragment.isFirstInterstitialView = !state.hasSeenInterstitial
            fragment.onCTAClickCallback = { state.hasSeenInterstitial = true }
        }
        configureAndShowFragment(fragment, fragmentActivity, prewarmedWebView, prewarmedReady)

        // Hand the token to the fragment once it resolves.
        scope.launch {
            // Throws CancellationException if handleLoadFailure cancelled the resolution, which
            // ends this coroutine before the fragment is touched.
            val resolved = tokenDeferred.await()
            fragment.setPendingToken(resolved)
            // Only a non-empty token enables the fast path on the next open().
            if (resolved.isNotEmpty()) webViewHasToken = true
            fragment.onTokenResolved()
        }

        // onOpen fires as soon as the sheet is shown, before the token resolves.
        checkoutConfig.onOpen()
        eventBus.send(FlexEventBus.Event.CheckoutOpen)
    }

    private fun requireFragmentActivity(
        context: Context,
        prewarmedWebView: WebView?,
    ): FragmentActivity? {
        // Unwrap ContextWrappers until a FragmentActivity is found.
        var current: Context? = context
        // Example: an Activity wrapped in a ContextThemeWrapper is reached through baseContext,
        // while a plain application context ends the loop with null.
        while (current != null) {
            if (current is FragmentActivity) return current
            current = if (current is ContextWrapper) current.baseContext else null
        }
        FlexLogger.e(TAG, "Cannot show bottom sheet: context is not a FragmentActivity")
        // This failure path also frees the WebView, marks checkout closed and reports the error,
        // so callers just return.
        prewarmedWebView?.destroy()
        state.checkoutOpen = false
        state.checkoutConfig.value?.onError?.invoke("Requires a FragmentActivity context")
        return null
    }

    private fun configureAndShowFragment(
        fragment: InterstitialBottomSheetDialogFragment,
        fragmentActivity: FragmentActivity,
        prewarmedWebView: WebView?,
        prewarmedReady: Boolean,
    ) {
        // activeFragment is cleared before close(), and close() does nothing if checkout is
        // already closed.
        fragment.onDismissCallback = {
            activeFragment = null
            close()
        }
        fragment.onJSEventCallback = { eventJson ->
            handleJSEvent(eventJson)
        }
        fragment.onLoadFailureCallback = { reason ->
            handleLoadFailure(reason)
        }
        // When the fragment gives its WebView back, it is stored as warmed and ready for the next
        // open().
        fragment.onReleaseWebView = { wv ->
            warmedWebView = wv
            warmedWebViewReady = true
        }
        // A missing clientId becomes "".
        fragment.clientId = state.config.value?.clientId ?: ""
        fragment.logsEnabled = state.config.value?.developer?.logs == true
        if (prewarmedWebView != null) {
            fragment.prewarmedWebView = prewarmedWebView
            fragment.prewarmedWebViewReady = prewarmedReady
        }
        // Captured so close() can dismiss this sheet when the caller closes checkout.
        dismissCallback = { fragment.dismiss() }
        activeFragment = fragment
        // Shown under the tag "flex_interstitial".
        fragment.show(fragmentActivity.supportFragmentManager, "flex_interstitial")
    }

    private fun handleModalEvent(event: ModalEvent) {
        // Each modal event goes to the caller's onEvent callback and to the event bus.
        state.checkoutConfig.value?.onEvent?.invoke(event)
        eventBus.send(FlexEventBus.Event.ModalEventReceived(event))
    }

    // -- Warmup bridge --

    private inner class WarmupJSInterface {
        /**
         * Bridge methods run on a background thread, so all handling is posted to mainHandler.
         */
        @JavascriptInterface
        fun postMessage(json: String) {
            mainHandler.post {
                handleJSEvent(json)
                try {
                    // The "type" field also drives warmup state: "embed-ready" marks the WebView
                    // ready, and "embed-close" dismisses the current sheet if there is one.
                    val eventType = JSONObject(json).optString("type")
                    when (eventType) {
                        "embed-ready" -> warmedWebViewReady = true
                        "embed-close" -> dismissCallback?.invoke()
                    }
                } catch (_: Exception) { }
            }
        }
    }

    private companion object {
        /**
         * Tag used for every log line from this class.
         */
        const val TAG = "FlexCheckoutSDK"
        const val HELP_URL = "https://help.vendor.example/hc/en-us?utm_medium=partner_embed"
    }
}
