// Stand-in for the capture engine's controller (camera frame analysis): the types its callers use.
package com.lanlazo.misnap.controller

import com.lanlazo.misnap.core.Frame
import com.lanlazo.misnap.core.MiSnapMibiData

class MiSnapController {
    /** What the native compressor hands back: the encoded image. */
    class Container(val jpegImage: ByteArray)

    /** The analysis of the frame the engine accepted. */
    sealed class FrameResult {
        abstract val frame: Frame
        abstract val warnings: List<String>
        abstract val misnapMibiData: MiSnapMibiData?
        abstract val licenseExpired: Boolean
        abstract val rts: String?

        class BarcodeAnalysis(
            override val frame: Frame,
            val barcode: String?,
            override val warnings: List<String>,
            override val misnapMibiData: MiSnapMibiData?,
            override val licenseExpired: Boolean,
            override val rts: String?,
        ) : FrameResult()

        class DocumentAnalysis(
            override val frame: Frame,
            val extraction: Map<String, String>?,
            val classification: String?,
            val barcode: String?,
            override val warnings: List<String>,
            override val misnapMibiData: MiSnapMibiData?,
            override val licenseExpired: Boolean,
            override val rts: String?,
        ) : FrameResult()

        class FaceAnalysis(
            override val frame: Frame,
            override val warnings: List<String>,
            override val misnapMibiData: MiSnapMibiData?,
            override val licenseExpired: Boolean,
            override val rts: String?,
            val aiBasedRts: String?,
        ) : FrameResult()
    }
}
