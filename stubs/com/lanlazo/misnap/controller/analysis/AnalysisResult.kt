// Stand-in for the capture engine's frame analysis result: the regions it found to black out.
package com.lanlazo.misnap.controller.analysis

import android.graphics.Rect

class AnalysisResult(val redactionRects: List<Rect>)
