/*
 * Gives the KType of ExpDateLabelView, computed by typeOf at each call.
 */
package com.galvelio.modules.vgs

import com.galvelio.modules.vgs.show.ExpDateLabelView
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object ExpDateLabelViewType : () -> KType {
  override fun invoke(): KType = typeOf<ExpDateLabelView>()
}
