/*
 * Robolectric tests of the card-scan React Native bridge. The module side covers init, the
 * capability checks, and scanCard, which starts the scan activity for result with request code
 * 23169. The view-manager side covers props, commands and events. host.call returns a promise-like
 * call whose toString reads "resolved ..." or "rejected code: message" and which exposes settled
 * and value; host.onActivityResult feeds activity results back to the module. Card fields reach JS
 * as maps in which numbers are Double.
 */
package com.torrator.dyscan.reactnative

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import com.calderex.bilt.MainActivity
import com.calderex.bilt.MainApplication
import com.facebook.react.ReactHost
import com.facebook.react.uimanager.ThemedReactContext
import com.torrator.android.dyscan.CreditCard
import com.torrator.android.dyscan.DeclineReasons
import com.torrator.android.dyscan.DyScanActivity
import com.torrator.android.dyscan.DyScanProgressUpdate
import com.torrator.android.dyscan.DyScanView
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RNDyScanTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val host = (app as MainApplication).reactHost
    /**
     * A set-up MainActivity gives the module a current activity to start the scan from.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun json(s: String): JsonElement = Json.parseToJsonElement(s)
    private fun props(s: String) = json(s).jsonObject

    private fun scanIntent(options: String): Intent {
        host.call("RNDyScanModule", "scanCard", listOf(json(options)))
        // Checks the request code and returns the intent so its extras can be inspected.
        return shadowOf(activity).nextStartedActivityForResult.also { assertEquals(23169, it.requestCode) }.intent
    }

    @Test
    fun initAndChecks() {
        // init resolves with null, and both version flags report false.
        assertEquals("resolved null", host.call("RNDyScan", "init", listOf(json("""{"apiKey":"any key"}"""))).toString())
        assertEquals(false, host.call("RNDyScan", "isEuVersion").value)
        assertEquals(false, host.call("RNDyScan", "isFraudVersion").value)
        // isDeviceSupported follows the camera system feature: false until the shadow package
        // manager reports a camera.
        assertEquals(false, host.call("RNDyScan", "isDeviceSupported").value)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        assertEquals(true, host.call("RNDyScan", "isDeviceSupported").value)
    }

    @Test
    fun scanCardEndsInTheEngineRefusalAsUserCancelled() {
        host.call("RNDyScan", "init", listOf(json("""{"apiKey":"any key"}""")))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // With camera permission granted, scanCard starts the scan activity.
        val call = host.call("RNDyScanModule", "scanCard", listOf(json("{}")))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DyScanActivity::class.java.name, started.intent.component!!.className)
        // Under Robolectric the scan activity finishes as soon as it is set up. Its result is
        // relayed back, and the call rejects with user_cancelled.
        val scan = Robolectric.buildActivity(DyScanActivity::class.java, started.intent).setup().get()
        assertTrue(scan.isFinishing)
        host.onActivityResult(activity, started.requestCode, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        assertEquals("rejected user_cancelled: The user cancelled", call.toString())
    }

    @Test
    fun scanResultBecomesTheCardMapAndOtherRequestsAreIgnored() {
        val call = host.call("RNDyScanModule", "scanCard", listOf(json("{}")))
        val card = CreditCard("s1", "p1", "4111111111111111", 4, 2031, 1700000000000, "portrait", true,
            DeclineReasons(false, true, false, false, true))
        val data = Intent().putExtra("com.torrator.android.dyscan.scanResult", card)
        // A result with another request code is ignored, and the call stays pending.
        host.onActivityResult(activity, 1, Activity.RESULT_OK, data)
        assertFalse(call.settled)
        // With code 23169 the card extra is used even though the result code is RESULT_CANCELED.
        // In the resulting map every number is a Double, so 1700000000000 becomes 1.7E12.
        host.onActivityResult(activity, 23169, Activity.RESULT_CANCELED, data)
        assertEquals(mapOf("scanId" to "s1", "payloadId" to "p1", "cardNumber" to "4111111111111111", "expiryMonth" to 4.0,
            "expiryYear" to 2031.0, "timestamp" to 1.7E12, "cardOrientation" to "portrait", "isFraud" to true,
            "declineReasons" to mapOf("formatMismatch" to false, "numberMismatch" to true, "generatedImage" to false,
                "rateLimited" to false, "tamperedFeatures" to true)), call.value)
        val again = host.call("RNDyScanModule", "scanCard", listOf(json("{}")))
        // RESULT_OK with no data still rejects as user_cancelled.
        host.onActivityResult(activity, 23169, Activity.RESULT_OK, null)
        assertEquals("rejected user_cancelled: The user cancelled", again.toString())

        // With no current activity, scanCard rejects with no_activity.
        host.reactContext.currentActivity = null
        val noActivity = host.call("RNDyScanModule", "scanCard", listOf(json("{}")))
        assertEquals("rejected no_activity: There is no current activity to start the scan from", noActivity.toString())
    }

    @Test
    fun optionsBecomeExtras() {
        val extras = scanIntent(
            """{"showCorners":false,"cornerThickness":2.5,"cornerInactiveColor":"#ff0000","cornerCompletedColor":"nope",
               "bgOpacity":0.5,"helperTextString":"Hold still","expectedBIN":"411111"}""").extras!!
        // Option names become snake_case extras and is_react_native is always added. The invalid
        // colour "nope" adds no corner_completed_color key.
        assertEquals(setOf("is_react_native", "show_corners", "corner_thickness", "corner_inactive_color", "bg_opacity",
            "helper_text_string", "expected_bin"), extras.keySet())
        assertEquals(false, extras.getBoolean("show_corners", true))
        assertEquals(2.5f, extras.getFloat("corner_thickness"))
        // "#ff0000" is parsed to the int value of Color.RED.
        assertEquals(Color.RED, extras.getInt("corner_inactive_color"))
        // Opacity is scaled to 0–255 and truncated: 0.5*255 = 127.5 → 127.
        assertEquals(127, extras.getInt("bg_opacity"))
        assertEquals("Hold still", extras.getString("helper_text_string"))
    }

    @Test
    fun viewTakesPropsAndRunsCommandsUntilShutdown() {
        val mounted = host.createView("RNDyScanViewAndroid", activity, props("""{"showCorners":false,"cornerThickness":4}"""))
        val view = mounted.view as DyScanView
        assertFalse(view.showCorners)
        assertEquals(4f, view.cornerThickness)
        // Null props reset to defaults: showCorners true, cornerThickness 15, bgOpacity 127.
        host.updateProps(mounted, props("""{"showCorners":null,"cornerThickness":null,"bgOpacity":null,"expectedBIN":"4111"}"""))
        assertTrue(view.showCorners)
        assertEquals(15f, view.cornerThickness)
        assertEquals(127, view.bgOpacity)
        assertEquals("4111", view.expectedBIN)

        // onPermissionsGranted emits topScanCallback with the view id as target and null data.
        host.viewCommand(mounted, "onPermissionsGranted", emptyList())
        assertEquals(listOf("topScanCallback" to mapOf("target" to view.id, "data" to null)), host.events)
        // After shutdown, onResume emits nothing and the count stays at one.
        host.viewCommand(mounted, "shutdown", emptyList())
        host.viewCommand(mounted, "onResume", emptyList())
        assertEquals(1, host.events.size)
    }

    @Test
    fun viewSendsCardsAndProgressAsEvents() {
        val view = host.createView("RNDyScanViewAndroid", activity, emptyMap()).view as DyScanView
        // A card with null decline reasons reaches JS with an empty declineReasons map.
        view.resultListener!!.onSuccess(CreditCard("s2", "p2", "5555", 1, 2030, 5, "landscape", false, null))
        // Progress updates go out as topHandleScanUpdatesCallback with the last four digits and
        // the card network.
        view.resultListener!!.onProgressUpdate(DyScanProgressUpdate("4444", "visa"))
        assertEquals(listOf("topScanCallback", "topHandleScanUpdatesCallback"), host.events.map { it.first })
        assertEquals(mapOf<String, Any?>(), (host.events[0].second as Map<*, *>)["data"].let { (it as Map<*, *>)["declineReasons"] })
        assertEquals(mapOf("lastFourDigits" to "4444", "cardNetwork" to "visa"), (host.events[1].second as Map<*, *>)["data"])
    }

    @Test
    fun colourAndOpacityConversions() {
        val mounted = host.createView("RNDyScanViewAndroid", activity, props("""{"bgColor":"#00ff00","bgOpacity":1}"""))
        val view = mounted.view as DyScanView
        assertEquals(Color.GREEN, view.bgColor)
        assertEquals(255, view.bgOpacity)
        // An unparsable colour is ignored, so green stays; 0.3*255 = 76.5 → 76.
        host.updateProps(mounted, props("""{"bgColor":"not a colour","bgOpacity":0.3}"""))
        assertEquals(Color.GREEN, view.bgColor)
        assertEquals(76, view.bgOpacity)
        // A null bgColor keeps the previous colour, unlike the props that reset to a default on
        // null, and a colour name such as "blue" is parsed.
        host.updateProps(mounted, props("""{"bgColor":null,"cornerCompletedColor":"blue"}"""))
        assertEquals(Color.GREEN, view.bgColor)
        assertEquals(Color.BLUE, view.cornerCompletedColor)
    }

    @Test
    fun commandsRouteByIdAsByName() {
        val manager = RNDyScanViewManager()
        val view = manager.createView(7, ThemedReactContext(host.reactContext, activity))
        val ids = manager.commandsMap!!
        // An unknown numeric id is ignored, and onResume before permissions are granted emits
        // nothing.
        manager.receiveCommand(view, 99, null)
        manager.receiveCommand(view, ids["onResume"]!!, null)
        assertTrue(host.events.isEmpty())
        // After permissions are granted, onResume also emits, giving two events.
        manager.receiveCommand(view, ids["onPermissionsGranted"]!!, null)
        manager.receiveCommand(view, ids["onResume"]!!, null)
        assertEquals(2, host.events.size)
        // A command sent by name has the same effect as its numeric id: after shutdown, onResume
        // emits nothing.
        manager.receiveCommand(view, "shutdown", null)
        manager.receiveCommand(view, ids["onResume"]!!, null)
        assertEquals(2, host.events.size)
    }
}
