/*
 * Unit test of toFinalResult, which turns each FrameResult analysis kind into its matching
 * final-result session type: document, face and barcode. Document fields are copied across, the
 * JPEG array is passed through as the same instance, and a face result given no JPEG has a null
 * image.
 */
package com.lanlazo.misnap.workflow.session

import android.util.Size
import com.lanlazo.misnap.controller.MiSnapController.FrameResult
import com.lanlazo.misnap.core.Frame
import com.lanlazo.misnap.workflow.MiSnapFinalResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class FinalResultMapperTest {
    /**
     * A minimal 1x1 frame, since the mapper's output here is not taken from frame contents.
     */
    private val frame = object : Frame {
        override val imageSize = Size(1, 1)
        override val imageFormat = 0
        override val rotationDegrees = 0
        override val imageBytes = ByteArray(1)
        override fun close() {}
    }

    @Test
    fun eachAnalysisBecomesItsSessionWithTheImage() {
        val jpeg = byteArrayOf(1, 2)
        val document = toFinalResult(
            FrameResult.DocumentAnalysis(frame, mapOf("micr" to "123"), "CHECK", null, listOf("GLARE"), null, true, "r"),
            jpeg,
        ) as MiSnapFinalResult.DocumentSession
        // assertSame: the session holds the caller's array, not a copy.
        assertSame(jpeg, document.jpegImage)
        assertEquals(mapOf("micr" to "123"), document.extraction)
        assertEquals("CHECK", document.classification)
        assertEquals(listOf("GLARE"), document.warnings)
        assertEquals(true, document.licenseExpired)

        // Called without a JPEG, the face session has a null image but keeps aiBasedRts.
        val face = toFinalResult(FrameResult.FaceAnalysis(frame, emptyList(), null, false, "r", "ai")) as MiSnapFinalResult.FaceSession
        assertNull(face.jpegImage)
        assertEquals("ai", face.aiBasedRts)

        val barcode = toFinalResult(FrameResult.BarcodeAnalysis(frame, "PDF417", emptyList(), null, false, null), jpeg)
        // A barcode analysis maps to a barcode session carrying the barcode type string.
        assertEquals("PDF417", (barcode as MiSnapFinalResult.BarcodeSession).barcode)
    }
}
