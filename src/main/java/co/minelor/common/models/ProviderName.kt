/*
 * Enumerates credential providers and their wire names: each @SerialName sets the string kotlinx
 * serialization writes and reads for a constant, and serialName returns that same string for use
 * outside a serializer.
 */
package co.minelor.common.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class ProviderName {

  @SerialName("hid_origo_credential_service")
  HID,

  @SerialName("salto_ks")
  SALTO_KS,

  @SerialName("brivo")
  BRIVO,

  @SerialName("assa_abloy_credential_service")
  ASSA_ABLOY,

  @SerialName("visionline_system")
  VISIONLINE,

  @SerialName("latch")
  LATCH,

  @SerialName("assa_abloy_vostio")
  VOSTIO,

  @SerialName("assa_abloy_vostio_credential_service")
  VOSTIO_CREDENTIAL_SERVICE,

  @SerialName("salto_space")
  SALTO_SPACE,

  @SerialName("legic_connect")
  LEGIC,

  @SerialName("dummy")
  DUMMY
  ;

  public val serialName: String
    get() = when (this) {
      HID -> "hid_origo_credential_service"
      SALTO_KS -> "salto_ks"
      BRIVO -> "brivo"
      ASSA_ABLOY -> "assa_abloy_credential_service"
      VISIONLINE -> "visionline_system"
      LATCH -> "latch"
      VOSTIO -> "assa_abloy_vostio"
      VOSTIO_CREDENTIAL_SERVICE -> "assa_abloy_vostio_credential_service"
      SALTO_SPACE -> "salto_space"
      LEGIC -> "legic_connect"
      DUMMY -> "dummy"
    }
}
