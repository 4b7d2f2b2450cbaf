/*
 * Each constant carries a value and a path string; the companion looks up a constant by either,
 * returning null for unknown strings.
 */
package com.cyteria.checkout.events

enum class ModalEventType(val value: String, val path: String) {
    ONBOARDING_COMPLETED("MODAL_ONBOARDING_COMPLETED", "onboarding-completed"),
    PAYMENT_COMPLETED("MODAL_PAYMENT_COMPLETED", "payment-completed");

    companion object {
        fun fromValue(value: String): ModalEventType? = entries.find { it.value == value }
        fun fromPath(path: String): ModalEventType? = entries.find { it.path == path }
    }
}
