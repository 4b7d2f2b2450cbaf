package com.cyteria.checkout.components

import kotlinx.coroutines.flow.StateFlow

/**
 * Decides whether CheckoutView should suppress the initial WebView render while
 * the custom components feature flag is unresolved.
 */
class FlagGate(
    val customComponents: Boolean,
    val flagsLoaded: StateFlow<Boolean>,
) {
    /** Returns `true` when initial page load should be deferred until flags resolve. */
    fun shouldDeferInitialRender(): Boolean = customComponents && !flagsLoaded.value
}
