/*
 * Gives the KType of MultiExpDateLabelView from the show package on every invocation.
 */
package com.galvelio.modules.vgs

import com.galvelio.modules.vgs.show.MultiExpDateLabelView
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object MultiExpDateLabelViewType : () -> KType {
  override fun invoke(): KType = typeOf<MultiExpDateLabelView>()
}
