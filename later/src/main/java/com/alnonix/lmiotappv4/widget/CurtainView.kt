/*
 * Fills the view with a faint dark tint and draws a translucent white band, centred horizontally,
 * whose width follows progress on a 0–100 scale.
 */
package com.alnonix.lmiotappv4.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

class CurtainView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    var progress = 0f
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint()
    private val revealRect = RectF(0f, 0f, 0f, 0f)

    init {
        paint.style = Paint.Style.FILL
        paint.color = Color.parseColor("#BBFFFFFF")
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.parseColor("#20000000"))
        // Moving the origin to the horizontal centre lets the band be drawn symmetrically, from
        // −rightWidth to rightWidth.
        canvas.translate(width / 2f, 0f)

        // Layout previews show the band fully open.
        if (isInEditMode) {
            progress = 100f
        }
        // Half-width of the band: half the view less 56dp, scaled by progress. At 400px wide and
        // density 1, progress 50 gives (200 − 56) × 0.5 = 72, a band from x 128 to 272.
        val rightWidth = (width / 2f - TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            56f,
            Resources.getSystem().displayMetrics
        )) * progress / 100f
        revealRect.set(-rightWidth, 0f, rightWidth, height.toFloat())
        canvas.drawRect(revealRect, paint)
    }
}
