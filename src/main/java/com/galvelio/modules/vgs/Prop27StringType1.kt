package com.galvelio.modules.vgs

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Non-nullable String KType; it equals Prop27StringType2's result under KType equality.
 */
object Prop27StringType1 : () -> KType {
  override fun invoke(): KType = typeOf<kotlin.String>()
}
