/*
 * An evaluated experiment value, whether it is control, and load status.
 */
package com.cyteria.checkout.analytics

internal data class LDExperimentVariant(val value: String, val isControl: Boolean, val flagsLoaded: Boolean)
