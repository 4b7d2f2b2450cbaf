@file:JvmName("CheckoutOnboardingFlowsFlagValueKt")

package com.cyteria.checkout.checkout

import com.cyteria.checkout.FlexLogger

/**
 * Resolves a decoded `checkout-onboarding-flows` flag value into a `/flows/`
 * URL path segment. Returns `null` when the flag is off, the flow is missing,
 * or the backend sent a value we don't recognize.
 */
internal fun resolveCheckoutOnboardingFlow(flag: CheckoutOnboardingFlowsFlagValue?): String? {
    if (flag == null) return null
    if (!flag.enabled) return null
    val knownFlow = CheckoutOnboardingFlow.fromValue(flag.flow)
    // Only this case is logged: the flag is enabled but the flow is absent or unknown. A null or
    // disabled flag returns silently.
    if (knownFlow == null) {
        FlexLogger.w("FlexCheckoutSDK", "checkout-onboarding-flows enabled but flow is missing or unknown: ${flag.flow}")
        return null
    }
    return knownFlow.value
}
