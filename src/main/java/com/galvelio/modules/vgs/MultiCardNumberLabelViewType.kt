/*
 * Gives the KType of MultiCardNumberLabelView from the show package on every invocation.
 */
package com.galvelio.modules.vgs

import com.galvelio.modules.vgs.show.MultiCardNumberLabelView
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object MultiCardNumberLabelViewType : () -> KType {
  override fun invoke(): KType = typeOf<MultiCardNumberLabelView>()
}
