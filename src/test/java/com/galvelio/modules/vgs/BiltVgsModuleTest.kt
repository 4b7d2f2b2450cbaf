/*
 * Tests BiltVgsModule, which reveals card data into native label views. JavaScript creates the
 * labels, calls initShow or giftCardInit, then revealData or giftCardRevealData with an
 * Authorization token. The revealed values fill the labels, can be copied to the clipboard and are
 * cleared on reset. VgsShowManager and VgsGiftCardShowManager keep shared state, such as per-card
 * label instances keyed by cardUuid, so setUp resets both and starts the StubServer before each
 * test.
 */
package com.galvelio.modules.vgs

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.calderex.bilt.MainActivity
import com.calderex.bilt.MainApplication
import com.facebook.react.ReactHost
import com.galvelio.modules.vgs.giftcard.GiftCardNumberLabelView
import com.galvelio.modules.vgs.giftcard.GiftCardPinLabelView
import com.galvelio.modules.vgs.giftcard.VgsGiftCardShowManager
import com.galvelio.modules.vgs.show.CVVLabelView
import com.galvelio.modules.vgs.show.CardNumberLabelView
import com.galvelio.modules.vgs.show.ExpDateLabelView
import com.galvelio.modules.vgs.show.MultiCVVLabelView
import com.galvelio.modules.vgs.show.MultiCardNumberLabelView
import com.galvelio.modules.vgs.show.MultiExpDateLabelView
import com.galvelio.modules.vgs.show.VgsShowManager
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class BiltVgsModuleTest {
  private lateinit var host: ReactHost
  private lateinit var activity: ActivityController<MainActivity>
  /**
   * The two tokens differ only in their iss claim.
   */
  private val prod = token("""{"iss":"https://id.example"}""")
  private val staging = token("""{"iss":"https://staging.id.example"}""")

  /**
   * The result has the three dot-separated parts of a JWT, and only the middle one holds data: the
   * claims, Base64url-encoded without padding.
   */
  private fun token(claims: String) = "Bearer h." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toByteArray()) + ".s"

  @Before
  fun setUp() {
    StubServer.start()
    // Both managers hold state beyond a single test, so they are reset before each one.
    VgsShowManager.resetShow()
    VgsGiftCardShowManager.reset()
    host = (RuntimeEnvironment.getApplication() as MainApplication).reactHost
    activity = Robolectric.buildActivity(MainActivity::class.java).setup()
  }

  private fun call(method: String, vararg args: String): ReactHost.Call {
    // Each argument string is parsed as JSON, so a plain string must arrive quoted, as in
    // "\"card-blue\"". The looper is then pumped for up to 5 s, sleeping 5 ms between rounds,
    // until the call settles.
    val call = host.call("BiltVgsModule", method, args.map(Json::parseToJsonElement))
    val end = System.currentTimeMillis() + 5000
    while (!call.settled && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(5)
    }
    return call
  }

  private fun <V : View> view(name: String, props: String = "{}"): V {
    // The cast is unchecked, so a wrong V fails only where the view is used.
    @Suppress("UNCHECKED_CAST")
    return host.createView(name, activity.get(), Json.parseToJsonElement(props).jsonObject).view as V
  }

  /**
   * Every value becomes a JSON string, and the object is turned back into text because call parses
   * each argument.
   */
  private fun request(vararg pairs: Pair<String, String>) = JsonObject(pairs.associate { (k, v) -> k to Json.parseToJsonElement("\"$v\"") }).toString()

  /**
   * Text of the clipboard's first item, or null when nothing was copied.
   */
  private fun clip() = (activity.get().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

  @Test
  fun legacyCardRevealsIntoTheLabelsCopiesAndResets() {
    // Labels are created before initShow, and the dark theme gives white text.
    val number = view<CardNumberLabelView>("CardNumberLabelView", """{"theme":"dark"}""")
    val exp = view<ExpDateLabelView>("ExpDateLabelView", """{"theme":"light"}""")
    val cvv = view<CVVLabelView>("CVVLabelView")
    call("initShow")
    val reveal = call("revealData", request("authHeader" to prod, "number" to "tok_num_4242", "cvv" to "tok_cvv_4242", "expirationDate" to "tok_exp_4242"))
    // toString of a settled call reads resolved <value> or rejected <code>: <message>.
    assertEquals("resolved null", reveal.toString())
    // The number is shown in groups of four, while copyToClipboard copies the 16 digits without
    // spaces.
    assertEquals("4242 4242 4242 4242", number.textView.text.toString())
    assertEquals(Color.WHITE, number.textView.currentTextColor)
    assertEquals("08/29", exp.textView.text.toString())
    assertEquals("314", cvv.textView.text.toString())
    call("copyToClipboard")
    assertEquals("4242424242424242", clip())
    call("resetShow")
    // resetShow clears both the show instance and the legacy number label.
    assertEquals(null, VgsShowManager.show)
    assertEquals(null, VgsShowManager.legacyCardNumberView)
  }

  @Test
  fun perCardRevealFillsOnlyThatCardAndCleanupDropsIt() {
    // Multi labels are keyed by cardUuid_, so revealing card-blue fills only the three blue labels
    // and leaves card-green's empty.
    val blue = view<MultiCardNumberLabelView>("MultiCardNumberLabelView", """{"last4_":"5454","cardUuid_":"card-blue","theme":"light"}""")
    val blueExp = view<MultiExpDateLabelView>("MultiExpDateLabelView", """{"cardUuid_":"card-blue"}""")
    val blueCvv = view<MultiCVVLabelView>("MultiCVVLabelView", """{"cardUuid_":"card-blue"}""")
    val green = view<MultiCardNumberLabelView>("MultiCardNumberLabelView", """{"cardUuid_":"card-green","last4_":"5100"}""")
    val greenCvv = view<MultiCVVLabelView>("MultiCVVLabelView", """{"cardUuid_":"card-green"}""")
    call("initShow")
    // Per-card reveals pass cardUuid and cardId instead of the three token fields.
    assertEquals("resolved null", call("revealData", request("authHeader" to prod, "cardUuid" to "card-blue", "cardId" to "101")).toString())
    assertEquals("5454 5454 5454 5454", blue.textView.text.toString())
    assertEquals("04/30", blueExp.textView.text.toString())
    assertEquals("611", blueCvv.textView.text.toString())
    assertEquals("", green.textView.text.toString())
    assertEquals("", greenCvv.textView.text.toString())
    // configure(cardUuid =) after last4_ keeps the last four digits
    assertEquals("•••• •••• •••• 5454", blue.textView.hint.toString())
    call("copyToClipboardForCard", "\"card-blue\"")
    assertEquals("5454545454545454", clip())
    call("cleanupCardLabels", "\"card-blue\"")
    // Cleanup drops card-blue's instance and keeps card-green's.
    assertFalse(VgsShowManager.cardInstances.containsKey("card-blue"))
    assertTrue(VgsShowManager.cardInstances.containsKey("card-green"))
  }

  @Test
  fun giftCardRevealsByIdOrByAliasAndCopies() {
    val number = view<GiftCardNumberLabelView>("GiftCardNumberLabelView", """{"theme":"dark"}""")
    val pin = view<GiftCardPinLabelView>("GiftCardPinLabelView")
    call("giftCardInit")
    // A gift card can be revealed by cardUuid, sellerId and giftCardId, or by cardNumber, zip and
    // expDate; with only cardUuid the call rejects.
    val byId = call("giftCardRevealData", request("authHeader" to prod, "cardUuid" to "u-1", "sellerId" to "s-9", "giftCardId" to "gc-77"))
    assertEquals("resolved null", byId.toString())
    assertEquals("6006491727005003", number.textView.text.toString())
    assertEquals("8841", pin.textView.text.toString())
    call("giftCardCopyToClipboard")
    assertEquals("6006491727005003", clip())
    val alias = request("authHeader" to prod, "cardNumber" to "6006491727005003", "zip" to "10001", "expDate" to "12/31")
    assertEquals("resolved null", call("giftCardRevealData", alias).toString())
    val noId = call("giftCardRevealData", request("authHeader" to prod, "cardUuid" to "u-1"))
    assertEquals("VGS_SHOW_ERROR", noId.errorCode)
    assertEquals("giftCardId is required for new gift card API", noId.errorMessage)
  }

  @Test
  fun stagingTokenSelectsTheStagingVaultInSandbox() {
    // No initShow is called here, yet revealData still fills the label.
    val number = view<CardNumberLabelView>("CardNumberLabelView")
    val legacy = arrayOf("number" to "tok_num_1111", "cvv" to "tok_cvv_1111", "expirationDate" to "tok_exp_1111")
    // The same tokens resolve with the staging token and give Unknown card with the production
    // one, so the token's iss selects the vault.
    assertEquals("resolved null", call("revealData", request("authHeader" to staging, *legacy)).toString())
    assertEquals("4111 1111 1111 1111", number.textView.text.toString())
    assertEquals("rejected VGS_SHOW_ERROR: Unknown card", call("revealData", request("authHeader" to prod, *legacy)).toString())
    val gift = call("giftCardRevealData", request("authHeader" to staging, "cardNumber" to "6006490000001111", "zip" to "94105", "expDate" to "06/30"))
    assertEquals("resolved null", gift.toString())
  }

  @Test
  fun revealRejectsWithoutActivityAndOnHttpErrors() {
    // Without authHeader the reveal rejects as Missing Authorization.
    assertEquals("rejected VGS_SHOW_ERROR: Missing Authorization", call("revealData", request("number" to "tok_num_4242")).toString())
    val unknown = request("authHeader" to prod, "cardUuid" to "card-blue", "cardId" to "102")
    assertEquals("rejected VGS_SHOW_ERROR: Unknown card", call("revealData", unknown).toString())
    val gift = request("authHeader" to prod, "cardUuid" to "u-1", "giftCardId" to "gc-404")
    view<View>("GiftCardNumberLabelView")
    assertEquals("rejected VGS_SHOW_ERROR: Unknown gift card", call("giftCardRevealData", gift).toString())
    // Once the activity is destroyed, both reveals reject with Activity is null in place of the
    // unknown card errors seen above.
    activity.pause().stop().destroy()
    assertEquals("rejected VGS_SHOW_ERROR: Activity is null", call("revealData", unknown).toString())
    assertEquals("rejected VGS_SHOW_ERROR: Activity is null", call("giftCardRevealData", gift).toString())
  }
}
