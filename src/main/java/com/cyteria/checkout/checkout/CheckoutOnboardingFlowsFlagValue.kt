package com.cyteria.checkout.checkout

import org.json.JSONObject

/**
 * JSON-stringifiable `checkout-onboarding-flows` flag value. An empty or
 * missing `flow` decodes to `null`.
 */
data class CheckoutOnboardingFlowsFlagValue(
    val enabled: Boolean,
    val flow: String?,
) {
    companion object {
        /**
         * optString returns an empty string for a missing key, so missing and empty `flow` both
         * become null.
         */
        fun decode(obj: JSONObject): CheckoutOnboardingFlowsFlagValue =
            CheckoutOnboardingFlowsFlagValue(
                enabled = obj.optBoolean("enabled", false),
                flow = obj.optString("flow").takeUnless { it.isEmpty() },
            )
    }
}
