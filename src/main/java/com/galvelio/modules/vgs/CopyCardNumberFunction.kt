package com.galvelio.modules.vgs

import com.galvelio.modules.vgs.giftcard.VgsGiftCardShowManager

/**
 * Arguments are ignored; the number is copied in RAW rather than formatted form.
 */
class CopyCardNumberFunction : (Array<Any?>) -> Any? {
  // Yields null when no card number view is shown.
  override fun invoke(args: Array<Any?>): Any? {
    return VgsGiftCardShowManager.copyToClipboard()
  }
}
