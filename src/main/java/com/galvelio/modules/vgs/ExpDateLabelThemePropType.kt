/*
 * Gives the KType of non-nullable String on each invocation.
 */
package com.galvelio.modules.vgs

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object ExpDateLabelThemePropType : () -> KType {
  override fun invoke(): KType = typeOf<kotlin.String>()
}
