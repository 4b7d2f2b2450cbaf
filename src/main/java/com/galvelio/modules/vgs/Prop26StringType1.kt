package com.galvelio.modules.vgs

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Non-nullable String KType; Prop26NullableStringType is the nullable variant.
 */
object Prop26StringType1 : () -> KType {
  override fun invoke(): KType = typeOf<kotlin.String>()
}
