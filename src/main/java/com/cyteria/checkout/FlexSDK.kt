package com.cyteria.checkout

import android.content.Context

import com.cyteria.checkout.configuration.CheckoutConfig
import com.cyteria.checkout.configuration.FlexConfig
import com.cyteria.checkout.token.FlexTokenProvider

/** The SDK's public surface, returned by [Flex.initialize]. */
interface FlexSDK {
    fun configure(config: FlexConfig)

    /** Sets a suspending token source; it replaces any earlier one. */
    fun loadToken(loader: suspend () -> String)

    /** Sets a callback token source; it replaces any earlier one. */
    fun loadToken(provider: FlexTokenProvider)

    fun checkout(config: CheckoutConfig)

    fun openCheckout(context: Context)

    fun closeCheckout()

    fun cleanup()

    fun logImpression(data: Map<String, Any>)
}
