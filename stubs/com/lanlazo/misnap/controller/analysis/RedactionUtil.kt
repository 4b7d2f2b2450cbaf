// Stand-in for the capture engine's redaction rules.
package com.lanlazo.misnap.controller.analysis

import android.graphics.Rect
import com.lanlazo.misnap.core.MiSnapSettings

object RedactionUtil {
    fun shouldRedact(result: AnalysisResult, settings: MiSnapSettings): Boolean = result.redactionRects.isNotEmpty()

    fun getRedactionRects(result: AnalysisResult): List<Rect> = result.redactionRects
}
