/*
 * Payload for modal events; autopayEnabled stays false unless explicitly set.
 */
package com.cyteria.checkout.events

data class ModalEventData(
    val autopayEnabled: Boolean = false
)
