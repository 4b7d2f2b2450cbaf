/*
 * Drives the add-to-Google-Pay flow end to end under Robolectric. JavaScript calls on
 * BiltActivityStarter open BiltAddToGooglePayActivity, which either sends the card to the server
 * or, with no card number, asks JavaScript for the card. It then starts the wallet push for
 * request 200 and reports back through React events. The helpers build the payload, open the
 * screen, seed the wallet's token list in shared preferences and pump the main looper while
 * background work finishes. The tapandpay.wallet system property sets the wallet's failure mode
 * and is cleared after each test, since system properties outlive the test instance.
 */
package com.calderex.bilt.addtogooglepay

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.util.Base64
import com.calderex.bilt.MainApplication
import com.facebook.react.ReactHost
import com.google.android.gms.tapandpay.PushTokenizeActivity
import com.google.android.gms.tapandpay.TapAndPay
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class AddToGooglePayTest {
    /**
     * JUnit builds a new instance per test, so the lazy host is read once per test from that
     * test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    private val host: ReactHost by lazy { app.reactHost }

    @After
    fun clearSetting() {
        System.clearProperty("tapandpay.wallet")
    }

    /**
     * Event names in emission order; several tests compare them with exact lists, so any extra
     * event fails them.
     */
    private fun names() = host.events.map { it.first }

    /**
     * Pumps the main looper, then sleeps 10 ms so background threads can post their results, until
     * done() holds or ms milliseconds pass. It returns quietly on timeout, so the assertions that
     * follow catch a flow that never finished. With the default done it always waits the full
     * time.
     */
    private fun idle(ms: Long = 3000, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    /**
     * Keys in changes replace the defaults through plus, and a null value becomes JsonNull, so
     * card("number" to null) sends "number": null. apiHost is the URL returned by
     * StubServer.start() each time a card is built.
     */
    private fun card(vararg changes: Pair<String, String?>): JsonObject = JsonObject(
        mapOf<String, String?>(
            "cardholderName" to "Ada Lee", "primaryAccountSuffix" to "1234", "localizedDescription" to "Bilt Mastercard",
            "number" to "5555444433331234", "expirationDate" to "12/29", "cvv" to "123", "authHeader" to "Bearer t",
            "apiHost" to StubServer.start(),
        ).plus(changes).mapValues { (_, v) -> v?.let(::JsonPrimitive) ?: JsonNull }
    )

    /** JavaScript asks for the screen; Android opens it. */
    private fun provision(payload: JsonObject): ActivityController<BiltAddToGooglePayActivity> {
        host.call("BiltActivityStarter", "startCardProvisioning", listOf(payload))
        val intent = shadowOf(app).nextStartedActivity
        // setup() runs create, start and resume, so the screen has begun its work before provision
        // returns.
        return Robolectric.buildActivity(BiltAddToGooglePayActivity::class.java, intent).setup().also {
            shadowOf(it.get()).nextStartedActivityForResult // the module's own start, not a push
        }
    }

    private fun added(suffix: String): Any? {
        // The answer comes asynchronously, so the looper is pumped until the call settles or 3 s
        // pass.
        val call = host.call("BiltActivityStarter", "hasCardBeenAddedToGooglePay", listOf(JsonPrimitive(suffix)))
        idle { call.settled }
        return call.value
    }

    private fun wallet(vararg tokens: Pair<String, Int>) {
        // Each pair becomes one token with fpanLastFour and tokenState; commit() writes
        // synchronously, so the next read sees the list.
        val list = tokens.map { (digits, state) -> JsonObject(mapOf("fpanLastFour" to JsonPrimitive(digits), "tokenState" to JsonPrimitive(state))) }
        app.getSharedPreferences("tapandpay_wallet", Context.MODE_PRIVATE).edit().putString("tokens", JsonArray(list).toString()).commit()
    }

    @Test
    fun cardPathSendsTheCardToTheServerAndPushesItToTheWallet() {
        val screen = provision(card()).get()
        // The server round trip runs off the main thread, so the test waits until the push has
        // been started.
        idle { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val push = shadowOf(screen).nextStartedActivityForResult
        assertEquals(200, push.requestCode)
        // lastDigits comes from primaryAccountSuffix, 1234 by default.
        assertEquals("1234", push.intent.getStringExtra("lastDigits"))
        val addCard = Robolectric.buildActivity(PushTokenizeActivity::class.java, push.intent).setup().get()
        addCard.setResult(Activity.RESULT_OK)
        addCard.finish()
        // Robolectric does not route the finished activity's result back by itself, so it is
        // delivered to the screen by hand.
        shadowOf(screen).receiveResult(push.intent, Activity.RESULT_OK, null)
        assertEquals(listOf("hideAddToGooglePay", "addedToGooglePay"), names().takeLast(2))
        assertTrue(screen.isFinishing)
        assertEquals(true, added("1234"))
    }

    @Test
    fun cardlessPathAsksJavaScriptForTheCardThenPushesItOrFails() {
        // With number null and a cardUuid, the screen sends no card itself and first emits
        // requestProvisioningData carrying deviceId and walletId.
        val screen = provision(card("number" to null, "cardUuid" to "c-1")).get()
        idle { names().contains("requestProvisioningData") }
        val ids = host.events.single { it.first == "requestProvisioningData" }.second as Map<*, *>
        assertNotNull(ids["deviceId"]); assertNotNull(ids["walletId"])
        // An untokenized token for 1234 does not count as added, so the flow goes on until the
        // screen emits showAddToGooglePay.
        wallet("1234" to TapAndPay.TOKEN_STATE_UNTOKENIZED)
        idle { names().contains("showAddToGooglePay") }
        assertTrue(names().contains("showAddToGooglePay"))

        // opaquePaymentCard is sent Base64-encoded; a valid value starts the push for request 200.
        val opaque = Base64.encodeToString("opaque card".toByteArray(), Base64.NO_WRAP)
        host.call("BiltActivityStarter", "completeProvisioningWithData", listOf(JsonObject(mapOf("opaquePaymentCard" to JsonPrimitive(opaque)))))
        assertEquals(200, shadowOf(screen).nextStartedActivityForResult.requestCode)
        // An error from JavaScript emits onFailureForGoogle with the given message and finishes
        // the screen.
        host.call("BiltActivityStarter", "completeProvisioningWithError", listOf(JsonPrimitive("declined")))
        assertEquals("onFailureForGoogle" to mapOf("message" to "declined"), host.events.last())
        assertTrue(screen.isFinishing)

        // A push the wallet cannot take closes the screen with a failure.
        val controller = provision(card("number" to null, "cardUuid" to "c-1", "primaryAccountSuffix" to "9876"))
        val second = controller.get()
        // A count of 2 waits for the second screen's own request, not the first screen's.
        idle { names().count { it == "requestProvisioningData" } == 2 }
        host.call("BiltActivityStarter", "completeProvisioningWithData", listOf(JsonObject(mapOf("opaquePaymentCard" to JsonPrimitive("=")))))
        assertEquals("onFailureForGoogle", names().last())
        assertTrue(second.isFinishing)

        // With no screen open, both only log.
        controller.pause().stop().destroy()
        // Size taken first, to show that the two late calls add no event.
        val before = host.events.size
        host.call("BiltActivityStarter", "completeProvisioningWithData", listOf(JsonObject(mapOf("opaquePaymentCard" to JsonPrimitive(opaque)))))
        host.call("BiltActivityStarter", "completeProvisioningWithError", listOf(JsonPrimitive("late")))
        assertEquals(before, host.events.size)
    }

    @Test
    fun cardCountsAsAddedWhenAnyOfItsTokensIsActivePendingOrSuspended() {
        // 1111 has one needs-verification token and one active token, so one qualifying token is
        // enough. 5555 has only needs-verification and 4444 has no token, so both answer false.
        wallet(
            "1111" to TapAndPay.TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION, "1111" to TapAndPay.TOKEN_STATE_ACTIVE,
            "2222" to TapAndPay.TOKEN_STATE_SUSPENDED, "3333" to TapAndPay.TOKEN_STATE_PENDING,
            "5555" to TapAndPay.TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION,
        )
        assertEquals(true, added("1111"))
        assertEquals(false, added("5555"))
        assertEquals(true, added("2222"))
        assertEquals(true, added("3333"))
        assertEquals(false, added("4444"))
    }

    @Test
    fun walletFailuresCloseTheScreenWithTheirEvent() {
        // The active 1234 token stays stored for all three screens. The first screen ends with
        // cardAlreadyExists, while the property makes the later two end with onFailureForGoogle
        // and walletNotInitialized instead.
        wallet("1234" to TapAndPay.TOKEN_STATE_ACTIVE)
        val already = provision(card()).get()
        idle { already.isFinishing }
        System.setProperty("tapandpay.wallet", "unavailable")
        val unavailable = provision(card()).get()
        idle { unavailable.isFinishing }
        System.setProperty("tapandpay.wallet", "none")
        val noWallet = provision(card()).get()
        idle { noWallet.isFinishing }
        // The exact list shows that each screen emits just its one event.
        assertEquals(listOf("cardAlreadyExists", "onFailureForGoogle", "walletNotInitialized"), names())
    }

    @Test
    fun refusedOrFailedServerCallsPushNothingAndCloseWithAFailure() {
        // The server refuses a call without Authorization.
        val refused = provision(card("authHeader" to null)).get()
        idle { refused.isFinishing }
        // peek leaves the queue untouched; null means no push was started.
        assertNull(shadowOf(refused).peekNextStartedActivityForResult())
        assertTrue(refused.isFinishing)
        assertEquals(listOf("onFailureForGoogle" to mapOf("message" to "Provisioning failed: UNAUTHORIZED")), host.events)

        // A network error.
        val closedPort = ServerSocket(0).use { it.localPort }
        val failed = provision(card("apiHost" to "http://127.0.0.1:$closedPort")).get()
        idle { failed.isFinishing }
        assertTrue(failed.isFinishing)
        // The first failure is still listed, since events build up over the whole test.
        assertEquals(listOf("onFailureForGoogle", "onFailureForGoogle"), names())
    }

    @Test
    fun request100ResultShowsOrCloses() {
        val screen = provision(card("number" to null, "cardUuid" to "c-1")).get()
        // Request 100 is answered directly: RESULT_OK emits hideAddToGooglePay and keeps the
        // screen open, and RESULT_CANCELED closes it.
        screen.onActivityResult(100, Activity.RESULT_OK, null)
        assertEquals("hideAddToGooglePay", names().last())
        assertFalse(screen.isFinishing)
        screen.onActivityResult(100, Activity.RESULT_CANCELED, null)
        assertTrue(screen.isFinishing)
    }
}
