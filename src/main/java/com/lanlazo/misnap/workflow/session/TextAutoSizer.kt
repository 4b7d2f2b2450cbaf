package com.lanlazo.misnap.workflow.session

import android.os.Build
import android.util.TypedValue
import android.widget.TextView
import kotlin.math.abs

/**
 * Utility for applying table-based text sizes to [TextView] views in place of
 * Android's auto-sizing.
 *
 * ## How It Works
 *
 * 1. Reads the current text size from the [TextView] in SP
 * 2. Picks the table from [sizeTables] whose scale is closest to the given scale
 * 3. Applies the mapped (or interpolated) size in DIP and disables default auto-sizing
 */
internal object TextAutoSizer {

    /**
     * Scaling tables indexed by global scale value.
     *
     * Each table maps original text sizes (in SP) to scaled text sizes.
     */
    private val sizeTables: Map<Float, Map<Float, Float>> = mapOf(
        1.05f to mapOf(
            8f to 8.4f,
            10f to 10.5f,
            12f to 12.6f,
            14f to 14.8f,
            18f to 18.6f,
            20f to 20.6f,
            24f to 24.4f,
            30f to 30f,
            100f to 100f,
        ),

        1.1f to mapOf(
            8f to 8.8f,
            10f to 11.0f,
            12f to 13.2f,
            14f to 15.6f,
            18f to 19.2f,
            20f to 21.2f,
            24f to 24.8f,
            30f to 30f,
            100f to 100f
        ),

        1.15f to mapOf(
            8f to 9.2f,
            10f to 11.5f,
            12f to 13.8f,
            14f to 16.4f,
            18f to 19.8f,
            20f to 21.8f,
            24f to 25.2f,
            30f to 30f,
            100f to 100f
        ),

        1.2f to mapOf(
            8f to 9.6f,
            10f to 12f,
            12f to 14.4f,
            14f to 17.2f,
            18f to 20.4f,
            20f to 22.4f,
            24f to 25.6f,
            30f to 30f,
            100f to 100f
        ),

        1.3f to mapOf(
            8f to 10.4f,
            10f to 13f,
            12f to 15.6f,
            14f to 18.8f,
            18f to 21.6f,
            20f to 23.6f,
            24f to 26.4f,
            30f to 30f,
            100f to 100f
        ),

        1.5f to mapOf(
            8f to 12f,
            10f to 15f,
            12f to 18f,
            14f to 22f,
            18f to 24f,
            20f to 26f,
            24f to 28f,
            30f to 30f,
            100f to 100f
        ),

        1.8f to mapOf(
            8f to 14.4f,
            10f to 18f,
            12f to 21.6f,
            14f to 24.4f,
            18f to 26f,
            20f to 30f,
            24f to 32f,
            30f to 34f,
            100f to 100f
        )
    )

    /**
     * Default size table, used when no table is found in [sizeTables].
     */
    private val defaultSizeTable: Map<Float, Float> = mapOf(
        8f to 12f,
        10f to 15f,
        12f to 18f,
        14f to 22f,
        18f to 24f,
        20f to 26f,
        24f to 28f,
        30f to 30f,
        100f to 100f
    )

    /**
     * Resize [textView] using the size table closest to [scale] and disable
     * default auto-sizing.
     *
     * @param textView The [TextView] to auto-size
     * @param scale The global scale used to pick the size table
     */
    fun applyAutoSize(textView: TextView, scale: Float) {
        val textSizeSp = getTextSizeSp(textView)
        val table = findSizeTable(scale)
        // Exact lookup uses Float equality, so only sizes that convert back to exactly a key hit
        // the table. For example, 16sp with the 1.2 table interpolates to 18.8.
        val finalTextSize = table[textSizeSp] ?: interpolateSize(table, textSizeSp, scale)

        // While auto-sizing is on, setTextSize has no effect, so auto-sizing must be turned off
        // first.
        textView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE)
        // DIP rather than SP, so the system font scale is not applied again on top of the table
        // value.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, finalTextSize)
    }

    /**
     * Find the scaling table whose key is closest to the given global scale,
     * or the default table if none is found.
     */
    private fun findSizeTable(scale: Float): Map<Float, Float> {
        // Scales outside the table range use the end tables. For example, 1.0 uses the 1.05 table
        // and 2.0 uses the 1.8 table.
        val closestKey = sizeTables.keys.minByOrNull { abs(it - scale) }
        return closestKey?.let { sizeTables[it] } ?: defaultSizeTable
    }

    /**
     * Get the current text size of a [TextView] in SP units.
     *
     * Handles both Android 14+ (API 34) and earlier versions.
     */
    private fun getTextSizeSp(view: TextView): Float {
        // From API 34, font scaling can be non-linear, so dividing by scaledDensity would not give
        // the true SP size.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            TypedValue.deriveDimension(
                TypedValue.COMPLEX_UNIT_SP,
                view.textSize,
                view.context.resources.displayMetrics
            )
        } else {
            view.textSize / view.context.resources.displayMetrics.scaledDensity
        }
    }

    /**
     * Interpolate a scaled size for text sizes not explicitly in the table.
     *
     * Linear interpolation between the surrounding defined sizes. Sizes below the
     * smallest key are multiplied by [scale]; sizes above the largest key are kept.
     */
    private fun interpolateSize(
        table: Map<Float, Float>,
        textSize: Float,
        scale: Float
    ): Float {
        // Try to find exact values first
        table[textSize]?.let { return it }

        // Linear interpolation
        val sortedKeys = table.keys.sorted()
        val lowerKey = sortedKeys.lastOrNull { it <= textSize }
        val upperKey = sortedKeys.firstOrNull { it >= textSize }

        return when {
            // Below the smallest key (8sp), the size scales linearly. For example, 6sp at 1.2
            // gives 7.2.
            lowerKey == null -> textSize * scale
            // Above the largest key (100sp), the size stays unchanged.
            upperKey == null -> textSize
            else -> {
                val lowerValue = table.getValue(lowerKey)
                val upperValue = table.getValue(upperKey)
                // For example, 16sp in the 1.2 table gives 17.2 + (16 - 14) * (20.4 - 17.2) / (18
                // - 14) = 18.8.
                lowerValue + (textSize - lowerKey) * (upperValue - lowerValue) / (upperKey - lowerKey)
            }
        }
    }
}
