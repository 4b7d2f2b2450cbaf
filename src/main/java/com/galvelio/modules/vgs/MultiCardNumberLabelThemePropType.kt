package com.galvelio.modules.vgs

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Non-nullable String; differs from MultiCardNumberLabelLast4PropType only in nullability.
 */
object MultiCardNumberLabelThemePropType : () -> KType {
  override fun invoke(): KType = typeOf<kotlin.String>()
}
