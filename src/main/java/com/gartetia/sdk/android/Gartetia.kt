package com.gartetia.sdk.android

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import org.json.JSONObject

/**
 * One Gartetia session: a [WebView] and [GartetiaManager] per [GartetiaTarget], built from [config].
 *
 * Must be built and called on the main thread, like the WebViews it owns.
 */
class Gartetia(context: Context, private val config: GartetiaConfig) {

    private val webViews = GartetiaTarget.values().associateWith { WebView(context) }
    private val managers = webViews.mapValues { (_, webView) -> GartetiaManager(webView, SHIM_JS, ::handleMessage) }

    private var listener: ((GartetiaMessage) -> Unit)? = null
    private var token: String? = config.token
    private var widgetLoaded = false
    private var experienceToken: String? = null

    /** Receives every message the pages send, and the token flow's events. */
    fun onMessage(listener: (GartetiaMessage) -> Unit) {
        this.listener = listener
    }

    /** Hands [token] to the widget page so it can open the experience, and tells the listener it has loaded. */
    fun openExperience(token: String) {
        this.token = token
        val loaded = GartetiaMessage(
            GartetiaEventType.OPEN_EXPERIENCE_REQUEST_TOKEN_LOADED.name,
            JSONObject().put("token", token),
        )
        managers.getValue(GartetiaTarget.WIDGET).sendToWeb(loaded)
        listener?.invoke(loaded)
    }

    fun pauseTarget(target: GartetiaTarget) = managers.getValue(target).pause()

    fun resumeTarget(target: GartetiaTarget) = managers.getValue(target).resume()

    /** Shows the widget page in [parent], loading it the first time. */
    fun showWidget(parent: ViewGroup): WebView {
        val webView = attach(GartetiaTarget.WIDGET, parent)
        if (!widgetLoaded) {
            webView.loadUrl(buildUrl(config.environment.widgetUrl, config.token))
            widgetLoaded = true
        }
        return webView
    }

    /** Shows the experience page in [parent], loading it the first time and whenever [token] changes. */
    fun showExperience(parent: ViewGroup, token: String): WebView {
        val webView = attach(GartetiaTarget.EXPERIENCE, parent)
        if (experienceToken != token) {
            webView.loadUrl(buildUrl(config.environment.experienceUrl, token))
            experienceToken = token
        }
        this.token = token
        return webView
    }

    private fun attach(target: GartetiaTarget, parent: ViewGroup): WebView {
        val webView = webViews.getValue(target)
        val oldParent = webView.parent as? ViewGroup
        if (oldParent !== parent) {
            oldParent?.removeView(webView)
            parent.addView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        return webView
    }

    private fun buildUrl(base: String, token: String?): String =
        Uri.parse(base).buildUpon()
            .appendQueryParameter("productVariant", config.productVariant.queryValue)
            .appendQueryParameter("pms", config.pms)
            .appendQueryParameter("externalId", config.externalId)
            .appendQueryParameter("signature", config.signature)
            .appendQueryParameter("balance", config.balance.toString())
            .apply { if (token != null) appendQueryParameter("token", token) }
            .build().toString()

    /**
     * An experience request is answered with the known token, or waits while [GartetiaConfig.tokenProvider]
     * fetches one. Every other message goes to the listener as it is.
     */
    private fun handleMessage(message: GartetiaMessage) {
        if (message.eventType != GartetiaEventType.OPEN_EXPERIENCE_REQUEST.name) {
            listener?.invoke(message)
            return
        }
        val known = token
        if (known != null) {
            listener?.invoke(message)
            openExperience(known)
            return
        }
        listener?.invoke(GartetiaMessage(GartetiaEventType.OPEN_EXPERIENCE_REQUEST_WAITING_FOR_TOKEN.name, message.data))
        config.tokenProvider.provideToken { openExperience(it) }
    }

    private companion object {
        /**
         * Injected by [GartetiaManager] after every page load: defines `window.NativeBridge.receive` (app to page,
         * re-dispatched as a `message` event), `window.NativeBridge.postMessage` (page to app through
         * `AndroidBridge.onMessage`), and a click interceptor that hands blob links to `AndroidBridge.onBlobDownload`.
         */
        const val SHIM_JS = """
(function () {
  if (window.NativeBridge) return;
  window.NativeBridge = {
    receive: function (json) {
      window.dispatchEvent(new MessageEvent('message', { data: JSON.parse(json) }));
    },
    postMessage: function (message) {
      AndroidBridge.onMessage(typeof message === 'string' ? message : JSON.stringify(message));
    }
  };
  document.addEventListener('click', function (e) {
    var a = e.target && e.target.closest ? e.target.closest('a[href^="blob:"]') : null;
    if (!a) return;
    e.preventDefault();
    var name = a.getAttribute('download') || '';
    fetch(a.href).then(function (r) { return r.blob(); }).then(function (blob) {
      var reader = new FileReader();
      reader.onloadend = function () {
        AndroidBridge.onBlobDownload(String(reader.result).split(',')[1] || '', blob.type, name);
      };
      reader.readAsDataURL(blob);
    }).catch(function () { AndroidBridge.onBlobDownloadFailed(name); });
  }, true);
})();
"""
    }
}
