package com.cyteria.checkout.state

import com.cyteria.checkout.configuration.CheckoutConfig
import com.cyteria.checkout.configuration.FlexConfig

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** State shared by the SDK's parts. */
internal class FlexState {
    /** The token source set by loadToken(). */
    var tokenLoader: (suspend () -> String)? = null

    val config = MutableStateFlow<FlexConfig?>(null)

    val checkoutConfig = MutableStateFlow<CheckoutConfig?>(null)

    private val _isCheckoutOpen = MutableStateFlow(false)
    val isCheckoutOpen: StateFlow<Boolean> = _isCheckoutOpen.asStateFlow()

    var checkoutOpen: Boolean
        get() = _isCheckoutOpen.value
        set(value) {
            _isCheckoutOpen.value = value
        }

    /** Set once the user has tapped through the interstitial. */
    var hasSeenInterstitial: Boolean = false
}
