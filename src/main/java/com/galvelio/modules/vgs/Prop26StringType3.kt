package com.galvelio.modules.vgs

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Non-nullable String; differs from Prop26NullableStringType only in nullability.
 */
object Prop26StringType3 : () -> KType {
  override fun invoke(): KType = typeOf<kotlin.String>()
}
