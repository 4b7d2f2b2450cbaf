package com.lanlazo.misnap.workflow.util

import android.content.Context
import android.view.accessibility.AccessibilityManager
import android.widget.TextView
import com.lanlazo.misnap.workflow.session.TextAutoSizer

object AccessibilityUtil {
    /** With an enlarged system font, sizes the text from the scaling tables instead of the plain font scale. */
    @JvmStatic
    fun adjustScalingForAccessibility(textView: TextView) {
        val fontScale = textView.resources.configuration.fontScale
        if (fontScale > 1f) {
            TextAutoSizer.applyAutoSize(textView, fontScale)
        }
    }

    @JvmStatic
    fun isScreenReaderEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        return manager.isEnabled && manager.isTouchExplorationEnabled
    }
}
