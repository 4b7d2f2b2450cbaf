/*
 * Checks FrameUtil when its native library is not loaded under Robolectric. Converters given the
 * right frame format return null or an empty array instead of failing, and the device JSON reports
 * the state. Converters given the wrong format still throw. TestFrame is a 4x2 frame with 12 bytes
 * (4*2*3/2, the NV21 size) all set to 100.
 */
package com.lanlazo.misnap.core

import android.graphics.ImageFormat
import android.util.Size

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FrameUtilTest {
    /**
     * The default byte count follows the NV21 layout: a full-size luma plane plus half as much
     * chroma.
     */
    private class TestFrame(
        override val imageFormat: Int,
        override val imageSize: Size = Size(4, 2),
        override val rotationDegrees: Int = 0,
        override val imageBytes: ByteArray = ByteArray(imageSize.width * imageSize.height * 3 / 2) { 100 },
    ) : Frame {
        override fun close() {}
    }

    @Test
    fun withoutNativeLibraryConvertersGiveNoImageAndReportIt() {
        // This test relies on the library being absent.
        assertFalse(FrameUtil.isLibraryLoaded)
        assertNull(FrameUtil.decodeJpgFrame(byteArrayOf(1, 2, 3)))
        assertNull(FrameUtil.calculateLumaFromNv21(TestFrame(ImageFormat.NV21)))
        assertEquals(0, FrameUtil.rotateAndCompressJpgFrame(TestFrame(ColorSpace.RGBA.value), 90, 80).size)
        assertEquals(0, FrameUtil.stripChannelPadding(ByteArray(8), 2, 2, 4, 1, 0, 8).size)
        val json = MibiData.toJsonString(RuntimeEnvironment.getApplication())
        // With the library absent, the "uxp" entry of the device JSON is ["EFULL"].
        assertTrue(json, json.contains("\"uxp\":[\"EFULL\"]"))
    }

    @Test
    fun wrongFormatsThrowEvenWithoutLibrary() {
        val nv21 = TestFrame(ImageFormat.NV21)
        val rgba = TestFrame(ColorSpace.RGBA.value)
        // Each call gets a frame of the wrong format and throws although the library is missing,
        // so the format check runs before the no-library fallback.
        assertThrows(RuntimeException::class.java) { FrameUtil.rotateAndCompressJpgFrame(nv21, 0, 80) }
        assertThrows(RuntimeException::class.java) { FrameUtil.grayscaleFrameToRgba(rgba) }
        assertThrows(RuntimeException::class.java) { FrameUtil.rgbaFrameToGrayscale(nv21) }
        assertThrows(RuntimeException::class.java) { FrameUtil.calculateLumaFromNv21(rgba) }
        assertThrows(RuntimeException::class.java) { FrameUtil.nv21FrameToJpeg(rgba) }
    }
}
