/*
 * Serializable pair of user identity and workspace IDs, keyed by snake_case JSON names.
 */
package co.minelor.phonesession.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserIdentity(
  @SerialName("user_identity_id") val userIdentityId: String,
  @SerialName("workspace_id") val workspaceId: String
)
