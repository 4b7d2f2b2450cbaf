/*
 * Gives the KType of non-nullable String whenever the object is invoked.
 */
package com.galvelio.modules.vgs

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object CardNumberLabelThemePropType : () -> KType {
  override fun invoke(): KType = typeOf<kotlin.String>()
}
