package com.lanlazo.misnap.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.YuvImage
import com.fullstory.FS
import com.lanlazo.misnap.core.internal.ImageConverterNativeWrapper
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * This [FrameUtil] provides static methods for converting between different formats of [Frame].
 *
 * Any errors or abnormalities with this class will be reported to MibiData.
 */
object FrameUtil {
    /**
     * Declared var because rebindSessionIfStale replaces it when the bound session is no longer
     * current.
     */
    private var session = MibiData.bindSession()
    private val nativeWrapper = ImageConverterNativeWrapper()
    /**
     * Evaluated once when the object is first used and never rechecked, so every converter takes
     * the same branch for the life of the process.
     */
    private val libraryLoaded = nativeWrapper.isLoaded()

    /**
     * Reports the missing native library once for the session bound at startup; later sessions are
     * reported lazily by rebindSessionIfStale.
     */
    init {
        if (!libraryLoaded) {
            session.addUxpEvent("EFULL")
        }
    }

    /**
     * Is the native ImageConverter library loaded?
     *
     * @return true if the library is properly loaded.
     */
    @JvmStatic
    val isLibraryLoaded: Boolean
        get() = libraryLoaded

    /**
     * Convert a [Frame] of JPG format to a [Frame] of RGBA format
     *
     * @param forceGray if true, will load the JPG as a grayscale image
     * @return [Frame] containing the decoded data, or null if the library is not loaded
     */
    @JvmStatic
    @JvmOverloads
    fun decodeJpgFrame(jpg: Frame, forceGray: Boolean = false): Frame? {
        return when {
            // Only the Frame overload forwards rotationDegrees; the ByteArray overload has no
            // rotation to pass.
            libraryLoaded -> nativeWrapper.decodeJpg(jpg.imageBytes, forceGray, jpg.rotationDegrees)
            else -> { rebindSessionIfStale(); null }
        }
    }

    /**
     * Decode a [ByteArray] of JPG format to a [Frame] of RGBA format
     *
     * @param jpg the raw JPG image bytes
     * @param forceGray if true, will decode the JPG as a grayscale image
     * @return [Frame] containing the decoded data, or null if the library is not loaded
     */
    @JvmStatic
    @JvmOverloads
    fun decodeJpgFrame(jpg: ByteArray, forceGray: Boolean = false): Frame? {
        return when {
            libraryLoaded -> nativeWrapper.decodeJpg(jpg, forceGray)
            else -> { rebindSessionIfStale(); null }
        }
    }

    /**
     * Convert a [Frame] of NV21 format ([ByteArray]) to a [ByteArray] of JPEG format
     *
     * @param quality the quality setting 0-100, 100 being highest
     * @return JPEG [ByteArray]
     */
    @JvmStatic
    @JvmOverloads
    fun nv21FrameToJpeg(frame: Frame, quality: Int = 100): ByteArray {
        // YuvImage is built with the NV21 constant, so any other layout would be misread rather
        // than rejected.
        if (frame.imageFormat != ImageFormat.NV21) {
            throw RuntimeException("Frame must be NV21")
        }

        // Make an image from the bytes
        val yuvImage = YuvImage(
            frame.imageBytes,
            ImageFormat.NV21,
            frame.imageSize.width,
            frame.imageSize.height,
            null
        )

        // construct the out stream to pass to the compressor
        val byteOutStream = ByteArrayOutputStream()


        // compress the image into a jpeg
        yuvImage.compressToJpeg(
            Rect(0, 0, frame.imageSize.width, frame.imageSize.height),
            quality,
            byteOutStream
        )

        // get the bytes from the output stream and close it
        return byteOutStream.use { it.toByteArray() }
    }

