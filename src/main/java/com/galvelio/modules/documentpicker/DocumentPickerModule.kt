/*
 * Exposes an async openDocumentPicker function to JavaScript that launches the document picker
 * activity and returns its string result. The launcher is registered in RegisterActivityContracts
 * before use, and a null result becomes DocumentPickerCancelledException.
 */
package com.galvelio.modules.documentpicker

import expo.modules.kotlin.activityresult.AppContextActivityResultLauncher
import expo.modules.kotlin.functions.Coroutine
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class DocumentPickerModule : Module() {
  // Launcher for the document picker activity, registered with the module's activity contracts
  private lateinit var documentPickerLauncher:
    AppContextActivityResultLauncher<DocumentPickerInput, String?>

  override fun definition() =
    ModuleDefinition {
      Name("BiltDocumentPickerModule")

      // The callback ignores results because openDocumentPicker reads them from launch instead.
      RegisterActivityContracts {
        documentPickerLauncher =
          registerForActivityResult(
            DocumentPickerContract(),
          ) { _, _ -> }
      }

      AsyncFunction("openDocumentPicker") Coroutine { ->
        // launch document picker
        documentPickerLauncher.launch(DocumentPickerInput())
          ?: throw DocumentPickerCancelledException()
      }
    }
}
