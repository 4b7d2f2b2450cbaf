/*
 * Robolectric tests that drive the SDK's WebView screens without a real page. Each test builds the
 * SDK object from one fixed config and mounts a widget or experience WebView into a FrameLayout.
 * The test then acts through the WebView's shadow: it calls the "AndroidBridge" JavaScript
 * interface by reflection, invokes the WebViewClient or DownloadListener, or reads the last loaded
 * URL and the last evaluated script. Messages sent to the page are checked by unescaping the
 * evaluated `window.NativeBridge.receive(...)` call, and messages from the page are checked
 * through the onMessage callback. After each bridge call the main looper is idled, so anything the
 * bridge handed to the main thread has run before the assertions.
 */
package com.gartetia.sdk.android

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GartetiaTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Config values are chosen to show up in the URL test: "ext 1" has a space and "sig&1" has an
     * ampersand, so they only survive if they are query-encoded, because getQueryParameter decodes
     * them back. The environment defaults to SANDBOX.
     */
    private fun gartetia(env: GartetiaEnvironment = GartetiaEnvironment.SANDBOX) = Gartetia(
        app, GartetiaConfig({ }, env, GartetiaProductVariant.HOA, "pms1", "ext 1", "sig&1", 1250)
    )

    private fun bridge(webView: WebView, method: String, vararg args: String) {
        // The interface is looked up by the name the page sees, "AndroidBridge", not by its Kotlin
        // type.
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidBridge")
        // Matches on the method name only, so an overload would resolve to whichever comes first;
        // isAccessible lets reflection call it even when the interface class is not public, and
        // every argument is passed as a String.
        bridge.javaClass.methods.first { it.name == method }.apply { isAccessible = true }.invoke(bridge, *args)
        ShadowLooper.idleMainLooper()
    }

    /** Reads the JSON back out of `window.NativeBridge.receive('...')` as the page's JS parser would. */
    private fun receivedJson(webView: WebView): JSONObject {
        val script = shadowOf(webView).lastEvaluatedJavascript
        // What remains is the body of the single-quoted JS string literal, still in its escaped
        // form.
        val literal = script.removePrefix("window.NativeBridge.receive('").removeSuffix("')")
        val out = StringBuilder()
        var i = 0
        // Undoes JS escaping the way the page's parser would: a backslash passes the next
        // character through, except that `\n` becomes a newline, so `a\'b` reads as `a'b`. A bare
        // quote means the escaping failed and the page would see a cut-off string.
        while (i < literal.length) {
            var c = literal[i++]
            if (c == '\'') error("unescaped quote ends the JS string early: $script")
            if (c == '\\') c = literal[i++].let { if (it == 'n') '\n' else it }
            out.append(c)
        }
        return JSONObject(out.toString())
    }

    @Test
    fun sendToWebKeepsQuotesBackslashesAndNewlinesIntact() {
        val g = gartetia()
        val widget = g.showWidget(FrameLayout(app))
        // The token holds a single quote, a double quote, a backslash and a newline, and each must
        // be escaped for JSON and again for the JS string to arrive unchanged.
        val token = "a'b\"c\\d\ne"
        g.openExperience(token)
        ShadowLooper.idleMainLooper()
        val json = receivedJson(widget)
        assertEquals("OPEN_EXPERIENCE_REQUEST_TOKEN_LOADED", json.getString("eventType"))
        assertEquals(token, json.getJSONObject("data").getString("token"))
    }

    @Test
    fun pageMessagesAreParsedOrDropped() {
        val g = gartetia()
        val got = mutableListOf<GartetiaMessage>()
        g.onMessage { got += it }
        val widget = g.showWidget(FrameLayout(app))
        // Of four inputs only the JSON objects reach the callback: the array and the broken text
        // are dropped. The padded object with no eventType arrives with eventType "" and its JSON
        // null data as Kotlin null, and the full object keeps its data as a JSONObject.
        bridge(widget, "onMessage", "[1]")
        bridge(widget, "onMessage", "{broken")
        bridge(widget, "onMessage", " {\"data\":null} ")
        bridge(widget, "onMessage", "{\"eventType\":\"DASHBOARD_LOADED\",\"data\":{\"n\":2}}")
        assertEquals(2, got.size)
        assertEquals("", got[0].eventType)
        assertNull(got[0].data)
        assertEquals(2, (got[1].data as JSONObject).getInt("n"))
    }

    @Test
    fun urlsCarryTheConfigPerEnvironmentAndExperienceReloadsOnlyOnNewToken() {
        for ((env, host) in listOf(
            GartetiaEnvironment.DEVELOPMENT to "v2.widget.pms.development.nowlvble.com",
            GartetiaEnvironment.SANDBOX to "v2.widget.pms.sandbox.nowlvble.com",
            GartetiaEnvironment.PRODUCTION to "v2.widget.pms.production.nowlvble.com",
        )) {
            // Each environment selects its own widget host. The widget URL carries every config
            // field as a query parameter but no token and no customApiUrl.
            val url = Uri.parse(shadowOf(gartetia(env).showWidget(FrameLayout(app))).lastLoadedUrl)
            assertEquals(host, url.host)
            assertNull(url.getQueryParameter("customApiUrl"))
            assertEquals(listOf("hoa", "pms1", "ext 1", "sig&1", "1250", null),
                listOf("productVariant", "pms", "externalId", "signature", "balance", "token").map(url::getQueryParameter))
        }
        val g = gartetia(GartetiaEnvironment.PRODUCTION)
        val first = FrameLayout(app)
        val experience = g.showExperience(first, "t1")
        assertEquals("v2.experience.pms.production.nowlvble.com", Uri.parse(shadowOf(experience).lastLoadedUrl).host)
        val second = FrameLayout(app)
        // Replacing the URL with about:blank makes any later reload visible.
        experience.loadUrl("about:blank")
        // The same token on a new container moves the existing WebView from the first container to
        // the second, leaving the first empty, and does not reload it because the URL stays
        // about:blank.
        g.showExperience(second, "t1")
        assertEquals("about:blank", shadowOf(experience).lastLoadedUrl)
        assertEquals(0, first.childCount)
        assertEquals(experience, second.getChildAt(0))
        // A different token reloads the same WebView with the new token in its URL.
        g.showExperience(second, "t2")
        assertEquals("t2", Uri.parse(shadowOf(experience).lastLoadedUrl).getQueryParameter("token"))
    }

    @Test
    fun linksStayOnSameHostOrGoOutOnlyForAllowedSchemes() {
        val widget = gartetia().showWidget(FrameLayout(app))
        val client = shadowOf(widget).webViewClient
        // Builds a main-frame GET request with a user gesture and returns whether the client
        // consumed it, together with the activity it started, if any.
        fun open(url: String): Pair<Boolean, Intent?> {
            val request = object : WebResourceRequest {
                override fun getUrl() = Uri.parse(url)
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = true
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            return client.shouldOverrideUrlLoading(widget, request) to shadowOf(app).nextStartedActivity
        }
        // A link on the page's own host is left to the WebView: not handled, and no activity is
        // started.
        assertEquals(false to null, open("https://v2.widget.pms.sandbox.nowlvble.com/plans"))
        // A tel link is consumed and handed to the system as an intent carrying the same URI.
        open("tel:5551234").let { (handled, intent) -> assertTrue(handled); assertEquals("tel:5551234", intent!!.dataString) }
        // An https link to another host is consumed and opened outside the app with ACTION_VIEW.
        open("https://help.example.org/x").let { (handled, intent) ->
            assertTrue(handled); assertEquals(Intent.ACTION_VIEW, intent!!.action)
        }
        // A javascript: URL is consumed but starts nothing.
        assertEquals(true to null, open("javascript:alert(1)"))
    }

    @Test
    fun blobDownloadIsSavedInsideTheDownloadFolderAndOpenedThroughTheProvider() {
        val widget = gartetia().showWidget(FrameLayout(app))
        // Blob downloads are expected in a "Gartetia" folder under the app-specific external
        // Downloads directory.
        val dir = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Gartetia")
        val data = Base64.encodeToString("%PDF".toByteArray(), Base64.DEFAULT)
        // The file name has `../` segments. Only the last segment is kept, and a numeric suffix
        // goes before the final extension, so "report.tar.gz" becomes "report.tar_<digits>.gz".
        bridge(widget, "onBlobDownload", data, "application/pdf", "../../a/report.tar.gz")
        val saved = dir.listFiles()!!.single()
        assertTrue(saved.name, Regex("report\\.tar_\\d+\\.gz").matches(saved.name))
        assertEquals("%PDF", saved.readText())
        // The saved file is opened through a FileProvider content URI with the MIME type given by
        // the page and a read grant.
        val open = shadowOf(app).nextStartedActivity
        assertEquals("com.calderex.bilt.gartetia.fileprovider", open.data!!.authority)
        assertEquals("application/pdf", open.type)
        assertTrue((open.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0)

        // Bad base64 leads to a "Download failed" toast and no new file, so the folder still holds
        // one file.
        bridge(widget, "onBlobDownload", "@@not base64@@", "text/plain", "x.txt")
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast())
        assertEquals(1, dir.listFiles()!!.size)
    }

    @Test
    fun downloadManagerTakesWebUrlsAndADataUrlIsLeftAlone() {
        val widget = gartetia().showWidget(FrameLayout(app))
        val downloads = shadowOf(widget).downloadListener
        // The data: URL is not passed to DownloadManager and the https URL is, so exactly one
        // request is enqueued.
        downloads.onDownloadStart("data:text/plain;base64,aGk=", "ua", "", "text/plain", 2)
        downloads.onDownloadStart("https://v2.widget.pms.sandbox.nowlvble.com/r.pdf", "ua", "", "application/pdf", 4)
        assertEquals(1, shadowOf(app.getSystemService(DownloadManager::class.java)).requestCount)
    }
}