    /**
     * Convert a [Frame] of RGBA or GRAY format to a [ByteArray] of JPEG format. Given redaction rectangles,
     * if non-empty, will first draw those black rectangles on the bitmap before compressing.
     *
     * @param quality the Quality setting 0-100, 100 being highest.
     * @param redactionRects the [List] of rectangles in pixels to draw over the image.
     * @param rotationDegrees the rotation of the image to save, in degrees. This rotation will be
     * applied before the jpeg is compressed.
     * @return JPEG [ByteArray]
     */
    @JvmStatic
    @JvmOverloads
    fun rotateAndCompressJpgFrame(frame: Frame, rotationDegrees: Int, quality: Int, redactionRects: List<Rect> = emptyList()): ByteArray {
        // The format check runs before the library check, so a wrong format throws even when the
        // native library is absent.
        if (frame.imageFormat != ColorSpace.RGBA.value && frame.imageFormat != ColorSpace.GRAY.value) {
            throw RuntimeException("Frame must be RGBA or GRAY")
        }

        // Unlike the decoders, this returns an empty array instead of null, so callers must check
        // the size to detect failure.
        if (!libraryLoaded) {
            rebindSessionIfStale()
            return ByteArray(0)
        }

        // Copy the rgbaFrameBytes to a bitmap
        val bitmap = Bitmap.createBitmap(frame.imageSize.width, frame.imageSize.height, Bitmap.Config.ARGB_8888)
        // The buffer must hold 4 bytes per pixel, so GRAY frames are expanded first; a 640x480
        // frame needs 1,228,800 bytes.
        bitmap.copyPixelsFromBuffer(
            when (frame.imageFormat) {
                ColorSpace.GRAY.value -> ByteBuffer.wrap(grayscaleFrameToRgba(frame))
                else -> ByteBuffer.wrap(frame.imageBytes)
            }
        )

        // OPTIONAL: Add any redaction rectangles (if present)
        if (redactionRects.isNotEmpty()) {
            // Redaction is drawn before rotation, so the rects are in the unrotated frame's pixel
            // coordinates.
            val rectPaint = Paint().apply {
                color = Color.BLACK
                style = Paint.Style.FILL
            }

            val rectCanvas = Canvas(bitmap)
            redactionRects.forEach { rect ->
                rectCanvas.drawRect(rect, rectPaint)
            }
        }

        // Rotate the bitmap
        val rotationMatrix = Matrix().apply {
           // With rotation about the origin, createBitmap sizes the result to the rotated bounds,
           // so 90 or 270 degrees turns 640x480 into 480x640.
           postRotate(rotationDegrees.toFloat())
        }
        // Filtering is off; for multiples of 90 degrees pixels map exactly and no resampling is
        // needed.
        val rotatedFrame = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, rotationMatrix, false)

