/*
 * Mutable holder of one optional label per revealed card field.
 */
package com.galvelio.modules.vgs.show

import com.verygoodsecurity.vgsshow.widget.VGSTextView

data class CardViewSet(
  var cardNumberView: VGSTextView? = null,
  var expDateView: VGSTextView? = null,
  var cvvView: VGSTextView? = null
)
