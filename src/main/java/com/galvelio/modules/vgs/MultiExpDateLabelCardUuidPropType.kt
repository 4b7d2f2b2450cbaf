package com.galvelio.modules.vgs

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Non-nullable String KType; it equals MultiExpDateLabelThemePropType's result under KType equality.
 */
object MultiExpDateLabelCardUuidPropType : () -> KType {
  override fun invoke(): KType = typeOf<kotlin.String>()
}
