/*
 * Wraps a native library that turns one camera frame into a MiSnapController.Container, passing it
 * JPEG quality, an AI-based RTS flag, redaction rectangles, EXIF metadata and image statistics.
 * Call loadNativeLibrary first; until it returns true, the external process call fails with
 * UnsatisfiedLinkError. analyzeFrame collects the inputs from settings and analysis results, then
 * calls native code under one lock.
 */
package com.lanlazo.misnap.controller.internal

import android.content.Context
import android.graphics.Rect
import android.util.Size
import com.fullstory.FS
import com.lanlazo.misnap.controller.AnalysisSettings
import com.lanlazo.misnap.controller.MiSnapController
import com.lanlazo.misnap.controller.analysis.AnalysisResult
import com.lanlazo.misnap.controller.analysis.RedactionUtil
import com.lanlazo.misnap.core.DateUtil
import com.lanlazo.misnap.core.ExifUtil
import com.lanlazo.misnap.core.Frame
import com.lanlazo.misnap.core.MiSnapSettings
import com.lanlazo.misnap.core.MibiData
import com.lanlazo.misnap.core.internal.ContextHelper
import java.util.Date
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants
import org.apache.commons.imaging.formats.tiff.taginfos.TagInfo

class CompressionUtilNativeWrapper {
    // Serializes calls into the native library.
    private val lock = Any()

    /**
     * Returns true once the library is loaded. On UnsatisfiedLinkError it logs and returns false;
     * any other error propagates to the caller.
     */
    fun loadNativeLibrary() = try {
        System.loadLibrary("misnapControllerUtil")
        true
    } catch (e: UnsatisfiedLinkError) {
        FS.log_e("CompressionUtilLib", "Unable to load library", e)
        false
    }

    /**
     * Native entry point. Its result is nullable, and analyzeFrame passes it back unchanged.
     */
    private external fun process(
        frame: Frame,
        quality: Int,
        isAiBasedRtsEnabled: Boolean,
        redactionRects: List<Rect>,
        metadata: Map<TagInfo, String>,
        imageStatistics: Map<String, Any>?
    ): MiSnapController.Container?

    fun analyzeFrame(
        frame: Frame,
        settings: MiSnapSettings,
        result: AnalysisResult,
        applicationContext: Context
    ): MiSnapController.Container? = synchronized(lock) {
        // Redaction rectangles are sent only when shouldRedact allows it, otherwise an empty list.
        // The original-time tag is formatted in UTC in EXIF's colon-separated layout, so the
        // offset tag is fixed at +00:00 to match.
        process(
            frame,
            AnalysisSettings.getImageQuality(settings.analysis, settings.useCase),
            AnalysisSettings.shouldEnableAiBasedRts(settings.analysis, settings.useCase),
            if (RedactionUtil.shouldRedact(result, settings)) RedactionUtil.getRedactionRects(result) else emptyList(),
            /* metadata = */ mapOf(
                ExifTagConstants.EXIF_TAG_USER_COMMENT to MibiData.toJsonString(applicationContext),
                ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL to
                    DateUtil.getUtcDateFormat("yyyy:MM:dd HH:mm:ss")
                        .format(Date(DateUtil.getUtcCalendar().timeInMillis)),
                ExifUtil.EXIF_TAG_OFFSET_TIME_ORIGINAL to "+00:00"
            ),
            imageStatistics = ContextHelper.get()
        )
    }

    @Suppress("DuplicatedCode")
    private data class FrameWrapper(
        override val imageSize: Size,
        override val imageFormat: Int,
        override val rotationDegrees: Int,
        override val imageBytes: ByteArray
    ) : Frame {
        /**
         * Does nothing, so closing this wrapper releases nothing.
         */
        override fun close() {
            // no-op
        }
    }
}
