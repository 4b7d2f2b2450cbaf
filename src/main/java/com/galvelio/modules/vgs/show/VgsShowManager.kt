package com.galvelio.modules.vgs.show

import android.app.Activity
import com.verygoodsecurity.vgsshow.VGSShow
import com.verygoodsecurity.vgsshow.core.VGSEnvironment
import com.verygoodsecurity.vgsshow.widget.VGSTextView
import java.util.concurrent.ConcurrentHashMap

/**
 * Singleton manager for VGS Show SDK integration.
 *
 * Holds the single VGSShow instance used to display sensitive data (card numbers, CVV, expiration dates) in native
 * Android UI components, and keeps one CardViewSet per card UUID with the three VGSTextViews of that card.
 */
object VgsShowManager {
  val cardInstances = ConcurrentHashMap<String, CardViewSet>()
  var show: VGSShow? = null
    private set

  // Legacy fields for backward compatibility
  var legacyExpDateView: VGSTextView? = null
  var legacyCvvView: VGSTextView? = null
  var legacyCardNumberView: VGSTextView? = null

  /**
   * Initialize the VGS Show SDK.
   */
  fun initialize(activity: Activity, vaultId: String, isProduction: Boolean) {
    val environment = if (isProduction) VGSEnvironment.Live() else VGSEnvironment.Sandbox()

    // This replaces any earlier instance. Views subscribed to the old one are not moved to the new
    // one.
    show = VGSShow.Builder(activity, vaultId)
      .setEnvironment(environment)
      .build()
  }

  /**
   * Get or create a CardViewSet for a specific card UUID.
   * Returns the existing CardViewSet if one exists, or creates a new one.
   */
  fun getOrCreateCardViewSet(cardUuid: String): CardViewSet {
    // On a ConcurrentMap, getOrPut goes through putIfAbsent, so concurrent callers for one UUID
    // end up with the same set.
    return cardInstances.getOrPut(cardUuid) {
      CardViewSet()
    }
  }

  /**
   * Register a native text view for a specific card UUID, type, and subscribe to VGS Show
   */
  fun registerCardView(cardUuid: String, viewType: String, view: VGSTextView) {
    val cardViewSet = getOrCreateCardViewSet(cardUuid)

    // An unrecognised viewType is not stored, but the view is still subscribed below.
    when (viewType) {
      "expDate" -> cardViewSet.expDateView = view
      "cvv" -> cardViewSet.cvvView = view
      "cardNumber" -> cardViewSet.cardNumberView = view
    }

    // If initialize has not run yet, the view is still stored but never subscribed, and a later
    // initialize does not go back and subscribe it.
    show?.subscribe(view)
  }

  /**
   * Register a native text view and subscribe to VGS Show (legacy approach for backward compatibility)
   */
  fun registerLegacyView(viewType: String, view: VGSTextView) {
    when (viewType) {
      "expDate" -> legacyExpDateView = view
      "cvv" -> legacyCvvView = view
      "cardNumber" -> legacyCardNumberView = view
    }

    show?.subscribe(view)
  }

  fun copyToClipboard() {
    legacyCardNumberView?.copyToClipboard(VGSTextView.CopyTextFormat.RAW)
  }

  fun copyToClipboardForCard(cardUuid: String) {
    cardInstances[cardUuid]?.cardNumberView?.copyToClipboard(VGSTextView.CopyTextFormat.RAW)
  }

  /**
   * Drops one card's labels and unsubscribes them from the given instance.
   */
  fun cleanupCardLabels(cardUuid: String, show: VGSShow?) {
    val cardViewSet = cardInstances.remove(cardUuid) ?: return
    listOfNotNull(cardViewSet.cardNumberView, cardViewSet.expDateView, cardViewSet.cvvView)
      .forEach { show?.unsubscribe(it) }
  }

  fun updateCardNumberLabelTheme(view: CardNumberLabelView, theme: String) = view.setTheme(theme)
  fun updateCardNumberLabelTheme(view: MultiCardNumberLabelView, theme: String) = view.setTheme(theme)
  fun updateExpDateLabelTheme(view: ExpDateLabelView, theme: String) = view.setTheme(theme)
  fun updateExpDateLabelTheme(view: MultiExpDateLabelView, theme: String) = view.setTheme(theme)
  fun updateCVVLabelTheme(view: CVVLabelView, theme: String) = view.setTheme(theme)
  fun updateCVVLabelTheme(view: MultiCVVLabelView, theme: String) = view.setTheme(theme)

  /**
   * Reset the manager state
   */
  fun resetShow() {
    // Until initialize is called again, registrations store views without subscribing them.
    show = null
    cardInstances.clear()
    legacyExpDateView = null
    legacyCvvView = null
    legacyCardNumberView = null
  }
}
