package com.lanlazo.misnap.core

import android.util.Size

/** One image from the camera or a file, as bytes in [imageFormat] (an ImageFormat or [ColorSpace] value). */
interface Frame {
    val imageSize: Size
    val imageFormat: Int
    val rotationDegrees: Int
    val imageBytes: ByteArray

    fun close()
}
