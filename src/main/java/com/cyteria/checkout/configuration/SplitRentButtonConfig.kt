/*
 * Button appearance options, all nullable and null by default, so callers set only chosen fields;
 * @JvmOverloads gives Java the matching shorter constructors.
 */
package com.cyteria.checkout.configuration

import com.cyteria.checkout.types.ButtonStyles
import com.cyteria.checkout.types.SplitRentButtonColor
import com.cyteria.checkout.types.SplitRentButtonRadius
import com.cyteria.checkout.types.SplitRentButtonVariant

data class SplitRentButtonConfig @JvmOverloads constructor(
    val styles: ButtonStyles? = null,
    val variant: SplitRentButtonVariant? = null,
    val radius: SplitRentButtonRadius? = null,
    val color: SplitRentButtonColor? = null
)
