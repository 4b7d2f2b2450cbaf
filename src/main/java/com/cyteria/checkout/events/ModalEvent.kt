/*
 * Pairs a modal event type with data, defaulting to autopayEnabled false.
 */
package com.cyteria.checkout.events

data class ModalEvent(
    val type: ModalEventType,
    val data: ModalEventData = ModalEventData()
)
