/*
 * Stand-in for Salto's JustinMobile BLE SDK: the error the lock reports.
 */
package com.saltosystems.justinmobile.sdk.exceptions

class JustinException(message: String) : Exception(message)
