package com.galvelio.modules.vgs.show

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.ViewGroup
import com.verygoodsecurity.vgsshow.widget.VGSTextView
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.views.ExpoView

class MultiCardNumberLabelView(
  context: Context,
  appContext: AppContext
) : ExpoView(context, appContext) {

  private var cardUuid: String? = null
  private var last4: String? = null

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
    // Only an exact run of 16 digits is spaced, so "1234567812345678" becomes "1234 5678 1234
    // 5678".
    addTransformationRegex(Regex("(\\d{4})(\\d{4})(\\d{4})(\\d{4})"), "$1 $2 $3 $4")
  }

  /**
   * The property initializers above run first, so textView and last4 (null) are ready here. Moving
   * this block above them would read textView before it is assigned.
   */
  init {
    // Set default placeholder
    updatePlaceholder()
    addView(textView, ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    ))
  }

  /**
   * Set the card UUID for this view.
   * This registers this view with the VgsShowManager for reveal functionality.
   */
  fun setCardUuid(uuid: String) {
    cardUuid = uuid
    // Registered per card UUID. Calling again with another UUID registers the same view under that
    // one too.
    VgsShowManager.registerCardView(uuid, "cardNumber", textView)
  }

  /**
   * Sets what is passed; the value not passed stays.
   */
  fun configure(cardUuid: String? = this.cardUuid, last4: String? = this.last4) {
    cardUuid?.let { setCardUuid(it) }
    setLast4(last4)
  }

  /**
   * Set the last 4 digits to display in the placeholder.
   */
  fun setLast4(digits: String?) {
    last4 = digits
    updatePlaceholder()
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

  /** Reflects whether we have last4 for this card. */
  private fun updatePlaceholder() {
    // Null or empty last4 gives a fully masked hint. With "4321" the hint becomes "•••• •••• ••••
    // 4321", and the value is inserted as given.
    textView.hint = if (last4.isNullOrEmpty()) {
      "•••• •••• •••• ••••"
    } else {
      "•••• •••• •••• $last4"
    }
  }
}
