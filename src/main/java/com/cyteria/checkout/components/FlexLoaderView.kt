/*
 * A custom view that animates itself. Each draw paints three dots, and while the view is shown it
 * advances the highlighted dot and schedules the next draw 300 ms later.
 */
package com.cyteria.checkout.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.cyteria.checkout.R

/**
 * Three-dot loader: one dot in the primary colour steps along the others, drawn in the secondary
 * colour, while the view is shown.
 */
class FlexLoaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var primaryColor = ContextCompat.getColor(context, R.color.flex_jewel_purple)
    private var secondaryColor = ContextCompat.getColor(context, R.color.flex_flavender)
    private var activeDot = 0

    fun setColors(primary: Int, secondary: Int) {
        primaryColor = primary
        secondaryColor = secondary
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The radius is the smaller of a ninth of the width and half the height. For example,
        // 90x20 gives a radius of 10 and dot centres at 15, 45 and 75, three radii apart.
        val radius = minOf(width / 9f, height / 2f)
        val cy = height / 2f
        for (i in 0 until 3) {
            paint.color = if (i == activeDot) primaryColor else secondaryColor
            canvas.drawCircle(width / 2f + (i - 1) * radius * 3f, cy, radius, paint)
        }
        // Once the view is hidden, no further draw is scheduled and the loop stops until something
        // else redraws it.
        if (isShown) {
            activeDot = (activeDot + 1) % 3
            postInvalidateDelayed(STEP_MS)
        }
    }

    private companion object {
        const val STEP_MS = 300L
    }
}
