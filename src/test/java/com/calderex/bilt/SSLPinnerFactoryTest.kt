/*
 * Checks, under Robolectric, that the OkHttp client from React Native's OkHttpClientProvider,
 * fetched once MainApplication is up, pins stage.api.example. A self-signed chain for that host
 * fails the pin check, while the same chain for any other host passes.
 */
package com.calderex.bilt

import com.facebook.react.modules.network.OkHttpClientProvider
import okhttp3.tls.HeldCertificate
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import javax.net.ssl.SSLPeerUnverifiedException

@RunWith(RobolectricTestRunner::class)
class SSLPinnerFactoryTest {
    @Test
    fun clientFromProviderPinsStageHostOnly() {
        RuntimeEnvironment.getApplication() as MainApplication
        val pinner = OkHttpClientProvider.getOkHttpClient().certificatePinner
        val chain = listOf(HeldCertificate.Builder().commonName("stage.api.example").build().certificate)
        assertThrows(SSLPeerUnverifiedException::class.java) { pinner.check("stage.api.example", chain) }
        // No pin is set for other.example, so check returns without throwing.
        pinner.check("other.example", chain)
    }
}
