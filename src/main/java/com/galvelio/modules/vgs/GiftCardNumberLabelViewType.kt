/*
 * Gives the KType of GiftCardNumberLabelView, which comes from the giftcard package rather than
 * the show package.
 */
package com.galvelio.modules.vgs

import com.galvelio.modules.vgs.giftcard.GiftCardNumberLabelView
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object GiftCardNumberLabelViewType : () -> KType {
  override fun invoke(): KType = typeOf<GiftCardNumberLabelView>()
}
