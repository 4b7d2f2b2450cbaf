/*
 * Phone operating system, serialized as the lowercase strings "android" and "ios".
 */
package co.minelor.phoneregistration.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PhoneOS {
    @SerialName("android")
    ANDROID,
    @SerialName("ios")
    IOS
}
