// Stand-in for the capture engine's per-use-case analysis settings.
package com.lanlazo.misnap.controller

import com.lanlazo.misnap.core.MiSnapSettings

object AnalysisSettings {
    /** JPEG quality of the saved image: checks keep their fine print readable. */
    fun getImageQuality(analysis: MiSnapSettings.Analysis, useCase: MiSnapSettings.UseCase): Int = when (useCase) {
        MiSnapSettings.UseCase.CHECK_FRONT, MiSnapSettings.UseCase.CHECK_BACK -> 90
    }

    /** Liveness (RTS) signing is for face captures only; checks never enable it. */
    fun shouldEnableAiBasedRts(analysis: MiSnapSettings.Analysis, useCase: MiSnapSettings.UseCase): Boolean = false
}
