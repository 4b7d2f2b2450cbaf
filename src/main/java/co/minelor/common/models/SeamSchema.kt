/*
 * Holds credential models: the serializable classes map snake_case JSON keys to Kotlin properties
 * through SerialName, while InternalCredential is a plain data class.
 */
package co.minelor.common.models

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

object SeamSchema {
    /**
     * Only providerName and credentialId are required; every other field defaults to null. The
     * class is not annotated Serializable.
     */
    data class InternalCredential(
        val providerName: ProviderName,
        val cardNumber: String? = null,
        val displayName: String? = null,
        val credentialId: String,
        val accessMethod: AcsAccessMethod? = null,
        val code: String? = null,
        val expiry: LocalDateTime? = null,
        val externalCredentialId: String? = null,
    )

    /**
     * All four keys are required for decoding, and expiry_date stays a raw String rather than
     * being parsed.
     */
    @Serializable
    data class SaltoKSMobileKey(
        @SerialName("mobile_key") val mKey: String,
        @SerialName("expiry_date") val mobileKeyExpiryDate: String,
        @SerialName("saltoks_sdk_api_key") val saltoKSSdkApiKey: String,
        @SerialName("saltoks_sdk_installation_id") val saltoKSSdkInstallationId: String
    )

    /**
     * lastServerSyncDate has no default, so under default Json settings its key must be present,
     * though its value may be null.
     */
    @Serializable
    data class SeosEndpointInfo(
        @SerialName("seos_id") val seosId: String,
        val server: String,
        @SerialName("mobile_keys_api_version") val mobileKeysAPIVersion: String,
        @SerialName("app_version") val appVersion: String,
        @SerialName("last_server_sync_date") val lastServerSyncDate: String?,
        @SerialName("is_personalized") val isPersonalized: Boolean,
    )

    /**
     * installationId has no SerialName, so its JSON key is the property name exactly as written.
     */
    @Serializable
    data class SaltoSpaceRegistration(
        @SerialName("binary_data") val binaryData: String,
        val installationId: String,
    )

    @Serializable
    enum class AcsAccessMethod {
        /**
         * Each SerialName is the wire string for its constant, and a string matching none of them
         * fails decoding.
         */
        @SerialName("code")
        CODE,

        @SerialName("card")
        CARD,

        @SerialName("mobile_key")
        MOBILE_KEY
    }
}
