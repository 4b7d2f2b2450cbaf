package com.galvelio.modules.vgs

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Non-nullable String KType; it equals MultiCVVLabelCardUuidPropType's result, though a separate object.
 */
object MultiCVVLabelThemePropType : () -> KType {
  override fun invoke(): KType = typeOf<kotlin.String>()
}
