/*
 * Gives the KType of GiftCardPinLabelView, imported from the giftcard package.
 */
package com.galvelio.modules.vgs

import com.galvelio.modules.vgs.giftcard.GiftCardPinLabelView
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object GiftCardPinLabelViewType : () -> KType {
  override fun invoke(): KType = typeOf<GiftCardPinLabelView>()
}
