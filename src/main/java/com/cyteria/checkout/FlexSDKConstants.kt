package com.cyteria.checkout

import com.cyteria.checkout.types.FlexEnvironment

internal object FlexSDKConstants {
    /**
     * x-api-key per environment for the analytics host. No keys are shipped in this source tree,
     * so every environment sends the header empty.
     */
    val analyticsApiKeys: Map<FlexEnvironment, String> = emptyMap()
}
