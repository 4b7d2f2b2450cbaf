package com.galvelio.modules.vgs

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Non-nullable String KType; MultiCardNumberLabelLast4PropType is the nullable variant.
 */
object MultiCardNumberLabelCardUuidPropType : () -> KType {
  override fun invoke(): KType = typeOf<kotlin.String>()
}
