package com.galvelio.modules.vgs

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Non-nullable String KType; it equals Prop28StringType1's result, though a separate object.
 */
object Prop28StringType2 : () -> KType {
  override fun invoke(): KType = typeOf<kotlin.String>()
}
