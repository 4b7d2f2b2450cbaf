package com.cyteria.checkout

import android.content.Context

import com.cyteria.checkout.configuration.FlexConfig

/**
 * Entry point of the checkout SDK. Holds the one [FlexSDKImpl] that the views and the
 * checkout sheet reach through [impl].
 */
object Flex {
    internal val impl = FlexSDKImpl()

    /**
     * Configures the SDK and starts the WebView warmup. A blank clientId is refused.
     */
    @JvmStatic
    @Throws(FlexError.MissingClientId::class)
    fun initialize(context: Context, config: FlexConfig): FlexSDK {
        if (config.clientId.isBlank()) throw FlexError.MissingClientId()
        impl.configure(config)
        impl.autoWarmup(context)
        return impl
    }
}
