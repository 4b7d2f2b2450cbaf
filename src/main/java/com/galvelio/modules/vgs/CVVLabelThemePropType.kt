/*
 * Gives the KType of non-nullable String each time it is invoked.
 */
package com.galvelio.modules.vgs

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object CVVLabelThemePropType : () -> KType {
  override fun invoke(): KType = typeOf<kotlin.String>()
}
