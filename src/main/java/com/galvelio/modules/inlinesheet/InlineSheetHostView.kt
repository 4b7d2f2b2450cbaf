package com.galvelio.modules.inlinesheet

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.facebook.react.uimanager.PointerEvents
import com.facebook.react.uimanager.ReactPointerEventsView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.viewevent.EventDispatcher
import expo.modules.kotlin.views.ExpoView

/**
 * Host view for the inline bottom sheet. The sheet content is placed in a
 * container driven by a Material BottomSheetBehavior inside a coordinator,
 * which handles drag, snapping and settle animations natively.
 */
@SuppressLint("ViewConstructor")
internal class InlineSheetHostView(context: Context, appContext: AppContext) :
  ExpoView(context, appContext), ReactPointerEventsView {
  // BOX_NONE: touches outside the sheet content fall through to views below.
  override val pointerEvents: PointerEvents = PointerEvents.BOX_NONE

  private val coordinator = PassThroughCoordinatorLayout(context)
  private val sheetContainer = FrameLayout(context)
  private val behavior = BottomSheetBehavior<FrameLayout>()
  private var contentView: InlineSheetContentView? = null

  // Snap points in dp, sorted ascending: peek, half-expanded, ..., expanded.
  private var snapPointsDp: List<Double> = emptyList()
  private var configured = false

  // Last detent index reported through onDetentChange (-1 when hidden).
  private var lastReportedIndex = 0

  // Whether the sheet can be dragged down to the hidden state.
  var dismissible: Boolean = false
    set(value) {
      field = value
      if (configured) behavior.isHideable = value
    }

  // Detent index applied on the first configuration; a negative value starts hidden.
  var initialIndex = 0

  private val onPositionChange by EventDispatcher()
  private val onDetentChange by EventDispatcher()
  private val onAnimateStart by EventDispatcher()

  private val density: Float get() = resources.displayMetrics.density

  init {
    behavior.apply {
      // Needed for halfExpandedRatio and expandedOffset to take effect; with fit-to-contents the
      // behavior ignores both.
      isFitToContents = false
      skipCollapsed = false // collapsed must stay reachable when dismissible
    }
    val params = CoordinatorLayout.LayoutParams(
      LayoutParams.MATCH_PARENT,
      LayoutParams.MATCH_PARENT
    ).apply { this.behavior = this@InlineSheetHostView.behavior }
    coordinator.addView(sheetContainer, params)
    // Calls super because the overridden addView redirects sheet content into sheetContainer.
    super.addView(
      coordinator,
      LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT
      )
    )

    behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
      override fun onSlide(bottomSheet: View, slideOffset: Float) {
        emitPosition(bottomSheet.top)
      }

      override fun onStateChanged(bottomSheet: View, state: Int) {
        emitPosition(bottomSheet.top)
        val index: Int? = when (state) {
          // Only three resting detents exist: collapsed is 0, half-expanded is always 1, expanded
          // is the last index. Snap points between 1 and the last are never reported.
          BottomSheetBehavior.STATE_EXPANDED -> snapPointsDp.size - 1
          BottomSheetBehavior.STATE_HALF_EXPANDED -> 1
          BottomSheetBehavior.STATE_COLLAPSED -> 0
          BottomSheetBehavior.STATE_HIDDEN -> -1
          else -> null // DRAGGING/SETTLING are not reported
        }
        if (index != null) {
          lastReportedIndex = index
          onDetentChange(mapOf("index" to index))
        }
      }
    })
  }

  override fun addView(child: View, index: Int) {
    if (child is InlineSheetContentView) {
      // The sheet content goes into the behavior-driven container rather than
      // directly into the host.
      contentView = child
      sheetContainer.addView(child, FrameLayout.LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT
      ))
      configureIfReady()
    } else {
      super.addView(child, index)
    }
  }

  override fun removeView(view: View) {
    if (view is InlineSheetContentView) {
      detachContent(view)
    } else {
      super.removeView(view)
    }
  }

  override fun removeViewAt(index: Int) {
    // The coordinator holds the sheet content's place among the host's children.
    contentView?.takeIf { getChildAt(index) === coordinator }?.let { detachContent(it) } ?: super.removeViewAt(index)
  }

  private fun detachContent(content: InlineSheetContentView) {
    sheetContainer.removeView(content)
    if (contentView === content) contentView = null
  }

  fun setSnapPoints(points: List<Double>) {
    snapPointsDp = points.sorted()
    // Clearing the flag lets the new sizes be applied. If the host has no height yet, this waits
    // for the next layout.
    configured = false
    configureIfReady()
  }

  fun snapToIndex(index: Int, animated: Boolean) {
    if (!configured) {
      // Not laid out yet: remember the index for the first configuration.
      initialIndex = index
      return
    }
    onAnimateStart(mapOf(
      "fromIndex" to lastReportedIndex,
      "toIndex" to reportedFor(index)
    ))
    // State transitions are animated by the behavior.
    behavior.state = stateFor(index)
  }

  fun hide(animated: Boolean) {
    // The sheet is truly hidden only when dismissible or when it was set to start hidden.
    if (!dismissible && initialIndex >= 0) {
      // A non-dismissible sheet is collapsed to its first detent instead of hidden.
      snapToIndex(0, animated)
      return
    }
    if (!configured) {
      // Not laid out yet: start hidden on the first configuration.
      initialIndex = -1
      return
    }
    onAnimateStart(mapOf(
      "fromIndex" to lastReportedIndex,
      "toIndex" to -1
    ))
    // The behavior accepts STATE_HIDDEN only when hideable. This stays set until the dismissible
    // setter or a new configuration changes it.
    behavior.isHideable = true
    behavior.state = BottomSheetBehavior.STATE_HIDDEN
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    configureIfReady()
  }

  private fun configureIfReady() {
    // Runs once per snap-point set. It needs a measured height, at least three points and attached
    // content, and is retried from addView, setSnapPoints and every onLayout.
    if (configured || height == 0 || snapPointsDp.size < 3 || contentView == null) return
    configured = true

    // Example: density 2, host 800 px, points 100/200/300 dp give peek 200 px, ratio 400/800 =
    // 0.5, expandedOffset 800 - 600 = 200 px.
    val peekPx = (snapPointsDp[0] * density).toInt()
    val midPx = (snapPointsDp[1] * density).toFloat()
    val topPx = (snapPointsDp.last() * density).toInt()

    behavior.apply {
      peekHeight = peekPx
      // The half-expanded detent is a ratio of the host height; the expanded
      // detent is an offset from the top of the host.
      halfExpandedRatio = (midPx / height).coerceIn(0.01f, 0.99f)
      // Clamped so a top detent taller than the host pins the sheet to the host's top.
      expandedOffset = (height - topPx).coerceAtLeast(0)
      // Sheets that start hidden must be hideable even when not dismissible.
      isHideable = dismissible || initialIndex < 0
    }

    val startIndex = initialIndex
    // Seeded here because the next onAnimateStart reads it as fromIndex, possibly before any state
    // callback.
    lastReportedIndex = if (startIndex < 0) -1 else startIndex
    behavior.state = stateFor(startIndex)
  }

  /**
   * Matches what onStateChanged will report, so toIndex equals the later onDetentChange index.
   */
  private fun reportedFor(index: Int): Int =
    when {
      index < 0 -> -1
      index == 0 -> 0
      index == 1 -> 1
      else -> snapPointsDp.size - 1
    }

  private fun emitPosition(topPx: Int) {
    // y is the sheet's top edge in dp from the host top; 400 px at density 2 gives 200.
    onPositionChange(mapOf("y" to topPx.toDouble() / density))
  }

  private fun stateFor(index: Int) = when {
    index < 0 -> BottomSheetBehavior.STATE_HIDDEN
    index == 0 -> BottomSheetBehavior.STATE_COLLAPSED
    index == 1 -> BottomSheetBehavior.STATE_HALF_EXPANDED
    else -> BottomSheetBehavior.STATE_EXPANDED
  }
}
