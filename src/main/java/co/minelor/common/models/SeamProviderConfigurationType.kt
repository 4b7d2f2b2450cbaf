/*
 * Fixed set of provider configuration types; declaration order sets each constant's ordinal.
 */
package co.minelor.common.models

enum class SeamProviderConfigurationType {
    LATCH,
    SEOS,
    SALTO_KS,
    SALTO_SPACE,
    LEGIC,
    DUMMY,
    HID
}
