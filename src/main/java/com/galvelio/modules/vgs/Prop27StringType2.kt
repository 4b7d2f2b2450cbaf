package com.galvelio.modules.vgs

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Non-nullable String KType, identical to Prop27StringType1's result under equality.
 */
object Prop27StringType2 : () -> KType {
  override fun invoke(): KType = typeOf<kotlin.String>()
}
