/*
 * Holds two WebView helpers: a chrome client that writes each page console message to FlexLogger,
 * and a link handler that opens a URL in a Custom Tab instead of the WebView. The handler first
 * finds the hosting Activity, if any, so the launch works from any context.
 */
@file:JvmName("WebViewExtensionsKt")

package com.cyteria.checkout.checkout

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.browser.customtabs.CustomTabsIntent

import com.cyteria.checkout.FlexLogger

/**
 * Forwards JS console messages to [FlexLogger] tagged "WebConsole".
 */
fun loggingChromeClient(): WebChromeClient = object : WebChromeClient() {
    override fun onConsoleMessage(message: ConsoleMessage): Boolean {
        val msg = "${message.message()} -- ${message.sourceId()}:${message.lineNumber()}"
        FlexLogger.d("WebConsole", msg)
        return true
    }
}

/**
 * Opens the link in a Custom Tab. Returns `true` to indicate we've
 * handled the navigation.
 */
fun openUrlExternally(view: WebView, url: Uri): Boolean {
    var context: Context = view.context
    // Peels ContextWrapper layers until an Activity is reached or a non-wrapper base context ends
    // the loop.
    while (context is ContextWrapper && context !is Activity) {
        context = context.baseContext
    }
    val customTabsIntent = CustomTabsIntent.Builder()
        .setShowTitle(true)
        .setCloseButtonPosition(CustomTabsIntent.CLOSE_BUTTON_POSITION_START)
        .build()
    // Launching from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
    if (context !is Activity) {
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    customTabsIntent.launchUrl(context, url)
    return true
}
