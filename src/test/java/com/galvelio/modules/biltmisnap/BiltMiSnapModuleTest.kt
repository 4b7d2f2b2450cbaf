/*
 * Tests check capture in the MiSnap module. After setupLicense, captureCheck from JavaScript
 * starts MiSnapWorkflowActivity for request 107 from MainActivity and resolves with a status map
 * once that screen's result comes back. The capture helper plays the system's part: it builds the
 * screen from the started intent and hands the screen's result code and intent to MainActivity.
 * The CAMERA_SETTING system property sets the camera state and is cleared after each test. A last
 * test checks that SuccessView plays its sound.
 */
package com.galvelio.modules.biltmisnap

import android.app.Activity
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.View
import com.calderex.bilt.MainActivity
import com.calderex.bilt.MainApplication
import com.facebook.react.ReactHost
import com.lanlazo.misnap.workflow.MiSnapWorkflowActivity
import com.lanlazo.misnap.workflow.view.SuccessView
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class BiltMiSnapModuleTest {
    /**
     * A getter, so each use reads the host of the current test's application.
     */
    private val host: ReactHost get() = (RuntimeEnvironment.getApplication() as MainApplication).reactHost

    @After
    fun resetCamera() {
        System.clearProperty(MiSnapWorkflowActivity.CAMERA_SETTING)
    }

    /**
     * Sets the key and asks for a capture over MainActivity; opens the screen started for request 107, lets [onScreen]
     * act on it and hands its result back to MainActivity, as Android would.
     */
    private fun capture(onScreen: (MiSnapWorkflowActivity) -> Unit): ReactHost.Call {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        host.call("MiSnap", "setupLicense", listOf(JsonPrimitive("any-key")))
        val call = host.call("MiSnap", "captureCheck", listOf(JsonPrimitive("front")))
        // The activity is started on the main looper, so the looper must run before the started
        // intent can be read.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(107, started.requestCode)
        val screen = Robolectric.buildActivity(MiSnapWorkflowActivity::class.java, started.intent).setup().get()
        // A screen that already finished during setup, as with no camera, is left alone, and only
        // its result is passed on.
        if (!screen.isFinishing) onScreen(screen)
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        // Pumped again so the call's result is delivered before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle()
        return call
    }

    @Test
    fun captureEndsInTheLicenceRefusal() {
        // Clicking button1 ends with invalid_license, and no capture result is recorded.
        val call = capture { it.findViewById<View>(android.R.id.button1).performClick() }
        assertEquals(mapOf("status" to "invalid_license"), call.value)
        assertEquals(emptyList<Any>(), MiSnapWorkflowActivity.Result.results)
    }

    @Test
    fun leavingTheScreenCancels() {
        val call = capture { it.setResult(Activity.RESULT_CANCELED); it.finish() }
        assertEquals(mapOf("status" to "canceled"), call.value)
    }

    @Test
    fun noCameraIsInvalidCamera() {
        System.setProperty(MiSnapWorkflowActivity.CAMERA_SETTING, "none")
        // The empty block leaves the outcome to the screen itself.
        assertEquals(mapOf("status" to "invalid_camera"), capture {}.value)
    }

    @Test
    fun withoutLicenceOrActivityItAnswersAtOnce() {
        // The first call comes before any key is set. After that, with a key but no MainActivity
        // built in this test, the call answers at once with No activity available.
        val noKey = host.call("MiSnap", "captureCheck", listOf(JsonPrimitive("back")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("error", (noKey.value as Map<*, *>)["status"])
        assertEquals("MiSnap license not set. Call setupLicense(key) first.", (noKey.value as Map<*, *>)["description"])

        host.call("MiSnap", "setupLicense", listOf(JsonPrimitive("any-key")))
        val noActivity = host.call("MiSnap", "captureCheck", listOf(JsonPrimitive("back")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(mapOf("status" to "error", "description" to "No activity available"), noActivity.value)
    }

    @Test
    fun successViewPlaysItsSound() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val view = SuccessView(main)
        // ShadowMediaPlayer needs media info for the sound's data source before a player can play
        // it: here 100 ms long with no preparation delay. The create listener captures the player
        // that SuccessView makes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse(view.soundUri)), ShadowMediaPlayer.MediaInfo(100, 0))
        var player: MediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        view.start()
        assertTrue(player!!.isPlaying)
    }
}
