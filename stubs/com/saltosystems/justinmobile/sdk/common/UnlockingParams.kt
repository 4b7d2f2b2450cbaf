/*
 * Stand-in for Salto's JustinMobile BLE SDK: the unlocking parameters and the key request the lock sends.
 */
package com.saltosystems.justinmobile.sdk.common

enum class UnlockingMode { STANDARD_MODE }

enum class TechnologyVersion { V1 }

class DigitalKeyRetrieveParams(val installationId: String?)

class UnlockingParams private constructor(val unlockingMode: UnlockingMode, val technologyVersion: TechnologyVersion) {
    class Builder {
        private var unlockingMode = UnlockingMode.STANDARD_MODE
        private var technologyVersion = TechnologyVersion.V1

        fun unlockingMode(mode: UnlockingMode) = apply { unlockingMode = mode }

        fun technologyVersion(version: TechnologyVersion) = apply { technologyVersion = version }

        fun build() = UnlockingParams(unlockingMode, technologyVersion)
    }
}
