/*
 * Decodes the split-rent button flag from JSON: a missing enabled reads as false, and a missing or
 * empty label becomes null.
 */
package com.cyteria.checkout.components

import org.json.JSONObject

/** JSON-stringifiable `split-rent-button-label` flag value. */
data class SplitRentButtonFlagValue(
    val enabled: Boolean,
    val label: String?,
) {
    companion object {
        fun decode(obj: JSONObject): SplitRentButtonFlagValue =
            SplitRentButtonFlagValue(
                enabled = obj.optBoolean("enabled", false),
                label = obj.optString("label").takeUnless { it.isEmpty() },
            )
    }
}
