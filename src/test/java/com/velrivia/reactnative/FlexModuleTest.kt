/*
 * Drives FlexModule through the ReactHost the way JavaScript would, inside Robolectric, against a
 * StubServer whose FlexRoutes.received lists the JSON events it has been sent. Each test builds
 * MainActivity so the host has a current activity. It then calls configure, loadToken, checkout
 * and openCheckout in that order, plays the checkout page by invoking the WebView's FlexAndroid
 * bridge, and checks host.events, the sheet fragments and their views. Work posted to the main
 * looper runs only when idle() drains it, so most steps are followed by idle(). Flags are read
 * from the Flex.impl singleton, and tearDown calls cleanup after every test.
 */
package com.velrivia.reactnative

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.calderex.bilt.MainActivity
import com.cyteria.checkout.FlexError
import com.cyteria.checkout.R
import com.calderex.bilt.MainApplication
import com.facebook.react.ReactHost
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.FlexRoutes
import stubserver.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FlexModuleTest {
    private lateinit var host: ReactHost
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // The server is started before the application's host is used, so configure finds it when
        // it loads flags.
        StubServer.start()
        host = (RuntimeEnvironment.getApplication() as MainApplication).reactHost
        // setup() takes the activity through create, start and resume, and the host's lifecycle
        // callback makes it the current activity on resume, which openCheckout needs.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // cleanup is followed by idle() so that any dismissal it posts runs before the next test
        // builds a new activity.
        call("cleanup")
        idle()
    }

    /**
     * Each vararg is parsed as JSON text, so a string argument must carry its own quotes, as in
     * "\"tok-'1\"". Exceptions thrown by the module method come straight out of this call; that is
     * how the blank client id test sees FlexError.MissingClientId.
     */
    private fun call(method: String, vararg args: String) = host.call("FlexModule", method, args.map { Json.parseToJsonElement(it) })

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, cond: () -> Boolean) {
        // Polls up to 500 times, about 5 s of sleeping in all, draining the looper before each
        // check. The 10 ms sleep gives work on other threads time to finish, and on timeout the
        // message lists what the server received.
        repeat(500) { idle(); if (cond()) return; Thread.sleep(10) }
        throw AssertionError("timed out waiting for $what: ${FlexRoutes.received}")
    }

    /**
     * Payloads come back as plain maps and lists, so they can be compared with mapOf and listOf.
     */
    private fun events(name: String) = host.events.filter { it.first == name }.map { it.second }

    /** configure as JS does, and waits until the flags came from the flag host. */
    private fun configure(clientId: String) {
        call("configure", """{"clientId":"$clientId","environment":"int","developer":{"logs":true}}""")
        // Opening depends on the flags, so configure blocks here until the flag client reports
        // them loaded.
        waitFor("flags") { com.cyteria.checkout.Flex.impl.launchDarklyClient.flagsLoaded.value }
        idle()
    }

    /**
     * Returns null when no sheet with that tag is shown, which the tests use to check dismissal
     * and the killswitch path.
     */
    private fun sheet(tag: String = "flex_interstitial") =
        activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun webView(): WebView = findWebView(sheet()!!.requireView())!!

    /**
     * Searches depth-first in child order and returns the first WebView found, or null if the tree
     * has none.
     */
    private fun findWebView(v: View): WebView? = when (v) {
        is WebView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findWebView(v.getChildAt(it)) }
        else -> null
    }

    /** Plays the checkout page: a message to the WebView's FlexAndroid bridge. */
    private fun page(message: String) {
        // Robolectric's shadow keeps the object given to addJavascriptInterface. Its static type
        // is Any, so postMessage is looked up and made accessible by reflection.
        val bridge = shadowOf(webView()).getJavascriptInterface("FlexAndroid")
        bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(bridge, message)
        idle()
    }

    private fun openWithToken(clientId: String, checkout: String = "{}") {
        // Counts earlier token requests so the assertion below holds whether or not this test
        // opened checkout before.
        val requests = events("FlexTokenRequested").size
        openWithTokenless(clientId, checkout)
        assertEquals(requests + 1, events("FlexTokenRequested").size)
        // The token contains a single quote, so the injection test can check that it is escaped
        // inside the injected script.
        call("provideToken", "\"tok-'1\"")
        idle()
    }

    private fun view(id: Int) = sheet()!!.requireView().findViewById<View>(id)

    @Test
    fun configureRefusesBlankClientIdAndLoadsFlags() {
        // A client id of only spaces is refused by throwing, before any flags are loaded.
        val error = runCatching { call("configure", """{"clientId":"  "}""") }.exceptionOrNull()
        assertTrue(error is FlexError.MissingClientId)
        configure("client-a")
        val flags = com.cyteria.checkout.Flex.impl.launchDarklyClient
        assertEquals(true, flags.getFlagValue("checkout-onboarding-flows").toString().contains("split-rent-embed"))
        waitFor("open event") { FlexRoutes.received.any { it["event_type"]?.jsonPrimitive?.content == "sdk_application_open" } }
    }

    @Test
    fun tokenIsRequestedFromJsAndInjectedAfterEmbedReady() {
        openWithToken("client-a")
        // Nothing is evaluated in the page until it reports embed-ready, even though the token is
        // already provided.
        assertNull(shadowOf(webView()).lastEvaluatedJavascript)
        page("""{"type":"embed-ready"}""")
        val js = shadowOf(webView()).lastEvaluatedJavascript
        // The expected text 'tok-\'1' shows the quote escaped with a backslash inside a
        // single-quoted JS string.
        assertTrue(js, js.contains("token:'tok-\\'1'") && js.contains("clientId:'client-a'"))
    }

    @Test
    fun checkoutOpensSheetRevealsPageOnCtaAndMapsPageMessages() {
        openWithToken("client-a")
        assertEquals(1, events("FlexCheckoutOnOpen").size)
        assertTrue(shadowOf(webView()).lastLoadedUrl.contains("/flows/split-rent-embed?"))
        assertEquals(View.VISIBLE, view(R.id.flex_interstitial_content).visibility)
        page("""{"type":"embed-ready"}""")
        // After embed-ready the WebView stays hidden while the interstitial is up, and only the
        // CTA click reveals it.
        assertEquals(View.GONE, webView().visibility)
        view(R.id.flex_cta_btn).performClick()
        assertEquals(View.VISIBLE, webView().visibility)
        assertEquals(View.GONE, view(R.id.flex_interstitial_content).visibility)

        // Four messages give three events: bill-paid maps to MODAL_PAYMENT_COMPLETED with autopay
        // false, an "event" key naming onboarded-with-autopay-on gives onboarding completed with
        // true, onboardingCompleted keeps its own false, and "not json" is dropped.
        page("""{"type":"embed-event-bill-paid"}""")
        page("""{"event":"embed-event-onboarded-with-autopay-on"}""")
        page("""{"type":"onboardingCompleted","autopayEnabled":false}""")
        page("not json")
        assertEquals(
            listOf(
                mapOf("type" to "MODAL_PAYMENT_COMPLETED", "autopayEnabled" to false),
                mapOf("type" to "MODAL_ONBOARDING_COMPLETED", "autopayEnabled" to true),
                mapOf("type" to "MODAL_ONBOARDING_COMPLETED", "autopayEnabled" to false),
            ),
            events("FlexCheckoutOnEvent"),
        )
        // The page closing itself both dismisses the sheet and emits exactly one close event.
        page("""{"type":"embed-close"}""")
        assertNull(sheet())
        assertEquals(1, events("FlexCheckoutOnClose").size)
    }

    @Test
    fun quickOnboardingFlagShowsItsInterstitialAndPlainFlow() {
        // Only the client id differs from the default open tests, so the flags loaded for this id
        // are what select the quick onboarding layout.
        openWithToken("demo-quick-onboarding")
        assertEquals(View.VISIBLE, view(R.id.flex_quick_onboarding_content).visibility)
        assertEquals(View.GONE, view(R.id.flex_interstitial_content).visibility)
        assertEquals(View.VISIBLE, view(R.id.flex_qo_additional_bullet).visibility)
        // This flow loads a URL without the /flows/ path used by the default split-rent flow.
        assertFalse(shadowOf(webView()).lastLoadedUrl.contains("/flows/"))
        view(R.id.flex_qo_cta_btn).performClick()
        // The CTA shows a loading indicator until the page reports embed-ready, and then the
        // WebView is shown.
        assertEquals(View.VISIBLE, view(R.id.flex_qo_cta_loading).visibility)
        page("""{"type":"embed-ready"}""")
        assertEquals(View.VISIBLE, webView().visibility)
    }

    @Test
    fun killSwitchShowsUnavailableSheetInstead() {
        // No token is provided here because the killswitch sheet replaces checkout. Its separate
        // tag is checked, and no open event is expected.
        openWithTokenless("demo-killswitch")
        assertNotNull(sheet("flex_killswitch"))
        assertNull(sheet())
        assertTrue(events("FlexCheckoutOnOpen").isEmpty())
    }

    /**
     * Leaves checkout opened but waiting for a token. openWithToken builds on this by checking for
     * the token request and answering it.
     */
    private fun openWithTokenless(clientId: String, checkout: String = "{}") {
        configure(clientId)
        call("loadToken")
        call("checkout", checkout)
        call("openCheckout")
        idle()
    }

    @Test
    fun openWithoutActivityReportsError() {
        configure("client-a")
        // Clearing the current activity stands for an app in the background. openCheckout then
        // reports through an error event instead of throwing.
        host.reactContext.currentActivity = null
        call("openCheckout")
        assertEquals(1, events("FlexCheckoutOnError").size)
    }

    @Test
    fun closeCheckoutDismissesSheetAndCleanupStopsCalls() {
        openWithToken("client-a")
        call("closeCheckout")
        idle()
        assertEquals(1, events("FlexCheckoutOnClose").size)
        assertNull(sheet())
        // After cleanup, openCheckout must not show the sheet again, even though flags and token
        // were set before.
        call("cleanup")
        call("openCheckout")
        idle()
        assertNull(sheet())
    }

    @Test
    fun logImpressionSendsAnalyticsEvent() {
        configure("client-a")
        // The JSON null under "none" must be dropped from the event properties, so only placement
        // and count are expected.
        call("logImpression", """{"placement":"rent-home","count":2,"none":null}""")
        waitFor("impression") {
            FlexRoutes.received.any {
                it["event_type"]?.jsonPrimitive?.content == "sdk_partner_impression_log" &&
                    it["event_properties"]!!.jsonObject.let { p -> p.keys == setOf("placement", "count") && p["placement"]!!.jsonPrimitive.content == "rent-home" }
            }
        }
    }

    @Test
    fun loadTimeoutShowsErrorRetryRevealsAndSecondFailureHidesRetry() {
        // With the interstitial off, the load timer starts on open. Advancing the looper clock by
        // 16 s is enough to trigger the timeout.
        openWithToken("client-a", """{"interstitial":false}""")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        assertEquals(listOf(mapOf("error" to "Checkout failed to load: Checkout did not load in time")), events("FlexCheckoutOnError"))
        assertEquals(View.VISIBLE, view(R.id.flex_load_error).visibility)
        assertEquals(View.GONE, webView().visibility)
        // Try again hides the error, and a later embed-ready still injects the token provided
        // before the failure.
        view(R.id.flex_load_error_try_again).performClick()
        assertEquals(View.GONE, view(R.id.flex_load_error).visibility)
        page("""{"type":"embed-ready"}""")
        assertEquals(View.VISIBLE, webView().visibility)
        assertTrue(shadowOf(webView()).lastEvaluatedJavascript.contains("tok-"))

        // cleanup and a fresh open reset the failure count, so the second run sees a first
        // failure, then a retry and a second failure.
        call("cleanup")
        idle()
        openWithToken("client-a", """{"interstitial":false}""")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        view(R.id.flex_load_error_try_again).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        // After two failures the error stays, the retry button is hidden, and the header switches
        // to the second-failure text.
        assertEquals(View.VISIBLE, view(R.id.flex_load_error).visibility)
        assertEquals(View.GONE, view(R.id.flex_load_error_try_again).visibility)
        assertEquals(activity.getString(R.string.flex_load_error_second_header), (view(R.id.flex_load_error_header) as TextView).text)
    }

    @Test
    fun splitRentButtonRendersVariantsWithFlagLabelAndOpensCheckout() {
        configure("client-a")
        call("loadToken")
        val props = { variant: String -> mapOf<String, JsonElement>("variant" to JsonPrimitive(variant), "radius" to JsonPrimitive("PILL"),
            "color" to JsonPrimitive("white"), "styles" to Json.parseToJsonElement("""{"height":60}""")) }
        val logo = host.createView("FlexSplitRentButton", activity, props("logo")).view
        assertEquals("Split rent with Flex", logo.findViewById<TextView>(R.id.flex_logo_label).text)
        // styles.height is in dp and is applied in pixels: 60 dp at density 2.0 gives 120 px.
        assertEquals((60 * activity.resources.displayMetrics.density).toInt(), logo.findViewById<View>(R.id.flex_logo_circle).layoutParams.height)
        val list = host.createView("FlexSplitRentButton", activity, props("list_item")).view
        assertNotNull(list.findViewById<TextView>(R.id.flex_split_rent_label))
        val button = host.createView("FlexSplitRentButton", activity, props("default")).view
        assertEquals((60 * activity.resources.displayMetrics.density).toInt(), button.findViewById<View>(R.id.flex_split_rent_btn).layoutParams.height)
        // loadToken was called, so clicking the default variant opens the checkout sheet without
        // provideToken.
        button.findViewById<View>(R.id.flex_split_rent_btn).performClick()
        idle()
        assertNotNull(sheet())

        // Configuring again with another client id changes the flag-driven default label from
        // "Split rent with Flex" to "Split into 2 payments".
        configure("demo-plain")
        val plain = host.createView("FlexSplitRentButton", activity, emptyMap()).view
        assertEquals("Split into 2 payments", plain.findViewById<TextView>(R.id.flex_split_rent_label).text)
    }

    @Test
    fun splitRentButtonReboundWhileAttachedShowsOnceFlagsLoadInPreciseMode() {
        val precise = """{"clientId":"client-a","customComponents":true}"""
        // Configured without the helper because this JSON has no environment or developer options;
        // the flag wait is the same.
        call("configure", precise)
        waitFor("flags") { com.cyteria.checkout.Flex.impl.launchDarklyClient.flagsLoaded.value }
        val mounted = host.createView("FlexSplitRentButton", activity, emptyMap())
        activity.setContentView(mounted.view)
        idle()
        // After cleanup the prop update leaves the button hidden. A later configure must show it
        // with the variant set while hidden.
        call("cleanup")
        host.updateProps(mounted, mapOf("variant" to JsonPrimitive("list_item")))
        assertEquals(View.GONE, mounted.view.visibility)
        call("configure", precise)
        waitFor("button") { mounted.view.visibility == View.VISIBLE }
        assertNotNull(mounted.view.findViewById<TextView>(R.id.flex_split_rent_label))
    }
}
