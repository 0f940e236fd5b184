/*
 * Draws a battery icon: a rounded outline, an inner fill whose width follows progress divided by
 * maxProgress, and a terminal nub on the right. A progress of -1 means unknown and adds a diagonal
 * line across the body. Setting progress clamps the value and invalidates either the fill strip or
 * the whole view. onMeasure makes the view 56sp wide under an AT_MOST spec, and its height is
 * always three quarters of its width.
 */
package com.alnonix.lmiotappv4.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

class BatteryView(context: Context) : View(context, null, 0) {

    var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds: RectF = RectF()
    private val progressBounds = RectF()
    private var color = Color.BLACK

    private var strokeWidth = spToPx(1f).toFloat()

    /**
     * Values below -1 clamp to -1 and values above maxProgress clamp to it, so 150 with a maximum
     * of 100 becomes 100. Values between -1 and 0 are kept as given.
     */
    var progress = 100f
        set(value) {
            val wasUnknown = field == -1f
            field = when {
                value < -1 -> -1f
                value > maxProgress -> maxProgress
                else -> value
            }
            if (field != -1f && !wasUnknown) {
                // Only the fill strip, up to its widest extent, is redrawn in view coordinates;
                // -1, or leaving it, redraws the whole view because the diagonal spans it.
                val dx = spToPx(16f) / 2f
                // The fill rectangle is stored in coordinates shifted by onDraw's translate.
                // Adding dx and half the height maps it back to view pixels.
                val dy = (height shr 1).toFloat()
                postInvalidate(
                    (progressBounds.left + dx).toInt(),
                    (progressBounds.top + dy).toInt(),
                    (width - dx).toInt() + 1,
                    (progressBounds.bottom + dy).toInt() + 1
                )
            } else {
                postInvalidate()
            }
        }

    /**
     * Changing this does not re-clamp progress. A value of 0 makes the fill ratio divide by zero.
     */
    var maxProgress = 100f

    init {
        with(paint) {
            style = Paint.Style.STROKE
            strokeWidth = this@BatteryView.strokeWidth
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
    }

    fun spToPx(value: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel, so 16sp at a scaledDensity of
        // 2 becomes 32px.
        return (value * resources.displayMetrics.scaledDensity + 0.5f).toInt()
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = color
        // The body is the view width minus 16sp, centred horizontally, with its origin at the
        // vertical middle. For a 112px view at scaledDensity 2, the body is 80px, moveX is 16,
        // halfHeight is 24, and the corner radius is 5.
        val width = width - spToPx(16f)
        val moveX = (this.width - width) / 2f
        canvas.translate(moveX.toFloat(), (height shr 1).toFloat())
        val halfHeight = width * 3f / 5 / 2f
        bounds.set(0f, -halfHeight, width.toFloat(), halfHeight)
        paint.style = Paint.Style.STROKE
        canvas.drawRoundRect(bounds, width / 16f, width / 16f, paint)

        // The fill's right edge is the usable width times the fraction filled, but never less than
        // the inset. With an 80px body at 50%, the fill runs from 5 to 37.5. With progress at 0 or
        // -1 the fill collapses to zero width at 5.
        val progressBounds =
            (width - (width / 16f)) * (progress / maxProgress)

        bounds.set(
            width / 16f,
            -halfHeight + (width / 16f),
            if (progressBounds < (width / 16f)) width / 16f else progressBounds,
            halfHeight - (width / 16f)
        )
        // The fill rectangle is kept so that the progress setter can invalidate just that strip.
        this.progressBounds.set(bounds)
        paint.style = Paint.Style.FILL
        canvas.drawRect(bounds, paint)

        // The nub starts at the body's right edge. It is a tenth of the body width wide and half
        // the body height tall, centred vertically.
        bounds.set(
            width.toFloat(),
            -halfHeight / 2,
            width.toFloat() + width / 10f,
            halfHeight / 2,
        )
        paint.style = Paint.Style.FILL
        canvas.drawRect(bounds, paint)
        if (progress == -1f) {
            // The diagonal runs from the bottom-left corner to the top-right corner of the body.
            canvas.drawLine(0f, halfHeight, width.toFloat(), -halfHeight, paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // Under an AT_MOST spec the width is 56sp. Any other mode takes the spec size. The height
        // spec is ignored, so 56sp at a scaledDensity of 2 gives 112 by 84 pixels.
        val size =
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) spToPx(56f) else widthSize
        setMeasuredDimension(size, size * 3 / 4)
    }

    fun setColor(color: Int) {
        // The colour is applied to the outline, the fill, the nub and the diagonal on the next
        // draw.
        this.color = color
        postInvalidate()
    }
}
