// Stand-in for the capture SDK's workflow screen (camera preview, capture engine and its licence check; camera
// device engine). It senses the camera from the device's features; once the camera is open the engine checks its
// licence before the first frame, and that check accepts no key. Leaving the screen before that is a cancel.
package com.lanlazo.misnap.workflow

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

class MiSnapWorkflowActivity : AppCompatActivity() {
    /** Results of the steps run, kept until the caller clears them. */
    object Result {
        private val list = mutableListOf<MiSnapWorkflowStep.Result>()

        val results: List<MiSnapWorkflowStep.Result>
            get() = synchronized(this) { list.toList() }

        fun clearResults() = synchronized(this) { list.clear() }

        internal fun add(result: MiSnapWorkflowStep.Result) = synchronized(this) { list += result }
    }

    private var ended = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this))
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val step = (intent.getSerializableExtra(EXTRA_STEPS) as ArrayList<MiSnapWorkflowStep>).first()
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            end(MiSnapWorkflowError.Camera("No camera on this device"))
            return
        }
        window.decorView.postDelayed({ if (!ended) startEngine(step) }, CAMERA_OPEN_MS)
    }

    private fun startEngine(step: MiSnapWorkflowStep) {
        if (!isLicenseValid(step.settings.license)) {
            end(MiSnapWorkflowError.Permission("License not valid for ${step.settings.useCase}"))
        }
    }

    /** The engine's licence check: this stand-in accepts no key. */
    private fun isLicenseValid(license: String): Boolean = false

    private fun end(error: MiSnapWorkflowError) {
        ended = true
        Result.add(MiSnapWorkflowStep.Result.Error(MiSnapWorkflowStep.ErrorResult(error)))
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun finish() {
        if (!ended) {
            ended = true
            Result.add(MiSnapWorkflowStep.Result.Error(MiSnapWorkflowStep.ErrorResult(MiSnapWorkflowError.Cancelled)))
        }
        super.finish()
    }

    companion object {
        private const val EXTRA_STEPS = "misnapWorkflowSteps"
        private const val CAMERA_OPEN_MS = 500L

        fun buildIntent(context: Context, step: MiSnapWorkflowStep, nextSteps: Array<MiSnapWorkflowStep>): Intent =
            Intent(context, MiSnapWorkflowActivity::class.java).putExtra(EXTRA_STEPS, arrayListOf(step, *nextSteps))
    }
}
