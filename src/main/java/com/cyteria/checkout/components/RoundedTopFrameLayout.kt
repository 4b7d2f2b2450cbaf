/*
 * Clips a FrameLayout's children to a shape with rounded top corners and square bottom corners.
 * The path is rebuilt whenever the size changes and applied around child drawing.
 */
package com.cyteria.checkout.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * FrameLayout that clips its content to rounded top corners.
 */
internal class RoundedTopFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {
    /**
     * 20dp converted to pixels, so at density 3.0 this is 60px.
     */
    private val cornerRadius: Float = resources.displayMetrics.density * 20f
    private val clipPath = Path()
    private val rect = RectF()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        rect.set(0f, 0f, w.toFloat(), h.toFloat())
        clipPath.reset()
        // The radii array holds x/y pairs for top-left, top-right, bottom-right and bottom-left,
        // so only the top two corners round.
        clipPath.addRoundRect(
            rect,
            floatArrayOf(
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                0f, 0f,
                0f, 0f,
            ),
            Path.Direction.CW,
        )
    }

    override fun dispatchDraw(canvas: Canvas) {
        val saved = canvas.save()
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(saved)
    }
}
