// Stand-in for the capture SDK's native image converter (its JNI library, a device engine part). The library is
// not on this machine: isLoaded() reports whether it loads, and FrameUtil takes its no-library paths.
package com.lanlazo.misnap.core.internal

import com.lanlazo.misnap.core.Frame
import com.lanlazo.misnap.core.FrameImage
import java.nio.ByteBuffer

class ImageConverterNativeWrapper {
    private val loaded = try {
        System.loadLibrary("misnapImageConverter")
        true
    } catch (e: UnsatisfiedLinkError) {
        false
    }

    fun isLoaded(): Boolean = loaded

    external fun decodeJpg(jpg: ByteArray, forceGray: Boolean, rotationDegrees: Int = 0): Frame?

    external fun stripChannelPadding(channel: ByteBuffer, width: Int, height: Int, padding: Int, pixelStride: Int): ByteArray

    external fun stripChannelPadding(
        channel: ByteArray, width: Int, height: Int, padding: Int, pixelStride: Int, arrayOffset: Int, arraySize: Int
    ): ByteArray

    external fun calculateLuma(nv21: Frame): Int

    external fun grayscaleToRgba(frame: Frame): ByteArray

    external fun rgbaToGrayscale(rgba: Frame): Frame?

    external fun yuv420ToNv21(image: FrameImage): ByteArray
}
