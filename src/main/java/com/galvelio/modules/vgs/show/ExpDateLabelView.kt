/*
 * Hosts a VGS text label for a card expiry date from the content path expirationDate, registered
 * with VgsShowManager under the key expDate as soon as it is built. The label fills the host view,
 * and setTheme recolours it.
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

class ExpDateLabelView(
  context: Context,
  appContext: AppContext
) : ExpoView(context, appContext) {

  val textView = VGSTextView(context).apply {
    setContentPath("expirationDate")
    // Text and hint share one colour until a theme is applied.
    setTextColor(Color.parseColor("#AFAFAF"))
    setHintTextColor(Color.parseColor("#AFAFAF"))
    textSize = TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_SP,
      18f,
      context.resources.displayMetrics
    )
    typeface = Typeface.DEFAULT_BOLD
    hint = "MM/YY"
  }

  init {
    VgsShowManager.registerLegacyView("expDate", textView)
    addView(textView, ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    ))
  }

  /**
   * Only light and dark are handled; other modes keep the current colours.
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
