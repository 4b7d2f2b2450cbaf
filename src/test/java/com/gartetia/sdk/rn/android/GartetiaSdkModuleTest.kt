/*
 * Robolectric tests of the React Native module and native view for the SDK, driven through the
 * app's reactHost test host. call() invokes module methods with JSON-parsed arguments, createView
 * and updateProps mount the view and change its props, and host.events records what the native
 * side emits to JS. createInstance returns an id string, and views, token answers, commands and
 * destroyInstance all refer to that instance's config by this id. Page-to-native messages are
 * simulated by calling the WebView's "AndroidBridge" onMessage by reflection.
 */
package com.gartetia.sdk.rn.android

import android.net.Uri
import android.view.View
import android.webkit.WebView
import com.calderex.bilt.MainApplication
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class GartetiaSdkModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = (app as MainApplication).reactHost

    private fun js(s: String): JsonElement = Json.parseToJsonElement(s)
    /**
     * Every argument is parsed as JSON, so string arguments must be passed already quoted, as in
     * "\"$id\"".
     */
    private fun call(method: String, vararg args: String) = host.call("RNGartetiaSdk", method, args.map(::js)).also { ShadowLooper.idleMainLooper() }
    /**
     * Builds a sandbox/rent config, adds a token field only when one is given, and returns the new
     * instance id.
     */
    private fun create(token: String? = null) = call("createInstance",
        """{"environment":"sandbox","productVariant":"rent","pms":"p9","externalId":"e9","signature":"s9","balance":300${if (token != null) ",\"token\":\"$token\"" else ""}}""",
    ).value as String

    private fun view(props: String): View = host.createView("RNGartetiaSdkView", app, js(props) as JsonObject).view
    private fun page(webView: WebView, json: String) {
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidBridge")
        bridge.javaClass.getMethod("onMessage", String::class.java).apply { isAccessible = true }.invoke(bridge, json)
        ShadowLooper.idleMainLooper()
    }
    /**
     * Keeps only the events with the given name and casts each payload to a map.
     */
    private fun events(name: String) = host.events.filter { it.first == name }.map { it.second as Map<*, *> }

    @Test
    fun viewShowsWidgetThenExperienceWithTheInstanceConfig() {
        val id = create()
        // In widget mode the view's single child is a widget WebView built from the instance's
        // config.
        val mounted = host.createView("RNGartetiaSdkView", app, js("""{"instanceId":"$id","mode":"widget"}""") as JsonObject)
        val widget = (mounted.view as GartetiaSdkView).getChildAt(0) as WebView
        val url = Uri.parse(shadowOf(widget).lastLoadedUrl)
        assertEquals("v2.widget.pms.sandbox.nowlvble.com", url.host)
        assertEquals(listOf("rent", "p9", "300"), listOf("productVariant", "pms", "balance").map(url::getQueryParameter))

        // Switching to experience mode with a token replaces the child: still one child, now on
        // the experience host with that token.
        host.updateProps(mounted, mapOf("mode" to JsonPrimitive("experience"), "token" to JsonPrimitive("t1")))
        val experience = (mounted.view as GartetiaSdkView).getChildAt(0) as WebView
        assertEquals(1, (mounted.view as GartetiaSdkView).childCount)
        assertEquals("t1", Uri.parse(shadowOf(experience).lastLoadedUrl).getQueryParameter("token"))
        assertEquals("v2.experience.pms.sandbox.nowlvble.com", Uri.parse(shadowOf(experience).lastLoadedUrl).host)

        call("destroyInstance", "\"$id\"")
        // Once the instance is destroyed, a view that names its id mounts nothing.
        assertEquals(0, (view("""{"instanceId":"$id"}""") as GartetiaSdkView).childCount)
    }

    @Test
    fun pageAskingForExperienceWithoutTokenGetsTheTokenJsProvides() {
        val id = create()
        val widget = (view("""{"instanceId":"$id"}""") as GartetiaSdkView).getChildAt(0) as WebView
        // No token is known yet, so the page is told WAITING_FOR_TOKEN and JS gets one
        // GartetiaTokenRequest carrying the instanceId and a requestId.
        page(widget, """{"eventType":"OPEN_EXPERIENCE_REQUEST","data":{"plan":"a"}}""")
        assertEquals("OPEN_EXPERIENCE_REQUEST_WAITING_FOR_TOKEN", events("GartetiaMessage").single()["eventType"])
        val request = events("GartetiaTokenRequest").single()
        assertEquals(id, request["instanceId"])

        // The answer is matched by requestId. The token goes into the page's script and is also
        // sent to JS as the data of a GartetiaMessage.
        call("provideToken", "\"$id\"", "\"${request["requestId"]}\"", "\"tok-7\"")
        assertTrue(shadowOf(widget).lastEvaluatedJavascript.contains("\"token\":\"tok-7\""))
        assertEquals(mapOf("token" to "tok-7"), events("GartetiaMessage").last()["data"])
        // An answered request is gone: a second answer reaches nobody.
        call("provideToken", "\"$id\"", "\"${request["requestId"]}\"", "\"tok-8\"")
        assertEquals(2, events("GartetiaMessage").size)

        // With the token known, the next request is answered at once.
        page(widget, """{"eventType":"OPEN_EXPERIENCE_REQUEST"}""")
        // The count stays at one, so no new request went to JS.
        assertEquals(1, events("GartetiaTokenRequest").size)
        assertEquals("OPEN_EXPERIENCE_REQUEST_TOKEN_LOADED", events("GartetiaMessage").last()["eventType"])
    }

    @Test
    fun openExperiencePauseResumeAndPageMessagesReachJs() {
        val id = create(token = "t0")
        val widget = (view("""{"instanceId":"$id","mode":"widget"}""") as GartetiaSdkView).getChildAt(0) as WebView
        // openExperience pushes a TOKEN_LOADED message to the widget page with the token given
        // here.
        call("openExperience", "\"$id\"", "\"t5\"")
        assertTrue(shadowOf(widget).lastEvaluatedJavascript.startsWith("window.NativeBridge.receive('{\"eventType\":\"OPEN_EXPERIENCE_REQUEST_TOKEN_LOADED\""))

        // Pausing a target switches its WebView to a software layer, and resuming returns it to no
        // layer.
        call("pauseTarget", "\"$id\"", "\"widget\"")
        assertEquals(View.LAYER_TYPE_SOFTWARE, widget.layerType)
        call("resumeTarget", "\"$id\"", "\"widget\"")
        assertEquals(View.LAYER_TYPE_NONE, widget.layerType)

        // Page data turns into JS-map form: numbers become Double (6 → 6.0), arrays become lists
        // that keep their nulls, and instanceId is added beside eventType.
        page(widget, """{"eventType":"INSTALLMENT_PLAN_CHOSEN","data":{"months":6,"tags":["a",null]}}""")
        val msg = events("GartetiaMessage").last()
        assertEquals(mapOf("instanceId" to id, "eventType" to "INSTALLMENT_PLAN_CHOSEN",
            "data" to mapOf("months" to 6.0, "tags" to listOf("a", null))), msg)
    }
}
