package com.cyteria.checkout.analytics

import java.util.UUID

/** The anonymous device id sent with flags, analytics and the checkout URL: one per process. */
internal object DeviceIdProvider {
    private val deviceId: String by lazy { UUID.randomUUID().toString() }

    fun resolve(): String = deviceId
}
