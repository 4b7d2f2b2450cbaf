/*
 * Hosts one styled VGS text label that shows a gift card number from the content path cardNumber
 * and fills the host view. Construction makes it the one number label the gift card manager
 * tracks, and setTheme recolours it.
 */
package com.galvelio.modules.vgs.giftcard

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.ViewGroup
import com.verygoodsecurity.vgsshow.widget.VGSTextView
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.views.ExpoView

class GiftCardNumberLabelView(
  context: Context,
  appContext: AppContext
) : ExpoView(context, appContext) {

  /**
   * Initialised before the init block runs, so the manager receives an already configured label.
   */
  val textView = VGSTextView(context).apply {
    setContentPath("cardNumber")
    setTextColor(Color.parseColor("#000000"))
    setHintTextColor(Color.parseColor("#AFAFAF"))
    textSize = TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_SP,
      18f,
      context.resources.displayMetrics
    )
    typeface = Typeface.DEFAULT_BOLD
    hint = "**** **** **** ****"
  }

  init {
    VgsGiftCardShowManager.cardNumberView = textView
    addView(textView, ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    ))
  }

  /**
   * Any mode other than light or dark leaves the current colours unchanged.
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
