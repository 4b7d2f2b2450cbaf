/*
 * Holds the process-wide VGSShow instance plus the latest gift card number and PIN labels, which
 * the label views store when they are built. getShow returns null until initialize runs,
 * getCardSet pairs the stored labels, and reset clears all three.
 */
package com.galvelio.modules.vgs.giftcard

import android.app.Activity
import com.verygoodsecurity.vgsshow.VGSShow
import com.verygoodsecurity.vgsshow.core.VGSEnvironment
import com.verygoodsecurity.vgsshow.widget.VGSTextView

object VgsGiftCardShowManager {
  private var show: VGSShow? = null
  var cardNumberView: VGSTextView? = null
  var cardPinView: VGSTextView? = null

  fun getShow(): VGSShow? = show

  fun initialize(activity: Activity, vaultId: String, isStaging: Boolean = false) {
    // Passing isStaging true selects the sandbox environment, otherwise live; a second call
    // replaces the earlier instance.
    show = VGSShow.Builder(activity, vaultId)
      .setEnvironment(
        if (isStaging) VGSEnvironment.Sandbox()
        else VGSEnvironment.Live()
      )
      .build()
  }

  /**
   * The labels on screen are the ones of the card being revealed (only one of each is tracked).
   */
  fun getCardSet(cardUuid: String) = GiftCardViewSet(
    checkNotNull(cardNumberView) { "No gift card number label for card $cardUuid" },
    cardPinView
  )

  /**
   * Returns null without copying when no number label is stored.
   */
  fun copyToClipboard() = cardNumberView?.copyToClipboard(VGSTextView.CopyTextFormat.RAW)

  fun updateGiftCardNumberLabelTheme(view: GiftCardNumberLabelView, theme: String) = view.setTheme(theme)
  fun updateGiftCardPinLabelTheme(view: GiftCardPinLabelView, theme: String) = view.setTheme(theme)

  fun reset() {
    show = null
    cardNumberView = null
    cardPinView = null
  }
}

data class GiftCardViewSet(val giftCardNumberView: VGSTextView, val giftCardPinView: VGSTextView?)
