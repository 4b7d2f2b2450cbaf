/*
 * Tests the BiltInlineSheet view as JavaScript mounts it: a sheet with an InlineSheetContentView
 * child is set as MainActivity's content. Commands from JavaScript move the sheet between snap
 * points, and its onDetentChange, onAnimateStart and onPositionChange events are read back from
 * the host. Each command is followed by two seconds of simulated main-looper time so animations
 * can finish. Positions are checked in dp, within 1, against the host's height minus the snap
 * point.
 */
package com.galvelio.modules.inlinesheet

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.calderex.bilt.MainActivity
import com.calderex.bilt.MainApplication
import com.facebook.react.ReactHost
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BiltInlineSheetModuleTest {
  private val host = (RuntimeEnvironment.getApplication() as MainApplication).reactHost
  private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

  /** Mounts the sheet with its content as JavaScript does, in MainActivity, and lets it settle. */
  private fun sheet(props: String): ReactHost.MountedView {
    val sheet = host.createView("BiltInlineSheet", activity, Json.parseToJsonElement(props).jsonObject)
    host.addChild(sheet, host.createView("InlineSheetContentView", activity, emptyMap()))
    // Replacing the content view means each sheet in a test is the only one on screen.
    activity.setContentView(sheet.view)
    settle()
    return sheet
  }

  /**
   * idleFor advances the looper's clock, so timed animations run to their end without real
   * waiting.
   */
  private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

  private fun command(sheet: ReactHost.MountedView, name: String, vararg args: Any) {
    // Int args become JSON numbers and anything else is cast to Boolean, so only Int and Boolean
    // arguments work here.
    host.viewCommand(sheet, name, args.map { if (it is Int) JsonPrimitive(it) else JsonPrimitive(it as Boolean) })
    settle()
  }

  private fun data(name: String) = host.events.filter { it.first == name }.map { (it.second as Map<*, *>)["data"] }

  /** The sheet's top edge in dp from the host's top. */
  private fun y() = data("onPositionChange").last().let { (it as Map<*, *>)["y"] as Double }

  /**
   * Height in px divided by density gives dp, and subtracting the snap point gives the expected
   * top: a host 640 dp high with a 200 dp point gives 440.
   */
  private fun top(sheet: ReactHost.MountedView, dp: Int) = sheet.view.height / sheet.view.resources.displayMetrics.density - dp.toDouble()

  @Test
  fun sheetShowsAtItsDetentAndSnapsFromJavaScript() {
    // Snap points are indexed in ascending order, [100, 200, 300], so initialIndex 1 is 200 dp,
    // index 2 is 300 and index 0 is 100.
    val sheet = sheet("""{"snapPoints":[300,100,200],"initialIndex":1,"dismissible":false,"springResponseTime":0.3}""")
    assertEquals(listOf(mapOf("index" to 1)), data("onDetentChange"))
    assertEquals(top(sheet, 200), y(), 1.0)

    command(sheet, "snapToIndex", 2, true)
    assertEquals(mapOf("fromIndex" to 1, "toIndex" to 2), data("onAnimateStart").last())
    assertEquals(mapOf("index" to 2), data("onDetentChange").last())
    assertEquals(top(sheet, 300), y(), 1.0)

    command(sheet, "snapToIndex", 0, false)
    assertEquals(top(sheet, 100), y(), 1.0)
  }

  @Test
  fun middleSnapPointsReportTheLastIndexAtTheTop() {
    val sheet = sheet("""{"snapPoints":[100,200,250,300],"initialIndex":0}""")
    // Asking for index 2 (250 dp) is reported as an animation to index 3 and settles at the 300 dp
    // top.
    command(sheet, "snapToIndex", 2, true)
    assertEquals(mapOf("fromIndex" to 0, "toIndex" to 3), data("onAnimateStart").last())
    assertEquals(mapOf("index" to 3), data("onDetentChange").last())
    assertEquals(top(sheet, 300), y(), 1.0)
  }

  @Test
  fun onlyDismissibleOrStartHiddenSheetsHide() {
    val fixed = sheet("""{"snapPoints":[100,200,300],"initialIndex":2,"dismissible":false}""")
    // Without dismissible, hide goes to index 0, the lowest point, instead of -1.
    command(fixed, "hide", true)
    assertEquals(mapOf("fromIndex" to 2, "toIndex" to 0), data("onAnimateStart").last())
    assertEquals(mapOf("index" to 0), data("onDetentChange").last())

    val dismissible = sheet("""{"snapPoints":[100,200,300],"initialIndex":1,"dismissible":true}""")
    command(dismissible, "hide", true)
    assertEquals(mapOf("index" to -1), data("onDetentChange").last())

    // Clearing leaves only the third sheet's events for the lookups below.
    host.events.clear()
    // A sheet that starts hidden at -1 may return to -1 even though it is not dismissible.
    val hidden = sheet("""{"snapPoints":[100,200,300],"initialIndex":-1,"dismissible":false}""")
    command(hidden, "snapToIndex", 1, true)
    assertEquals(mapOf("fromIndex" to -1, "toIndex" to 1), data("onAnimateStart").last())
    command(hidden, "hide", true)
    assertEquals(mapOf("index" to -1), data("onDetentChange").last())
  }

  @Test
  fun removingAnotherChildByIndexKeepsTheContent() {
    val sheet = sheet("""{"snapPoints":[100,200,300],"initialIndex":1}""").view as ViewGroup
    val other = View(activity)
    sheet.addView(other)
    // Removing the other view by its index must take only that view, leaving the content nested in
    // the first child of the sheet's first child.
    sheet.removeViewAt(sheet.indexOfChild(other))
    assertNull(other.parent)
    val container = (sheet.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
    assertTrue(container.getChildAt(0) is InlineSheetContentView)
  }
}
