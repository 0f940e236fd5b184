/*
 * Draws one vertical rounded line per step up to max, each taller than the last. Bars below
 * strength are opaque and the rest use alpha 60. Every setter stores its value and calls
 * invalidate so onDraw repaints.
 */
package com.alnonix.lmiotappv4.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** Bars of rising height, as many filled as the strength, the rest faint. */
class SignalStrengthView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeCap = Paint.Cap.ROUND }
    private var max = 5
    private var strength = 0
    private var color = Color.BLACK

    fun setSignalStrengthMax(max: Int) {
        // Values below 1 become 1, so at least one bar is drawn.
        this.max = max.coerceAtLeast(1)
        invalidate()
    }

    fun setSignalStrength(strength: Int) {
        this.strength = strength
        invalidate()
    }

    fun setStrokeWidth(width: Int) {
        paint.strokeWidth = width.toFloat()
        invalidate()
    }

    fun setColor(color: Int) {
        this.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = (width - paddingLeft - paddingRight).toFloat()
        val h = (height - paddingTop - paddingBottom).toFloat()
        val half = paint.strokeWidth / 2
        val bottom = paddingTop + h - half
        for (i in 0 until max) {
            // Bars are spread evenly between the padded edges, inset by half the stroke. For
            // example, max 5, width 100 and stroke 10 give x = 5, 27.5, 50, 72.5 and 95 plus the
            // left padding. A single bar sits in the middle.
            val x = paddingLeft + half + (w - paint.strokeWidth) * (if (max == 1) 0.5f else i / (max - 1f))
            paint.color = color
            paint.alpha = if (i < strength) 255 else 60
            canvas.drawLine(x, bottom, x, bottom - (h - paint.strokeWidth) * (i + 1) / max, paint)
        }
    }
}
