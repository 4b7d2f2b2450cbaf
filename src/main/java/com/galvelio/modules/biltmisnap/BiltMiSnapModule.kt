/*
 * Exposes check image capture to a JavaScript caller and returns the outcome through a promise.
 * setupLicense stores a key that captureCheck requires. captureCheck keeps its promise in
 * capturePromise and launches the capture workflow activity. OnActivityResult then reads the
 * workflow's static result list, resolves that promise with a status map, and clears the list and
 * the promise. Failures are resolved with a status string rather than rejected.
 */
package com.galvelio.modules.biltmisnap

import android.util.Base64
import com.lanlazo.misnap.core.MiSnapSettings
import com.lanlazo.misnap.workflow.MiSnapFinalResult
import com.lanlazo.misnap.workflow.MiSnapWorkflowActivity
import com.lanlazo.misnap.workflow.MiSnapWorkflowError
import com.lanlazo.misnap.workflow.MiSnapWorkflowStep
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class BiltMiSnapModule : Module() {
  /**
   * OnActivityResult ignores any result whose request code differs from this one.
   */
  private val miSnapRequestCode = 107
  private var licenseKey: String? = null
  /**
   * Set just before launch and set back to null once the activity result is handled.
   */
  private var capturePromise: Promise? = null

  override fun definition() = ModuleDefinition {
    Name("MiSnap")

    // Set the MiSnap license key. Call before captureCheck.
    Function("setupLicense") { key: String ->
      licenseKey = key
    }

    // The result is accumulated in static MiSnapWorkflowActivity.Result.results
    // rather than delivered through the startActivityForResult data parameter.
    OnActivityResult { _, (requestCode, _, _) ->
      if (requestCode != miSnapRequestCode) return@OnActivityResult

      val currentPromise = capturePromise
      // A Success whose result is not a DocumentSession leaves this false.
      var resolved = false

      for (result in MiSnapWorkflowActivity.Result.results) {
        when (result) {
          is MiSnapWorkflowStep.Result.Error -> {
            val error = result.errorResult.error
            val errorType = when (error) {
              is MiSnapWorkflowError.Cancelled -> "canceled"
              is MiSnapWorkflowError.Camera -> "invalid_camera"
              is MiSnapWorkflowError.Permission -> "invalid_license"
              else -> "error"
            }
            // Only the generic "error" status carries a description, taken from the error's
            // toString.
            currentPromise?.resolve(
              if (errorType == "error") {
                mapOf("status" to errorType, "description" to error.toString())
              } else {
                mapOf("status" to errorType)
              }
            )
            resolved = true
          }
          is MiSnapWorkflowStep.Result.Success -> {
            val finalResult = result.result
            if (finalResult is MiSnapFinalResult.DocumentSession) {
              val encodedImage = Base64.encodeToString(finalResult.jpegImage, Base64.DEFAULT)
              currentPromise?.resolve(
                mapOf("status" to "success", "encodedImage" to encodedImage)
              )
              resolved = true
            }
          }
        }
      }

      // For example, an empty result list, or one holding only non-document successes, resolves
      // here with "No capture result".
      if (!resolved) {
        currentPromise?.resolve(
          mapOf("status" to "error", "description" to "No capture result")
        )
      }

      // Clearing the static list stops this run's entries from being read after the next capture.
      MiSnapWorkflowActivity.Result.clearResults()
      capturePromise = null
    }

    AsyncFunction("captureCheck") { side: String, promise: Promise ->
      val key = licenseKey
      // A null or empty key resolves with an error status and launches nothing.
      if (key.isNullOrEmpty()) {
        promise.resolve(
          mapOf("status" to "error", "description" to "MiSnap license not set. Call setupLicense(key) first.")
        )
        return@AsyncFunction
      }

      val activity = appContext.currentActivity
      if (activity == null) {
        promise.resolve(
          mapOf("status" to "error", "description" to "No activity available")
        )
        return@AsyncFunction
      }

      // Stored so OnActivityResult can resolve it later, because captureCheck returns without
      // resolving on this path.
      capturePromise = promise

      // Any other value, such as "Front" or "back", selects CHECK_BACK.
      val useCase = if (side == "front") {
        MiSnapSettings.UseCase.CHECK_FRONT
      } else {
        MiSnapSettings.UseCase.CHECK_BACK
      }

      val settings = MiSnapSettings(useCase, key)
      settings.analysis.document.documentExtractionRequirement =
        MiSnapSettings.Analysis.Document.ExtractionRequirement.REQUIRED

      val navGraph = R.navigation.misnap_skip_tutorial_navigation
      val step = MiSnapWorkflowStep(settings, navGraph)
      val intent = MiSnapWorkflowActivity.buildIntent(
        activity, step, emptyArray()
      )

      activity.startActivityForResult(intent, miSnapRequestCode)
    }
  }
}
