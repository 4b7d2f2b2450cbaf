package com.galvelio.modules.inlinesheet

import android.content.Context
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.facebook.react.uimanager.PointerEvents
import com.facebook.react.uimanager.ReactPointerEventsView

/**
 * CoordinatorLayout that reports BOX_NONE pointer events, so touches outside
 * its children pass through to the views beneath it.
 */
internal class PassThroughCoordinatorLayout(context: Context) :
  CoordinatorLayout(context), ReactPointerEventsView {
  /**
   * The coordinator fills the whole host, so it too must pass through touches that miss the sheet.
   */
  override val pointerEvents: PointerEvents = PointerEvents.BOX_NONE
}
