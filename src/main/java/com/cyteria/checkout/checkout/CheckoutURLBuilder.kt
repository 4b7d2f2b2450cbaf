package com.cyteria.checkout.checkout

import com.cyteria.checkout.analytics.DeviceIdProvider
import com.cyteria.checkout.types.FlexEnvironment

object CheckoutURLBuilder {
    private const val BASE_DOMAIN = "velrivia.com"
    private const val SUB_DOMAIN = "app"

    internal fun baseURL(environment: FlexEnvironment): String {
        if (environment == FlexEnvironment.LOCAL) {
            // 10.0.2.2 resolves to the host machine's localhost from the Android emulator.
            return "http://10.0.2.2:8081"
        }
        val suffix = if (environment == FlexEnvironment.PROD) "" else ".${environment.value}"
        return "https://$SUB_DOMAIN$suffix.$BASE_DOMAIN"
    }

    /**
     * Builds the full checkout URL for the given environment.
     *
     * @param environment The Flex environment to target.
     * @param e2e When true and [environment] is not [FlexEnvironment.PROD], appends
     *   `&e2e=1` and substitutes a deterministic device id for both query params.
     *   No-op on PROD.
     * @param flow Optional onboarding flow id. When set, the path is
     *   `/flows/{flow}`; otherwise the base checkout URL.
     */
    fun buildURL(
        environment: FlexEnvironment = FlexEnvironment.INT,
        e2e: Boolean = false,
        flow: String? = null,
    ): String {
        // E2E mode is ignored on PROD, so the fixed test device id never appears in PROD URLs.
        val shouldUseE2ERequirements = e2e && environment != FlexEnvironment.PROD
        val deviceId = if (shouldUseE2ERequirements) {
            "e2e_test_device_1"
        } else {
            DeviceIdProvider.resolve()
        }

        val sb = StringBuilder(baseURL(environment))
        // `flow` is appended without encoding, so it must already be a valid path segment. An
        // empty string is treated like null.
        if (!flow.isNullOrEmpty()) {
            sb.append("/flows/").append(flow)
        }
        sb.append("?e=1&utm_medium=partner_embed")
        sb.append("&amp_device_id=$deviceId")
        sb.append("&device_id=$deviceId")
        if (shouldUseE2ERequirements) {
            sb.append("&e2e=1")
        }
        return sb.toString()
    }
}
