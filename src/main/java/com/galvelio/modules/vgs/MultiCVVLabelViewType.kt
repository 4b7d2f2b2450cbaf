/*
 * Gives the KType of MultiCVVLabelView, built by typeOf on each invocation.
 */
package com.galvelio.modules.vgs

import com.galvelio.modules.vgs.show.MultiCVVLabelView
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object MultiCVVLabelViewType : () -> KType {
  override fun invoke(): KType = typeOf<MultiCVVLabelView>()
}
