package com.galvelio.modules.documentpicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import expo.modules.kotlin.activityresult.AppContextActivityResultContract

/**
 * Opens the system document picker for any openable document; the result is the chosen URI, or null when cancelled.
 */
class DocumentPickerContract : AppContextActivityResultContract<DocumentPickerInput, String?> {
  override fun createIntent(context: Context, input: DocumentPickerInput): Intent =
    Intent(Intent.ACTION_OPEN_DOCUMENT)
      .addCategory(Intent.CATEGORY_OPENABLE)
      .setType("*/*")

  override fun parseResult(input: DocumentPickerInput, resultCode: Int, intent: Intent?): String? =
    if (resultCode == Activity.RESULT_OK) intent?.data?.toString() else null
}
