/*
 * Stand-in for Salto's JustinMobile BLE SDK: the digital key handed to the lock and the lock's result.
 */
package com.saltosystems.justinmobile.sdk.model

class DigitalKey(val data: String)

class JustinResult(val unlockingMode: String)
