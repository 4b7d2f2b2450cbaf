/*
 * Gives the KType of CardNumberLabelView, and the object itself acts as a no-argument function.
 */
package com.galvelio.modules.vgs

import com.galvelio.modules.vgs.show.CardNumberLabelView
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object CardNumberLabelViewType : () -> KType {
  override fun invoke(): KType = typeOf<CardNumberLabelView>()
}
