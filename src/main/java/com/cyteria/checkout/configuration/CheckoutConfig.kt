package com.cyteria.checkout.configuration

import com.cyteria.checkout.events.ModalEvent

/** Options and callbacks for one checkout; the interstitial shows by default. */
data class CheckoutConfig @JvmOverloads constructor(
    val interstitial: Boolean = true,
    val onClose: () -> Unit = {},
    val onError: (String) -> Unit = {},
    val onEvent: (ModalEvent) -> Unit = {},
    val onOpen: () -> Unit = {},
)
