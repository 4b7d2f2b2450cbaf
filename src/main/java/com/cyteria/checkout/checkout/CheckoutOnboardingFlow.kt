package com.cyteria.checkout.checkout

/**
 * Known onboarding flows sent by the backend via the `checkout-onboarding-flows`
 * feature flag. `value` is the wire string, used verbatim in the
 * `/flows/{value}` URL path (e.g. `split-rent-embed`).
 */
internal enum class CheckoutOnboardingFlow(val value: String) {
    SPLIT_RENT_EMBED("split-rent-embed");

    companion object {
        /**
         * Exact, case-sensitive match on the wire string; a null or unrecognized value returns
         * null.
         */
        fun fromValue(value: String?): CheckoutOnboardingFlow? =
            entries.firstOrNull { it.value == value }
    }
}
