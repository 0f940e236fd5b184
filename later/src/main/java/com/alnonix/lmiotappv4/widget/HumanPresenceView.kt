/*
 * Draws a circular progress ring and a horizontal bar below its centre, both showing progress as a
 * share of max. onSizeChanged derives radius and arcBounds from the view size, and onDraw combines
 * them with the colours and widths read from XML in init. Setting max or progress invalidates the
 * view, but changing a colour or width property does not trigger a redraw by itself.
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
import com.alnonix.lmiotappv4.R
import kotlin.math.min

class HumanPresenceView(context: Context?, attrs: AttributeSet?) :
    View(context, attrs, 0) {

    private val pointPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var arcBounds = RectF()
    private var knobBounds = RectF()
    /**
     * Set in onSizeChanged and 0 until the first layout, so any earlier draw produces only
     * zero-size shapes.
     */
    private var radius = 0f

    var max = MAX_PROGRESS
        set(value) {
            field = value
            invalidate()
        }
    var progress: Float = 800f
        set(value) {
            field = value
            invalidate()
        }
    var progressBarColor = Color.BLACK
    var progressBarColor2 = Color.BLACK
    var progressWidth:Float = 0f
    var progressWidth2:Float = 0f
    var progressPointWidth:Float = 0f

    init {
        if(attrs!=null){
            val ts = this.context.obtainStyledAttributes(attrs, R.styleable.HumanPresenceView)
            progressBarColor = ts.getColor(R.styleable.HumanPresenceView_progressBarColor, Color.BLACK)
            progressWidth = ts.getDimension(R.styleable.HumanPresenceView_progressWidth, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics))
            progressPointWidth = ts.getDimension(R.styleable.HumanPresenceView_progressPointWidth, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, Resources.getSystem().displayMetrics))
            progressWidth2 = progressWidth*0.75f
            // Keeps the RGB of progressBarColor and replaces its alpha with 0x55, giving the
            // translucent shade used for the unfilled track and the bar outline.
            progressBarColor2 = (progressBarColor and 0xffffff) or 0x55000000
            ts.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Equals 360 * progress / max, so the defaults 800 of 1200 give 240 degrees; a progress of
        // 0 makes max/progress Infinity and the angle 0.
        val angle = (360f/(max / progress))
        pointPaint.color = progressBarColor

        val arc = Math.toRadians(angle.toDouble())
        val view_center_x = width / 2f
        val view_center_y = height / 2f
        val y1 = Math.sin(arc) * radius
        val x1 = Math.cos(arc) * radius
        canvas.save()
        // The -90 rotation moves angle 0 from three o'clock to twelve, so the arcs and the end dot
        // from x1/y1 grow clockwise from the top; save/restore keeps the bar below unrotated.
        canvas.rotate(-90f, view_center_x, view_center_y)
        arcPaint.color = progressBarColor2
        arcPaint.style = Paint.Style.STROKE
        arcPaint.strokeWidth = progressWidth2
        // The thinner track covers the part not yet reached, from angle to 360, and is drawn
        // before the filled arc.
        canvas.drawArc(arcBounds, angle, 360 - angle, false, arcPaint)
        arcPaint.color = progressBarColor
        arcPaint.strokeWidth = progressWidth
        canvas.drawArc(arcBounds, 0f, angle, false, arcPaint)
        // This dot marks the arc's start, at the top after rotation; the next dot marks the
        // current end point.
        canvas.drawCircle(view_center_x + radius, view_center_y, progressPointWidth, pointPaint)
        canvas.drawCircle(view_center_x + x1.toFloat(), view_center_y + y1.toFloat(), progressPointWidth, pointPaint)
        canvas.restore()

        val hlfSize = radius/2f
        // The bar is centred radius/2 below the centre, and its outline is radius/2 wide and
        // radius/8 tall: radius 200 px gives a 100 x 25 px outline 100 px down.
        val y_triangle = radius * (2/4f)
        arcPaint.color = progressBarColor2
        arcPaint.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics)
        knobBounds.set(view_center_x-(hlfSize/2f), view_center_y-(hlfSize/4f)/2f + y_triangle, view_center_x+(hlfSize/2f), view_center_y+(hlfSize/4f)/2f + y_triangle)
        canvas.drawRoundRect(knobBounds, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics), arcPaint)

        arcPaint.color = progressBarColor
        arcPaint.style = Paint.Style.FILL
        // Scales like the angle: hlfSize 100 with progress 800 of 1200 gives about 66.7 px of
        // fill.
        val hlfSizeLine = hlfSize/(max/progress)
        // The fill extends 2.5 dp beyond the outline at the left, top and bottom, and its right
        // edge is the outline's left edge plus 2.5 dp plus hlfSizeLine.
        knobBounds.set(
            view_center_x-(hlfSize/2f) - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, Resources.getSystem().displayMetrics),
            view_center_y-(hlfSize/4f)/2f - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, Resources.getSystem().displayMetrics) + y_triangle,
            view_center_x-(hlfSize/2f) + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, Resources.getSystem().displayMetrics) + hlfSizeLine,
            view_center_y+(hlfSize/4f)/2f + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, Resources.getSystem().displayMetrics) + y_triangle
        )
        canvas.drawRoundRect(knobBounds, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics), arcPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // min(w, h)/2 is integer division, and the 20 dp inset keeps the stroke and end dots
        // inside the view.
        radius = min(w, h)/2 - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics)
        arcBounds = RectF((w / 2).toFloat() - radius, (h / 2).toFloat()-radius, (w / 2).toFloat() + radius, (h / 2).toFloat() + radius)
        postInvalidate()
    }

    companion object {
        private const val MAX_PROGRESS = 1200f
    }
}
