package com.lanlazo.misnap.core

import android.graphics.ImageFormat
import android.graphics.PixelFormat

/** Pixel layouts of decoded frames; [value] is what [Frame.imageFormat] holds for them. */
enum class ColorSpace(val value: Int) {
    RGBA(PixelFormat.RGBA_8888),
    GRAY(ImageFormat.Y8),
}
