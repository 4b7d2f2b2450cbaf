package com.cyteria.checkout.analytics

/** A string-valued experiment flag and the value that means control. */
internal data class LDExperiment(val key: String, val controlValue: String)
