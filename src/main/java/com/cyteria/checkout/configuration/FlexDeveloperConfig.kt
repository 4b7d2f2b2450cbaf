/*
 * Holds two developer flags, both false unless passed explicitly.
 */
package com.cyteria.checkout.configuration

data class FlexDeveloperConfig @JvmOverloads constructor(
    val logs: Boolean = false,
    val e2e: Boolean = false
)
