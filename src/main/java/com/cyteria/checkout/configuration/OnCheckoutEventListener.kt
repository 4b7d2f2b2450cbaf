/*
 * Callback receiving a ModalEvent; as a fun interface, lambdas implement it.
 */
package com.cyteria.checkout.configuration

import com.cyteria.checkout.events.ModalEvent

fun interface OnCheckoutEventListener {
    fun onEvent(event: ModalEvent)
}
