package com.cyteria.checkout.analytics

/** One flag as the flag host evaluated it: its value (Boolean, JSONObject, String...) and variation. */
internal data class LDFlagEvaluation(val value: Any, val variationIndex: Int)
