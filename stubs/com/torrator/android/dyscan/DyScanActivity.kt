/* Stand-in for the DyScan SDK's full-screen scan activity (an outside camera and recognition engine): it shows a
 * DyScanView and finishes with the scan result, or cancelled when the engine fails (the API key is always refused). */
package com.torrator.android.dyscan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

class DyScanActivity : Activity() {
    private lateinit var view: DyScanView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view = DyScanView(this, null)
        view.setIsReactNative(intent.getBooleanExtra("is_react_native", false))
        view.resultListener = object : DyScanView.DyScanResultListener {
            override fun onSuccess(scannedCard: CreditCard) {
                setResult(RESULT_OK, Intent().putExtra(SCAN_RESULT, scannedCard))
                finish()
            }

            override fun onFailure(failureReason: Int) {
                setResult(RESULT_CANCELED, Intent().putExtra(FAILURE_REASON, failureReason))
                finish()
            }

            override fun onProgressUpdate(progress: DyScanProgressUpdate) {}
        }
        setContentView(view)
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) view.onPermissionsGranted()
        else requestPermissions(arrayOf(Manifest.permission.CAMERA), 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) view.onPermissionsGranted()
        else finish()
    }

    override fun onDestroy() {
        view.onDestroy()
        super.onDestroy()
    }

    companion object {
        const val SCAN_RESULT = "com.torrator.android.dyscan.scanResult"
        const val FAILURE_REASON = "com.torrator.android.dyscan.failureReason"
    }
}
