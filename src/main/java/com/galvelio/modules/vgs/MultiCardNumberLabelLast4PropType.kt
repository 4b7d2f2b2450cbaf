/*
 * Gives the KType of nullable String, so isMarkedNullable is true on the result.
 */
package com.galvelio.modules.vgs

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object MultiCardNumberLabelLast4PropType : () -> KType {
  override fun invoke(): KType = typeOf<kotlin.String?>()
}
