/*
 * Robolectric tests of AuthConfig's MTP settings, which are read from a three-part dot-separated
 * token. token() base64url-encodes {"mtp":...} as the middle part, between a fixed first part and
 * "sig". A configured carrier or phone number must agree with the token's claims or its getter
 * throws; an empty claim lets the configured value stand. The full flow runs against a local
 * StubServer.
 */
package com.torrinix.sdk.mobileauth

import com.galvelio.modules.prove.CustomFinishStep
import com.galvelio.modules.prove.CustomStartStep
import com.torrinix.sdk.mobileauth.mtp.MTPCarriers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AuthConfigTest {
    private val base = StubServer.start()

    private fun token(mtp: String): String {
        // The URL-safe encoder without padding gives the usual token-segment form.
        val payload = Base64.getUrlEncoder().withoutPadding().encodeToString("""{"mtp":$mtp}""".toByteArray())
        return "eyJhbGciOiJub25lIn0.$payload.sig"
    }

    @Test
    fun carrierTokenClaimsDriveTheMtpFlow() {
        // "~~~" and "??" make base64url '-' and '_' in the payload
        val token = token("""{"mno":"TMO","phoneNumber":"+15550100","endp":"$base/auth/mtp?x=~~~??"}""")
        // Because the payload contains '-' and '_', reading it back needs the URL-safe alphabet.
        assertTrue(token.contains('-') && token.contains('_'))
        val config = AuthConfig.builder().enableMTP(token).setMNO("TMO").setMTPMobileNumber("+15550100").build()
        assertEquals(MTPCarriers.TMO, config.mtpCarrier)
        assertEquals("+15550100", config.mtpPhoneNumber)
        // The endpoint comes back exactly as in the claims, query included.
        assertEquals("$base/auth/mtp?x=~~~??", config.mtpEndPoint)

        // Runs the full flow against the stub server with connection validation turned off.
        val result = AuthenticatorBuilder.builder(RuntimeEnvironment.getApplication(), config)
            .withConnectionValidation(false)
            .withCustomStartStep(CustomStartStep(null, null))
            .withCustomFinishStep(CustomFinishStep(null, null))
            .build().authenticate()
        assertTrue(result.getJSONObject("body").getBoolean("verified"))
    }

    @Test
    fun configuredValuesMustMatchTheTokenClaims() {
        val claims = token("""{"mno":"VZW","phoneNumber":"+15550100"}""")
        val other = AuthConfig.builder().enableMTP(claims).setMNO("ATT").setMTPMobileNumber("+15550199").build()
        // The mismatch surfaces only when the getters are read, not at build().
        assertThrows(IllegalArgumentException::class.java) { other.mtpCarrier }
        assertThrows(IllegalArgumentException::class.java) { other.mtpPhoneNumber }
        // An empty mno claim and no phoneNumber claim leave the configured carrier and number in
        // force.
        val noClaims = AuthConfig.builder().enableMTP(token("""{"mno":""}""")).setMNO("ATT").setMTPMobileNumber("+1").build()
        assertEquals(MTPCarriers.ATT, noClaims.mtpCarrier)
        assertEquals("+1", noClaims.mtpPhoneNumber)
    }
}
