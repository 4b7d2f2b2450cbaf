/*
 * Tests how JSONRestClient turns error replies from the StubServer into exceptions. An error
 * body's message becomes the IOException message, and a 404 without one gives a generic message
 * with the code. The reply from /auth/ip comes out as a JSONException instead.
 */
package com.galvelio.modules.prove

import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class JSONRestClientTest {
    private val base = StubServer.start()
    private val client = JSONRestClient(5_000)

    private fun message(block: () -> Unit) = assertThrows(IOException::class.java) { block() }.message

    @Test
    fun errorBodiesBecomeIOExceptions() {
        assertEquals("missing fingerprint", message { client.putJson("$base/auth/sna", JSONObject(), null) })
        assertEquals("Request failed with code: 404", message { client.postJson("$base/none", JSONObject(), null) })
        assertThrows(JSONException::class.java) { client.postJson("$base/auth/ip", JSONObject(), null) }
    }
}
