/*
 * Robolectric smoke test that the application and MainActivity start together and that the React
 * host can call a native module method by its JavaScript name. Building and setting up
 * MainActivity must make it the host's current activity. The call must settle without rejecting
 * and emit no events.
 */
package com.calderex.bilt

import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStartsAndTheHostReachesModulesByTheirJsName() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val host = app.reactHost
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertSame(main, host.reactContext.currentActivity)

        val call = host.call("BiltActivityStarter", "completeProvisioningWithError", listOf(JsonPrimitive("x")))
        assertTrue(call.settled && !call.rejected)
        assertEquals(emptyList<Any>(), host.events)
    }
}
