package com.galvelio.modules.vgs

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Non-nullable String KType, identical to MultiExpDateLabelCardUuidPropType's result under equality.
 */
object MultiExpDateLabelThemePropType : () -> KType {
  override fun invoke(): KType = typeOf<kotlin.String>()
}
