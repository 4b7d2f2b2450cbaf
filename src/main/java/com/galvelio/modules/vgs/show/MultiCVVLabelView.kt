/*
 * Hosts a VGS text label for the CVV of one card among several, reading the content path cvv.
 * Unlike the single-card CVV label, construction registers nothing: the label joins VgsShowManager
 * only once configure or setCardUuid supplies a card UUID. setTheme recolours text and hint.
 */
package com.galvelio.modules.vgs.show

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.ViewGroup
import com.verygoodsecurity.vgsshow.widget.VGSTextView
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.views.ExpoView

class MultiCVVLabelView(
  context: Context,
  appContext: AppContext
) : ExpoView(context, appContext) {

  val textView = VGSTextView(context).apply {
    setContentPath("cvv")
    setTextColor(Color.parseColor("#000000"))
    setHintTextColor(Color.parseColor("#AFAFAF"))
    textSize = TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_SP,
      18f,
      context.resources.displayMetrics
    )
    typeface = Typeface.DEFAULT_BOLD
    hint = "•••"
  }

  /**
   * Registration waits here because the card UUID is not known at construction.
   */
  init {
    addView(textView, ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    ))
  }

  /**
   * Passes the UUID straight to setCardUuid, so both entry points register identically.
   */
  fun configure(cardUuid: String) = setCardUuid(cardUuid)

  /**
   * Set the card UUID for this view.
   * This registers this view with the VgsShowManager for reveal functionality.
   */
  fun setCardUuid(uuid: String) {
    VgsShowManager.registerCardView(uuid, "cvv", textView)
  }

  fun setTheme(mode: String) {
    when (mode) {
      "light" -> {
        textView.setTextColor(Color.parseColor("#000000"))
        textView.setHintTextColor(Color.parseColor("#3D3D3D"))
      }
      "dark" -> {
        textView.setTextColor(Color.parseColor("#FFFFFF"))
        textView.setHintTextColor(Color.parseColor("#CBCBCB"))
      }
    }
  }
}
