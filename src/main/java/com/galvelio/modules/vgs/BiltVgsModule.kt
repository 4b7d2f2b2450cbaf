/*
 * Exposes an Expo module that reveals stored card and gift-card details through the VGS Show SDK
 * into native label views. Each reveal call does the same steps in order. It picks a vault from
 * the bearer token with isStaging, initializes the matching manager and re-subscribes that card's
 * labels. Then it sets headers, replaces the response listeners and posts the request, handing the
 * promise to a listener instead of resolving it directly. Show instances and label registrations
 * live in VgsShowManager and VgsGiftCardShowManager, shared by all calls, and the View definitions
 * below forward theme and card-identity props to them.
 */
package com.galvelio.modules.vgs

import android.util.Base64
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
import com.verygoodsecurity.vgsshow.core.network.client.VGSHttpMethod
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class BiltVgsModule : Module() {

  override fun definition() = ModuleDefinition {
    Name("BiltVgsModule")

    // MARK: - SHOW Functions

    Function("initShow") {
      // Without a current activity the call quietly does nothing, since there is no promise here
      // to reject.
      val activity = appContext.currentActivity ?: return@Function
      VgsShowManager.initialize(activity, SHOW_VAULT_ID, true)
    }

    AsyncFunction("revealData") { request: Map<String, Any?>, promise: Promise ->
      val activity = appContext.currentActivity
      if (activity == null) {
        promise.reject("VGS_SHOW_ERROR", "Activity is null", null)
        return@AsyncFunction
      }

      // Extract auth token first for env detection
      val authToken = request["authHeader"] as? String ?: ""
      // A missing or non-string authHeader becomes an empty string, which isStaging treats as not
      // staging.
      val staging = isStaging(authToken)

      // Re-initialize with correct environment
      val currentVaultId = if (staging) SHOW_STAGING_VAULT_ID else SHOW_VAULT_ID
      VgsShowManager.initialize(activity, currentVaultId, !staging)

      val show = VgsShowManager.show
      if (show == null) {
        promise.reject("VGS_SHOW_ERROR", "Show not initialized", null)
        return@AsyncFunction
      }

      val cardUuid = request["cardUuid"] as? String ?: ""
      // A non-empty cardUuid selects the per-card labels and endpoint; an empty or absent one
      // falls back to the legacy labels and endpoint.
      val isNewApi = cardUuid.isNotEmpty()

      if (isNewApi) {
        // Re-subscribe card field labels so they receive the reveal response
        val cardSet = VgsShowManager.cardInstances[cardUuid]
        cardSet?.cardNumberView?.let { show.subscribe(it) }
        cardSet?.expDateView?.let { show.subscribe(it) }
        cardSet?.cvvView?.let { show.subscribe(it) }
      } else {
        // Re-subscribe legacy fields for old API path
        VgsShowManager.legacyCardNumberView?.let { show.subscribe(it) }
        VgsShowManager.legacyExpDateView?.let { show.subscribe(it) }
        VgsShowManager.legacyCvvView?.let { show.subscribe(it) }
      }

      // Set auth header
      show.setCustomHeader("Authorization", authToken)

      val payload: Map<String, Any?>
      val path: String

      if (isNewApi) {
        // Keys absent from the request map to null here and are dropped by filterValues before
        // sending, so the server receives only the fields the caller supplied.
        payload = mapOf(
          "cardId" to request["cardId"],
          "cardNumber" to request["cardNumber"],
          "cardNetwork" to request["cardNetwork"],
          "accountId" to request["accountId"],
          "cvv" to request["cvv"],
          "expirationDate" to request["expirationDate"]
        )
        // For cardUuid "abc" this becomes /bilt-card/cards/abc/details/reveal.
        path = "/bilt-card/cards/$cardUuid/details/reveal"
      } else {
        payload = mapOf(
          "number" to request["number"],
          "cvv" to request["cvv"],
          "expirationDate" to request["expirationDate"]
        )
        path = "/payment/reveal-credit-card-details"
      }

      // Register response listener BEFORE sending request
      show.clearResponseListeners()
      // Clearing first means only this call's listener, holding this call's promise, receives the
      // response.
      show.addOnResponseListener(BiltVgsResponseListener(show, promise))

      // Send request; the response arrives via the listener, not as a return value
      show.requestAsync(
        path,
        VGSHttpMethod.POST,
        payload.filterValues { it != null } as Map<String, Any>
      )
    }

    // MARK: - Clipboard (Legacy API)

    Function("copyToClipboard") {
      // Copies through the legacy single-card path, with no card UUID involved.
      VgsShowManager.copyToClipboard()
    }

    // MARK: - Clipboard (New Per-Card API)

    Function("copyToClipboardForCard") { cardUuid: String ->
      VgsShowManager.copyToClipboardForCard(cardUuid)
    }

    // MARK: - Label Cleanup

    Function("cleanupCardLabels") { cardUuid: String ->
      VgsShowManager.cleanupCardLabels(cardUuid, VgsShowManager.show)
    }

    // MARK: - Reset

    Function("resetShow") {
      // Clears the shared show state that later revealData calls rebuild through initialize.
      VgsShowManager.resetShow()
    }

    // MARK: - Gift Card (ALIAS) API

    Function("giftCardInit") {
      // Like initShow, does nothing when there is no activity.
      val activity = appContext.currentActivity ?: return@Function
      VgsGiftCardShowManager.initialize(activity, GIFT_CARD_VAULT_ID)
    }

    AsyncFunction("giftCardRevealData") { request: Map<String, Any?>, promise: Promise ->
      val activity = appContext.currentActivity
      if (activity == null) {
        promise.reject("VGS_SHOW_ERROR", "Activity is null", null)
        return@AsyncFunction
      }

      val authToken = request["authHeader"] as? String ?: ""
      val staging = isStaging(authToken)

      val currentVaultId = if (staging) GIFT_CARD_STAGING_VAULT_ID else GIFT_CARD_VAULT_ID
      VgsGiftCardShowManager.initialize(activity, currentVaultId, staging)

      val show = VgsGiftCardShowManager.getShow()
      if (show == null) {
        promise.reject("VGS_SHOW_ERROR", "Gift Card Show not initialized", null)
        return@AsyncFunction
      }

      // Here an empty cardUuid does not change the payload; it only switches the path and skips
      // label subscription.
      val cardUuid = request["cardUuid"] as? String ?: ""

      // Reset response listeners
      show.clearResponseListeners()

      // Re-subscribe gift card labels
      if (cardUuid.isNotEmpty()) {
        // The number view is always subscribed, while the PIN view is optional and subscribed only
        // when present.
        val cardSet = VgsGiftCardShowManager.getCardSet(cardUuid)
        show.subscribe(cardSet.giftCardNumberView)
        cardSet.giftCardPinView?.let { show.subscribe(it) }
      }

      // Set auth header and seller header
      show.setCustomHeader("Authorization", authToken)
      // Any non-null sellerId is stringified through the template, so a number 42 is sent as "42".
      request["sellerId"]?.let { sellerId ->
        show.setCustomHeader("seller-id", "$sellerId")
      }

      val path: String
      if (cardUuid.isNotEmpty()) {
        // giftCardId is checked only on the per-card path and interpolated as-is, so 7 gives
        // /vault/gift-cards/7/reveal.
        val giftCardId = request["giftCardId"]
        if (giftCardId == null) {
          promise.reject("VGS_SHOW_ERROR", "giftCardId is required for new gift card API", null)
          return@AsyncFunction
        }
        path = "/vault/gift-cards/$giftCardId/reveal"
      } else {
        path = "/payment/reveal-alias-values"
      }

      // Both gift-card paths send this same shape: one alias entry named card-criteria wrapping
      // cardNumber, zip and expDate, which stay null when absent.
      val payload: Map<String, Any> = mapOf(
        "aliasValues" to listOf(
          mapOf(
            "fieldName" to "card-criteria",
            "value" to mapOf(
              "cardNumber" to request["cardNumber"],
              "zip" to request["zip"],
              "expDate" to request["expDate"]
            )
          )
        )
      )

      // Listeners were cleared above, so this is the only listener for the response and the one
      // that receives the promise.
      show.addOnResponseListener(ShowResponseListener(promise))
      show.requestAsync(path, VGSHttpMethod.POST, payload)
    }

    Function("giftCardCopyToClipboard") {
      VgsGiftCardShowManager.copyToClipboard()
    }

    // The legacy labels take only a theme prop.
    View(CardNumberLabelView::class) {
      Prop("theme") { view: CardNumberLabelView, theme: String ->
        VgsShowManager.updateCardNumberLabelTheme(view, theme)
      }
    }

    View(ExpDateLabelView::class) {
      Prop("theme") { view: ExpDateLabelView, theme: String ->
        VgsShowManager.updateExpDateLabelTheme(view, theme)
      }
    }

    View(CVVLabelView::class) {
      Prop("theme") { view: CVVLabelView, theme: String ->
        VgsShowManager.updateCVVLabelTheme(view, theme)
      }
    }

    // MARK: - New Per-Card Labels

    View(MultiCardNumberLabelView::class) {
      // Props are delivered one at a time, so configure receives a single named argument per prop
      // rather than cardUuid and last4 together.
      Prop("cardUuid_") { view: MultiCardNumberLabelView, cardUuid: String ->
        view.configure(cardUuid = cardUuid)
      }
      Prop("last4_") { view: MultiCardNumberLabelView, last4: String? ->
        view.configure(last4 = last4)
      }
      Prop("theme") { view: MultiCardNumberLabelView, theme: String ->
        VgsShowManager.updateCardNumberLabelTheme(view, theme)
      }
    }

    View(MultiExpDateLabelView::class) {
      // Expiry and CVV labels are keyed by card UUID alone and take no last4.
      Prop("cardUuid_") { view: MultiExpDateLabelView, cardUuid: String ->
        view.configure(cardUuid = cardUuid)
      }
      Prop("theme") { view: MultiExpDateLabelView, theme: String ->
        VgsShowManager.updateExpDateLabelTheme(view, theme)
      }
    }

    View(MultiCVVLabelView::class) {
      Prop("cardUuid_") { view: MultiCVVLabelView, cardUuid: String ->
        view.configure(cardUuid = cardUuid)
      }
      Prop("theme") { view: MultiCVVLabelView, theme: String ->
        VgsShowManager.updateCVVLabelTheme(view, theme)
      }
    }

    // MARK: - Gift Card Labels

    View(GiftCardNumberLabelView::class) {
      // Gift-card labels take only a theme; which card they show is decided by the subscriptions
      // made in giftCardRevealData.
      Prop("theme") { view: GiftCardNumberLabelView, theme: String ->
        VgsGiftCardShowManager.updateGiftCardNumberLabelTheme(view, theme)
      }
    }

    View(GiftCardPinLabelView::class) {
      Prop("theme") { view: GiftCardPinLabelView, theme: String ->
        VgsGiftCardShowManager.updateGiftCardPinLabelTheme(view, theme)
      }
    }
  }

  // MARK: - Helpers

  /**
   * Detects staging environment from auth token.
   * Decodes the base64 payload and checks for the staging identity host.
   */
  private fun isStaging(authHeader: String): Boolean {
    val bearerPrefix = "Bearer "
    // Anything that is not a bearer token, including the empty string, counts as not staging.
    if (!authHeader.startsWith(bearerPrefix)) return false

    return try {
      val tokenBody = authHeader.substring(bearerPrefix.length)
      // A token shaped as header.payload.signature is split on dots; only the second segment is
      // read, and fewer than two segments means not staging.
      val parts = tokenBody.split(".")
      if (parts.size < 2) return false

      val payload = parts[1]
      // URL_SAFE decoding accepts the "-" and "_" alphabet that these token segments use;
      // malformed input throws and the catch returns false.
      val decoded = Base64.decode(payload, Base64.URL_SAFE)
      val jsonString = String(decoded, Charsets.UTF_8)
      // This is a plain substring search over the decoded claims text; no JSON is parsed.
      jsonString.contains("staging.id.example")
    } catch (e: Exception) {
      false
    }
  }

  companion object {
    /**
     * Vault identifiers chosen per call: the staging ones when isStaging matches, the others
     * otherwise.
     */
    const val GIFT_CARD_STAGING_VAULT_ID = "YOUR_GIFT_CARD_STAGING_VAULT_ID"
    const val GIFT_CARD_VAULT_ID = "YOUR_GIFT_CARD_VAULT_ID"
    const val SHOW_STAGING_VAULT_ID = "YOUR_SHOW_STAGING_VAULT_ID"
    const val SHOW_VAULT_ID = "YOUR_SHOW_VAULT_ID"
  }
}
