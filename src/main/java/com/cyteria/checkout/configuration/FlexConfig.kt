/*
 * Immutable settings; @JvmOverloads lets Java callers omit trailing defaulted parameters, so only
 * clientId is required.
 */
package com.cyteria.checkout.configuration

import com.cyteria.checkout.types.FlexEnvironment

data class FlexConfig @JvmOverloads constructor(
    val clientId: String,
    val environment: FlexEnvironment = FlexEnvironment.INT,
    val customComponents: Boolean = false,
    val developer: FlexDeveloperConfig? = null
)
