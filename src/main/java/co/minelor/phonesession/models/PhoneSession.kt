/*
 * Serializable phone session payload holding provider sessions, with an optional user identity and
 * sandbox flag.
 */
package co.minelor.phonesession.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing optional keys decode to null, but provider_sessions has no default and must be present.
 */
@Serializable
data class PhoneSession(
    @SerialName("provider_sessions") val providerSessions: List<ProviderSession>,
    @SerialName("user_identity") val userIdentity: UserIdentity? = null,
    @SerialName("is_sandbox_workspace") val isSandboxWorkspace: Boolean? = null,
)
