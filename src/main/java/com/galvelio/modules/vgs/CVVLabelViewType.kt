/*
 * Gives the KType of CVVLabelView, built by typeOf on every invocation.
 */
package com.galvelio.modules.vgs

import com.galvelio.modules.vgs.show.CVVLabelView
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object CVVLabelViewType : () -> KType {
  override fun invoke(): KType = typeOf<CVVLabelView>()
}
