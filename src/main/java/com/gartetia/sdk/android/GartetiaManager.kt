package com.gartetia.sdk.android

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.content.FileProvider

import com.fullstory.FS

import java.io.File
import java.io.IOException

/**
 * Internal helper that wires up a [WebView] for use with the Gartetia SDK.
 *
 * Configures it with:
 * - A [JavascriptInterface] that exposes `AndroidBridge.onMessage(json)`.
 * - A mixed lifecycle that uses software rendering while hidden and restores hardware rendering when visible.
 * - An external URL interceptor so that links to other hosts are handed off to
 *   the system browser rather than loaded inside the WebView.
 * - A download listener that routes file downloads through
 *   the Android [DownloadManager].
 *
 * The JS shim (`window.NativeBridge`) is passed to the constructor so it can be
 * injected into every page on [WebViewClient.onPageFinished].
 */
internal class GartetiaManager(
    private val webView: WebView,
    private val shimJs: String,
    private val onMessageReceived: (GartetiaMessage) -> Unit,
) {
    companion object {
        private const val TAG = "Gartetia"
        private const val JS_INTERFACE_NAME = "AndroidBridge"

        /** URL schemes that should be handled by the WebView itself. */
        private val WEB_SCHEMES = setOf("http", "https")

        /** Non-web schemes that are safe to hand off to the system (e.g. tel:, mailto:). */
        private val ALLOWED_EXTERNAL_SCHEMES = setOf("tel", "mailto")
    }

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Configuration runs in the constructor, so the manager must be built on the WebView's UI
     * thread like any other WebView call.
     */
    init {
        configureWebView()
    }

    /** Call this when the hosting Activity or Fragment is paused. */
    fun pause() {
        webView.onPause()
        // Disable GPU-backed compositing while hidden.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        FS.log_d(TAG, "WebView paused (software layer)")
    }

    /** Call this when the hosting Activity or Fragment is resumed. */
    fun resume() {
        // Restore the default layer type before the WebView becomes visible.
        webView.setLayerType(View.LAYER_TYPE_NONE, null)
        webView.onResume()
        FS.log_d(TAG, "WebView resumed")
    }

    /** Sends a [GartetiaMessage] to the web layer. */
    fun sendToWeb(message: GartetiaMessage) {
        val escapedJson = message.toJson().replace("\\", "\\\\").replace("'", "\\'") // escape backslashes, then single quotes, to keep the JS string intact
        val script = "window.NativeBridge.receive('$escapedJson')"
        FS.log_d(TAG, "sendToWeb: $escapedJson")
        // evaluateJavascript must run on the UI thread, so posting lets sendToWeb be called from
        // any thread.
        mainHandler.post {
            webView.evaluateJavascript(script, null)
        }
    }

    // ──────────────────────────────────────────────
    // URL dispatching
    // ──────────────────────────────────────────────

    /**
     * Hands a [url] off to the system browser or capable app.
     *
     * Only URLs whose scheme is in [WEB_SCHEMES] or [ALLOWED_EXTERNAL_SCHEMES]
     * are opened; unsupported or unknown schemes are blocked and logged.
     */
    private fun dispatchUrl(context: Context, url: Uri) {
        // Both allowed groups get an ACTION_VIEW intent in a new task (the WebView may hold the
        // application context). A missing handler is only logged,
        // never thrown.
        if (ALLOWED_EXTERNAL_SCHEMES.contains(url.scheme)) {
            val intent = Intent(Intent.ACTION_VIEW, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                FS.log_w(TAG, "No app to handle scheme ${url.scheme}", e)
            }
        } else if (WEB_SCHEMES.contains(url.scheme)) {
            // Hand off to system browser.
            val intent = Intent(Intent.ACTION_VIEW, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                FS.log_w(TAG, "No browser to handle external URL: $url", e)
            }
        } else {
            FS.log_w(TAG, "Blocked unsupported URL scheme: ${url.scheme}")
        }
    }

    // ──────────────────────────────────────────────
    // WebView configuration
    // ──────────────────────────────────────────────

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    private fun configureWebView() {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // HTTPS pages may not load HTTP subresources.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            setSupportZoom(false)
        }

        // Exposed to page scripts as window.AndroidBridge; only methods annotated with
        // @JavascriptInterface are callable from JS.
        webView.addJavascriptInterface(JsBridge(), JS_INTERFACE_NAME)

        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, _ ->
            // Blob URLs are expected to be handled by the JS shim; log and
            // ignore any that reach the native download listener.
            if (url.startsWith("blob:")) {
                // Blob URLs only resolve inside the page, so DownloadManager could not fetch this
                // one.
                FS.log_w(TAG, "Blob URL reached DownloadListener (click interceptor missed it): $url")
                return@setDownloadListener
            }
            // DownloadManager takes only http and https URLs; data: and other schemes are ignored.
            val uri = Uri.parse(url)
            if (!WEB_SCHEMES.contains(uri.scheme)) {
                FS.log_w(TAG, "Download URL scheme not supported by DownloadManager: ${uri.scheme}")
                return@setDownloadListener
            }

            val context = webView.context
            val filename = URLUtil.guessFileName(url, contentDisposition, mimetype)
            val request = DownloadManager.Request(uri).apply {
                // Forwarding the WebView's cookies and user agent lets DownloadManager fetch files
                // that depend on the page's session.
                addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
                addRequestHeader("User-Agent", userAgent)
                setTitle(filename)
                setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                )
                // Save to app-specific external storage.
                setDestinationInExternalFilesDir(
                    context,
                    Environment.DIRECTORY_DOWNLOADS,
                    "Gartetia/$filename"
                )
            }
            val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            dm.enqueue(request)
            FS.log_d(TAG, "Download enqueued: $url")
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                consoleMessage?.let {
                    FS.log_d(TAG, "WebView console [${it.messageLevel()}]: ${it.message()}")
                }
                // Returning true marks the message as handled, so WebView does not log it a second
                // time.
                return true
            }
        }
        FS.setWebViewClient(webView, object : WebViewClient() {

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?,
            ): Boolean {
                // Without a request URL or view context, returning false lets the WebView load the
                // URL itself.
                val url = request?.url ?: return false
                val context = view?.context ?: run {
                    FS.log_w(TAG, "WebView context is null, cannot handle URL: $url")
                    return false
                }
                
                // Non-web schemes are never loaded in the WebView: tel: and mailto: are
                // handed off externally, anything else is blocked by dispatchUrl.
                if (ALLOWED_EXTERNAL_SCHEMES.contains(url.scheme) || !WEB_SCHEMES.contains(url.scheme)) {
                    dispatchUrl(context, url)
                    // Block any further processing of the URL
                    return true
                }

                // Web URLs on a host other than the current page's open externally, while
                // same-host links stay in the WebView. With no current page URL the host is
                // compared against null, so any URL with a host goes external.
                if (
                    !ALLOWED_EXTERNAL_SCHEMES.contains(url.scheme) &&
                    WEB_SCHEMES.contains(url.scheme) &&
                    url.host != view?.url?.let { Uri.parse(it).host }
                ) {
                    dispatchUrl(context, url)
                    return true
                }
                
                // For other URLs, let the WebView handle them normally
                return false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                val uri = url?.let { Uri.parse(it) }
                if (uri != null && !WEB_SCHEMES.contains(uri.scheme)) {
                    // A non-web URL reached the WebView:
                    // stop loading immediately and hand it to dispatchUrl.
                    view?.stopLoading()

                    FS.log_d(TAG, "Intercepted non-web scheme in onPageStarted: $url")
                    
                    // With no context the URL is dropped, but loading has already been stopped.
                    view?.context?.let { dispatchUrl(it, uri) }

                    // Return to the previous page so the WebView doesn't sit on a blank or error screen.
                    if (view?.canGoBack() == true) view.goBack()
                    return
                }
                super.onPageStarted(view, url, favicon)
                FS.log_d(TAG, "Page started: $url")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Re-injected after every page load, because navigation discards the previous
                // page's JS globals.
                injectShim()
                FS.log_d(TAG, "Page finished: $url")
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?,
            ) {
                // The request is never allowed to proceed, so a page with any certificate error
                // does not load.
                val primaryError = error?.primaryError
                val errorUrl = error?.url
                FS.log_w(TAG, "SSL error: $primaryError for $errorUrl — cancelling")
                // Block the request.
                handler?.cancel()
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                val description = error?.description
                val errorCode = error?.errorCode
                val url = request?.url
                FS.log_e(TAG, "Load error: $description ($errorCode) for $url")
                super.onReceivedError(view, request, error)
            }
        })

        FS.log_d(TAG, "WebView configured")
    }

    /** Returns a file in [dir] named after the last path segment of [name] with a timestamp inserted before the extension. */
    private fun uniqueFile(dir: File, name: String): File {
        // For example, "a/b/report.pdf" becomes "report_<millis>.pdf" and "c.tar.gz" becomes
        // "c.tar_<millis>.gz". ".profile" has its only dot at index 0, so it gets no extension
        // split and becomes ".profile_<millis>".
        val leaf = File(name).name
        val dot = leaf.lastIndexOf('.')
        val base = if (dot > 0) leaf.substring(0, dot) else leaf
        val ext = if (dot > 0) leaf.substring(dot) else ""
        val candidate = File(dir, "${base}_${System.currentTimeMillis()}$ext")
        // Only the leaf of name is used, and the canonical parent must still equal dir. A name
        // resolving anywhere else throws IOException, which onBlobDownload catches and reports as
        // a failed download.
        if (candidate.canonicalFile.parentFile != dir.canonicalFile) {
            throw IOException("File name resolves outside the download directory: $name")
        }
        return candidate
    }

    /**
     * Writes [bytes] to the app-specific external Downloads/Gartetia directory,
     * falling back to internal storage when external storage is unavailable.
     */
    private fun saveToDownloads(context: Context, name: String, bytes: ByteArray): File {
        val dir = File(
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                ?: File(context.filesDir, Environment.DIRECTORY_DOWNLOADS),
            "Gartetia"
        ).apply { mkdirs() }
        val file = uniqueFile(dir, name)
        file.writeBytes(bytes)
        FS.log_d(TAG, "File saved: ${file.absolutePath}")
        return file
    }

    /**
     * Opens [file] using the system file handler via a FileProvider content URI.
     */
    private fun openFile(context: Context, file: File, mimeType: String) {
        val authority = "${context.packageName}.gartetia.fileprovider"
        // getUriForFile throws IllegalArgumentException unless a provider with this authority
        // declares a path covering file. The caller's catch handles that case.
        val uri = FileProvider.getUriForFile(context, authority, file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, mimeType)
            // Lets the receiving app read the content URI without needing its own storage
            // permission.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Required so startActivity works when context is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Start the activity and show any toast on the main thread; this is
        // called from the JS bridge thread.
        mainHandler.post {
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                FS.log_e(TAG, "Cannot open file", e)
                Toast.makeText(context, "No app to open this file", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun injectShim() {
        webView.evaluateJavascript(shimJs, null)
    }

    // ──────────────────────────────────────────────
    // JS Bridge (web → native)
    // ──────────────────────────────────────────────

    private inner class JsBridge {
        @JavascriptInterface
        fun onMessage(json: String) {
            FS.log_d(TAG, "onMessage from JS (raw): $json")
            // A null result is logged and dropped; onMessageReceived is never called for it.
            val message = GartetiaMessage.fromJson(json)
            if (message == null) {
                FS.log_w(TAG, "Ignoring non-JSON bridge message: $json")
                return
            }
            // JavascriptInterface methods run on a WebView background thread. Posting delivers
            // onMessageReceived on the main thread instead.
            mainHandler.post {
                onMessageReceived(message)
            }
        }

        /**
         * Called from the injected JS shim with blob content converted to a
         * base64 string. Decodes, saves to Downloads, and opens the file.
         *
         * @param base64Data Base64-encoded file content (safe to cross the bridge as a string primitive).
         * @param mimeType   MIME type of the content (e.g. "application/pdf").
         * @param fileName   Suggested file name, or blank if unavailable.
         */
        @JavascriptInterface
        fun onBlobDownload(base64Data: String, mimeType: String, fileName: String) {
            try {
                // Malformed base64 throws IllegalArgumentException here, and save or FileProvider
                // failures also throw. All of them land in the catch below, which shows a toast on
                // the main thread.
                val bytes = Base64.decode(base64Data, Base64.DEFAULT)
                // A blank name falls back to "Gartetia" plus the MIME type's extension. For example,
                // "application/pdf" gives "Gartetia.pdf", and an unknown type gives plain "Gartetia".
                val name = fileName.ifBlank {
                    val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                    "Gartetia${if (ext != null) ".$ext" else ""}"
                }
                val context = webView.context
                val file = saveToDownloads(context, name, bytes)
                openFile(context, file, mimeType)
            } catch (e: Exception) {
                FS.log_e(TAG, "Failed to save blob download", e)
                mainHandler.post {
                    Toast.makeText(webView.context, "Download failed", Toast.LENGTH_SHORT).show()
                }
            }
        }

        @JavascriptInterface
        fun onBlobDownloadFailed(fileName: String) {
            FS.log_e(TAG, "Blob download failed in JS for: $fileName")
            mainHandler.post {
                Toast.makeText(webView.context, "Download failed", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
