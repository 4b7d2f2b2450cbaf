/*
 * Hosts a VGS text label for a card number from the content path number, registered with
 * VgsShowManager under the key cardNumber on construction. Revealed digits are spaced into groups
 * of four, and setTheme recolours the label.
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

class CardNumberLabelView(
  context: Context,
  appContext: AppContext
) : ExpoView(context, appContext) {

  val textView = VGSTextView(context).apply {
    setContentPath("number")
    setTextColor(Color.parseColor("#AFAFAF"))
    setHintTextColor(Color.parseColor("#AFAFAF"))
    textSize = TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_SP,
      18f,
      context.resources.displayMetrics
    )
    typeface = Typeface.DEFAULT_BOLD
    hint = "**** **** **** ****"
    // The pattern needs 16 digits in a row, e.g. 1234567812345678 becomes 1234 5678 1234 5678; a
    // 15-digit value has no match.
    addTransformationRegex(Regex("(\\d{4})(\\d{4})(\\d{4})(\\d{4})"), "$1 $2 $3 $4")
  }

  init {
    // The registration key differs from the content path set above.
    VgsShowManager.registerLegacyView("cardNumber", textView)
    addView(textView, ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    ))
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
