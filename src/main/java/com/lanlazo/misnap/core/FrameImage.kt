package com.lanlazo.misnap.core

/** A camera image stream frame, as the camera hands it over; [format] is an ImageFormat value. */
interface FrameImage {
    val format: Int
}
