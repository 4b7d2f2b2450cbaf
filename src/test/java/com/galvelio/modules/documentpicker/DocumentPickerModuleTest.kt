/*
 * Tests the document picker module. openDocumentPicker starts the system's open-document screen
 * from MainActivity and settles with the chosen URI as a string. It rejects with
 * ERR_DocumentPickerCancelledException when the screen is cancelled or returns no URI. The pick
 * helper answers the started screen as Android would and pumps the main looper so the result is
 * delivered.
 */
package com.galvelio.modules.documentpicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.calderex.bilt.MainActivity
import com.calderex.bilt.MainApplication
import com.facebook.react.ReactHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DocumentPickerModuleTest {
  private val host = (RuntimeEnvironment.getApplication() as MainApplication).reactHost
  /**
   * Built per test instance, so each test starts with a fresh MainActivity whose queue of started
   * activities is empty.
   */
  private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

  /** Opens the picker from JavaScript and answers the system screen with [resultCode]. */
  private fun pick(resultCode: Int, data: Intent?): Pair<Intent, ReactHost.Call> {
    val call = host.call("BiltDocumentPickerModule", "openDocumentPicker")
    // next pops the started request, so the second pick in a test reads its own intent.
    val started = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(started.intent, resultCode, data)
    // Pumped so the result reaches the call before the test reads it.
    shadowOf(Looper.getMainLooper()).idle()
    return started.intent to call
  }

  @Test
  fun openDocumentPickerResolvesTheChosenUri() {
    val (intent, call) = pick(Activity.RESULT_OK, Intent().setData(Uri.parse("content://docs/document/7")))
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, intent.action)
    assertTrue(intent.hasCategory(Intent.CATEGORY_OPENABLE))
    assertEquals("*/*", intent.type)
    assertEquals("content://docs/document/7", call.value)
  }

  @Test
  fun cancelOrMissingUriRejectsAsCancelled() {
    assertEquals("ERR_DocumentPickerCancelledException", pick(Activity.RESULT_CANCELED, null).second.errorCode)
    assertEquals("ERR_DocumentPickerCancelledException", pick(Activity.RESULT_OK, Intent()).second.errorCode)
  }
}
