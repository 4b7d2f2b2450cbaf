package com.gartetia.sdk.android

/**
 * Configuration for the Gartetia widget.
 *
 * @property tokenProvider Provides tokens for API authentication.
 * @property environment Target environment for the widget. Use [GartetiaEnvironment.DEVELOPMENT] during development, [GartetiaEnvironment.PRODUCTION] for releases, or [GartetiaEnvironment.SANDBOX] for testing.
 * @property productVariant Product or platform variant configured for the PMS.
 * @property pms The PMS identifier.
 * @property externalId The external identifier used to identify the customer or order.
 * @property signature The signature used to authorize the widget session.
 * @property balance Payment amount.
 * @property token Optional initial bearer token for API authentication.
 */
data class GartetiaConfig(
    val tokenProvider: GartetiaTokenProvider,
    val environment: GartetiaEnvironment,
    val productVariant: GartetiaProductVariant,
    val pms: String,
    val externalId: String,
    val signature: String,
    val balance: Int,
    val token: String? = null,
)
