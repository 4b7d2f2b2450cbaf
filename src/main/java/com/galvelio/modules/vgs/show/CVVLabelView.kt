/*
 * Hosts one VGS text label for a card CVV from the content path cvv, registers it with
 * VgsShowManager under the key cvv when built, and fills the host view with it. setTheme swaps
 * text and hint colours for light or dark.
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

class CVVLabelView(
  context: Context,
  appContext: AppContext
) : ExpoView(context, appContext) {

  val textView = VGSTextView(context).apply {
    setContentPath("cvv")
    // Text starts in the same colour as the hint until setTheme runs.
    setTextColor(Color.parseColor("#AFAFAF"))
    setHintTextColor(Color.parseColor("#AFAFAF"))
    textSize = TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_SP,
      18f,
      context.resources.displayMetrics
    )
    typeface = Typeface.DEFAULT_BOLD
    hint = "***"
  }

  init {
    VgsShowManager.registerLegacyView("cvv", textView)
    addView(textView, ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    ))
  }

  /**
   * Unrecognised modes keep the current colours.
   */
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
