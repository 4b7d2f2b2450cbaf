/*
 * Converts a controller frame result into the matching final session result. It copies the shared
 * fields (frame, warnings, mibi data, license flag and rts) and attaches the optional JPEG bytes.
 */
package com.lanlazo.misnap.workflow.session

import com.lanlazo.misnap.controller.MiSnapController
import com.lanlazo.misnap.workflow.MiSnapFinalResult

/**
 * Bytes defaults to null, so a caller with no encoded image gets a result whose jpegImage is null.
 */
internal fun toFinalResult(
    controllerResult: MiSnapController.FrameResult,
    bytes: ByteArray? = null,
): MiSnapFinalResult {
    // This when has no else branch, so it compiles only while these three cases cover every
    // FrameResult subtype; any new subtype needs a branch here.
    return when (controllerResult) {
        is MiSnapController.FrameResult.BarcodeAnalysis -> {
            // Barcode results keep the decoded barcode but carry no extraction or classification.
            MiSnapFinalResult.BarcodeSession(
                frame = controllerResult.frame,
                jpegImage = bytes,
                barcode = controllerResult.barcode,
                warnings = controllerResult.warnings,
                misnapMibiData = controllerResult.misnapMibiData,
                licenseExpired = controllerResult.licenseExpired,
                rts = controllerResult.rts,
            )
        }

        is MiSnapController.FrameResult.DocumentAnalysis -> {
            // Document results are the only ones with extraction and classification, and they also
            // pass the barcode through.
            MiSnapFinalResult.DocumentSession(
                frame = controllerResult.frame,
                jpegImage = bytes,
                extraction = controllerResult.extraction,
                classification = controllerResult.classification,
                barcode = controllerResult.barcode,
                warnings = controllerResult.warnings,
                misnapMibiData = controllerResult.misnapMibiData,
                licenseExpired = controllerResult.licenseExpired,
                rts = controllerResult.rts,
            )
        }

        is MiSnapController.FrameResult.FaceAnalysis -> {
            // Face results add aiBasedRts alongside rts and carry no barcode.
            MiSnapFinalResult.FaceSession(
                frame = controllerResult.frame,
                jpegImage = bytes,
                warnings = controllerResult.warnings,
                misnapMibiData = controllerResult.misnapMibiData,
                licenseExpired = controllerResult.licenseExpired,
                rts = controllerResult.rts,
                aiBasedRts = controllerResult.aiBasedRts,
            )
        }
    }
}
