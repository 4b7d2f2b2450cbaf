/*
 * Holds the outcome of a finished capture, with one subclass for each kind of session. Every kind
 * carries the frame, an optional JPEG, warnings, optional usage data, a licence-expired flag and a
 * nullable rts.
 */
package com.lanlazo.misnap.workflow

import com.lanlazo.misnap.core.Frame
import com.lanlazo.misnap.core.MiSnapMibiData

/** What a finished capture session hands back; [jpegImage] is the encoded image, if one was made. */
sealed class MiSnapFinalResult {
    /**
     * Adds a nullable barcode string.
     */
    class BarcodeSession(
        val frame: Frame,
        val jpegImage: ByteArray?,
        val barcode: String?,
        val warnings: List<String>,
        val misnapMibiData: MiSnapMibiData?,
        val licenseExpired: Boolean,
        val rts: String?,
    ) : MiSnapFinalResult()

    /**
     * Adds nullable extraction fields as string pairs and a nullable classification, beside the
     * barcode.
     */
    class DocumentSession(
        val frame: Frame,
        val jpegImage: ByteArray?,
        val extraction: Map<String, String>?,
        val classification: String?,
        val barcode: String?,
        val warnings: List<String>,
        val misnapMibiData: MiSnapMibiData?,
        val licenseExpired: Boolean,
        val rts: String?,
    ) : MiSnapFinalResult()

    /**
     * Has no barcode; adds aiBasedRts beside rts.
     */
    class FaceSession(
        val frame: Frame,
        val jpegImage: ByteArray?,
        val warnings: List<String>,
        val misnapMibiData: MiSnapMibiData?,
        val licenseExpired: Boolean,
        val rts: String?,
        val aiBasedRts: String?,
    ) : MiSnapFinalResult()
}
