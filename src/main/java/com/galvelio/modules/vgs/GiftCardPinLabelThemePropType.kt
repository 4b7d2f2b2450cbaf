/*
 * Gives the KType of non-nullable String whenever it is invoked.
 */
package com.galvelio.modules.vgs

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object GiftCardPinLabelThemePropType : () -> KType {
  override fun invoke(): KType = typeOf<kotlin.String>()
}