        // Encode as JPG
        return bitmapToJpg(rotatedFrame, quality)
    }

    /**
     * Strip the planar padding data from a [ByteBuffer] from the Camera2 API
     * so that the native code can use the raw data
     *
     * @param channel the [ByteBuffer] raw padded image data
     * @param width the [Int] image width
     * @param height the [Int] image height
     * @param padding the [Int] value of the rowStride, or planar padding
     * @param pixelStride the [Int] value of the pixelStride, or interleaving 'jump' from
     *        one pixel value to the next
     */
    @JvmStatic
    fun stripChannelPadding(
        channel: ByteBuffer,
        width: Int,
        height: Int,
        padding: Int,
        pixelStride: Int
    ): ByteArray {
        return when {
            // Without the library the result is an empty array, never null.
            libraryLoaded -> nativeWrapper.stripChannelPadding(channel, width, height, padding, pixelStride)
            else -> { rebindSessionIfStale(); ByteArray(0) }
        }
    }

    /**
     * Strip the planar padding data from a [ByteArray] from the Camera2 API
     * so that the native code can use the raw data
     *
     * @param channel the [ByteArray] raw padded image data
     * @param width the [Int] image width
     * @param height the [Int] image height
     * @param padding the [Int] value of the rowStride, or planar padding
     * @param pixelStride the [Int] value of the pixelStride, or interleaving 'jump' from
     *        one pixel value to the next
     * @param arrayOffset the offset of the data within [channel]
     * @param arraySize the size of the data within [channel]
     */
    @JvmStatic
    fun stripChannelPadding(
        channel: ByteArray,
        width: Int,
        height: Int,
        padding: Int,
        pixelStride: Int,
        arrayOffset: Int,
        arraySize: Int
    ): ByteArray {
        return when {
            libraryLoaded -> nativeWrapper.stripChannelPadding(channel, width, height, padding, pixelStride, arrayOffset, arraySize)
            else -> { rebindSessionIfStale(); ByteArray(0) }
        }
    }

    /**
     * Simply re-up that session if related to a previous Camera usage session
     */
    private fun rebindSessionIfStale() {
        // Only a stale session is rebound and reported again, so EFULL is added at most once per
        // current session.
        if (!session.isCurrentSession()) {
            session = MibiData.bindSession()
            session.addUxpEvent("EFULL")
        }
    }

    /**
     * Convert a [Bitmap] RGBA [ByteBuffer] backed object to a [ByteArray] of JPEG format
     *
     * @param quality the Quality setting 0-100, 100 being highest
     * @return JPEG [ByteArray]
     */
    @JvmStatic
    fun bitmapToJpg(bitmap: Bitmap, quality: Int): ByteArray {
        // use closes the stream, so the bytes are read inside the block.
        val jpg = ByteArrayOutputStream().use { outputStream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
            outputStream.toByteArray()
        }
        // Runs only after compress has returned, because the bitmap is handed to
        // FS.bitmap_recycle; callers should not use it afterwards.
        FS.bitmap_recycle(bitmap)
        return jpg
    }

    /**
     * Calculate the luminance of a [Frame] of NV21 format.
     *
     * @param nv21 the [Frame] to use to calculate. Must be of format NV21 ([ByteArray]).
     * @return [Int] the calculated luminance of the given [Frame], or null if the library is not loaded.
     */
    @JvmStatic
    fun calculateLumaFromNv21(nv21: Frame): Int? {
        // Checked before the library so a wrong format always throws rather than returning null.
        if (nv21.imageFormat != ImageFormat.NV21) {
            throw RuntimeException("Frame must be NV21")
        }

        return when {
            libraryLoaded -> nativeWrapper.calculateLuma(nv21)
            else -> { rebindSessionIfStale(); null }
        }
    }

    /**
     * Convert a 1-channel [Frame] to a 4-channel RGBA [ByteArray].
     *
     * @param frame the input 1-channel [Frame] to be converted. Must be a GRAY frame.
     * @return [ByteArray] an RGBA Frame with the same pixel data as the input, but as a 4-channel encoding.
     */
    @JvmStatic
    fun grayscaleFrameToRgba(frame: Frame): ByteArray {
        // Checked before the library so a wrong format always throws rather than returning an
        // empty array.
        if (frame.imageFormat != ColorSpace.GRAY.value) {
            throw RuntimeException("Frame must be GRAY")
        }

        return when {
            libraryLoaded -> nativeWrapper.grayscaleToRgba(frame)
            else -> { rebindSessionIfStale(); ByteArray(0) }
        }
    }

    /**
     * Convert a 4-channel RGBA [Frame] to a 1-channel grayscale [Frame].
     *
     * @param rgba the input RGBA [Frame] to be converted. Must be an RGBA frame.
     * @return [Frame] a grayscale Frame with the same pixel data as the input, but as a 1-channel encoding,
     * or null if the library is not loaded.
     */
    @JvmStatic
    fun rgbaFrameToGrayscale(rgba: Frame): Frame? {
        if (rgba.imageFormat != ColorSpace.RGBA.value) {
            throw RuntimeException("Frame must be RGBA")
        }

        return when {
            libraryLoaded -> nativeWrapper.rgbaToGrayscale(rgba)
            else -> { rebindSessionIfStale(); null }
        }
    }

    /**
     * Take the input [FrameImage] as a YUV420_888 stream [Frame], and convert it to an
     * NV21 format packed [ByteArray].
     *
     * @param image the input YUV420_888 [FrameImage] stream to be converted.
     * @return [ByteArray] that packs the frame as an NV21 [ByteArray].
     */
    @JvmStatic
    fun yuv420ToNv21(image: FrameImage): ByteArray {
        // Checked against the YUV_420_888 constant before any native call.
        if (image.format != ImageFormat.YUV_420_888) {
            throw RuntimeException("Frame must be YUV420 888")
        }

        return when {
            libraryLoaded -> nativeWrapper.yuv420ToNv21(image)
            else -> { rebindSessionIfStale(); ByteArray(0) }
        }
    }
}
