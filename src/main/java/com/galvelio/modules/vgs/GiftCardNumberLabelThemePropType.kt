/*
 * Gives the KType of non-nullable String each time it is called.
 */
package com.galvelio.modules.vgs

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object GiftCardNumberLabelThemePropType : () -> KType {
  override fun invoke(): KType = typeOf<kotlin.String>()
}
