package com.cyteria.checkout.types

/** Button style overrides; heightPt is the button height (pt from JS, applied as dp). */
data class ButtonStyles(val heightPt: Float? = null)
