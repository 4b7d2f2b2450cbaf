// Stand-in for the capture SDK's workflow screen (camera preview, capture engine and its licence check; camera
// device engine). The device's camera is the setting misnap.camera ("back" by default, "none" for a device without
// one). The screen shows a shutter button (android:id/button1, console `tap button1`); a capture starts the engine,
// whose licence check accepts no key. Leaving the screen before that is a cancel.
package com.lanlazo.misnap.workflow

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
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
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val step = (intent.getSerializableExtra(EXTRA_STEPS) as ArrayList<MiSnapWorkflowStep>).first()
        if (System.getProperty(CAMERA_SETTING, "back") == "none") {
            end(MiSnapWorkflowError.Camera("No camera on this device"))
            return
        }
        setContentView(FrameLayout(this).apply {
            addView(Button(context).apply {
                id = android.R.id.button1
                text = "Capture"
                setOnClickListener { if (!ended) startEngine(step) }
            }, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        })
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
        const val CAMERA_SETTING = "misnap.camera"

        fun buildIntent(context: Context, step: MiSnapWorkflowStep, nextSteps: Array<MiSnapWorkflowStep>): Intent =
            Intent(context, MiSnapWorkflowActivity::class.java).putExtra(EXTRA_STEPS, arrayListOf(step, *nextSteps))
    }
}
