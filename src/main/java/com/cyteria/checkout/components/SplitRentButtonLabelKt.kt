@file:JvmName("SplitRentButtonLabelKt")

package com.cyteria.checkout.components

internal const val DEFAULT_SPLIT_RENT_LABEL: String = "Split into 2 payments"

/**
 * Resolves a decoded flag value to a button label string.
 * Returns [DEFAULT_SPLIT_RENT_LABEL] when the flag is null, disabled, or
 * carries a missing or empty label.
 */
internal fun resolveSplitRentLabel(flag: SplitRentButtonFlagValue?): String {
    if (flag == null) return DEFAULT_SPLIT_RENT_LABEL
    if (!flag.enabled) return DEFAULT_SPLIT_RENT_LABEL
    val label = flag.label
    // Empty is checked again because the data class can be constructed directly with an empty
    // label, bypassing decode.
    if (label.isNullOrEmpty()) return DEFAULT_SPLIT_RENT_LABEL
    return label
}
