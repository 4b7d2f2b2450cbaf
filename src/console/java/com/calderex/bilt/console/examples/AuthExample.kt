package com.calderex.bilt.console.examples

import com.galvelio.modules.prove.CustomFinishStep
import com.galvelio.modules.prove.CustomStartStep
import com.torrinix.sdk.mobileauth.AuthConfig
import com.torrinix.sdk.mobileauth.AuthProcessException
import com.torrinix.sdk.mobileauth.AuthenticatorBuilder
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

/**
 * The mobile auth SDK's job: an Authenticator with the app's START/FINISH steps authenticates over the cellular
 * network (Robolectric's) against the stand-in back-end and carrier. Args: `wifi` runs in test mode (over WIFI).
 */
object AuthExample {
    fun run(args: List<String>) {
        val base = StubServer.start()
        val config = AuthConfig.builder().testMode("wifi" in args).build()
        val authenticator = AuthenticatorBuilder.builder(RuntimeEnvironment.getApplication(), config)
            .withCustomStartStep(CustomStartStep(mapOf("X-Example" to "auth"), "dev"))
            .withCustomFinishStep(CustomFinishStep(mapOf("X-Example" to "auth"), "dev"))
            .withConnectionValidationUrl("$base/auth/connectivity")
            .withIpDiscoveryUrl("$base/auth/ip")
            .withTimeout(20_000)
            .build()
        try {
            println("result: ${authenticator.authenticate()}")
        } catch (e: AuthProcessException) {
            println("failed: ${e.message} (step ${e.stepCode}, error ${e.errorCode})")
        }
    }
}
