/*
 * Stand-in for VGS Show's VGSTextView (not served by the registry): a label that a VGSShow fills with the response
 * field its content path names, shown through its transformation regexes, and copies the raw value to the clipboard.
 */
package com.verygoodsecurity.vgsshow.widget

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.TypedValue
import android.widget.TextView

class VGSTextView(context: Context) : TextView(context) {

    enum class CopyTextFormat { RAW }

    /** Dotted path of the response field this label shows, e.g. "cvv" or "data.cvv". */
    internal var revealPath: String? = null
    private val transformations = mutableListOf<Pair<Regex, String>>()
    private var raw: String? = null

    fun setContentPath(path: String) {
        revealPath = path
    }

    fun addTransformationRegex(regex: Regex, replacement: String) {
        transformations += regex to replacement
    }

    /** Callers pass pixels. */
    override fun setTextSize(size: Float) = setTextSize(TypedValue.COMPLEX_UNIT_PX, size)

    internal fun reveal(value: String) {
        raw = value
        text = transformations.fold(value) { v, (regex, replacement) -> regex.replace(v, replacement) }
    }

    fun copyToClipboard(format: CopyTextFormat) {
        val value = raw ?: return
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(revealPath, value))
    }
}
