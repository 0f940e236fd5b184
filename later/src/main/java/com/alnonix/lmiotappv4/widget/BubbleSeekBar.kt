/*
 * Draws a horizontal track of evenly spaced, labelled points and marks one of them as selected.
 * dispatchDraw draws the track, the labels and the spacing. On its first pass, onLayout creates
 * one PointView child per label and places each child over its point, using the same spacing
 * formula so the children and labels line up. Selection is held in selectIndex: the track is
 * coloured up to that point, points at or before it take the highlight colour, and updateSelection
 * enlarges only the chosen point. Taps on a point go, with that point's index, to the listener set
 * through setOnBubbleItemClickListener.
 */
package com.alnonix.lmiotappv4.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.alnonix.lmiotappv4.R
import logging.logDebug

class BubbleSeekBar@JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
        ViewGroup(context, attrs, 0) {
    var normalColor: Int = Color.parseColor("#55000000")
    var highLightColor: Int = Color.parseColor("#33b5e5")
    /**
     * Labels, one per point. The setter re-measures the first and last labels because their
     * half-widths set the side margins used in dispatchDraw and onLayout, so the list must be
     * non-empty. It does not add or remove point children; onLayout creates those only once.
     */
    var pointList: List<String> = listOf("1", "2", "3", "4")
        set(value) {
            field = value
            firstLabelWidth = paint.measureText(value[0])
            lastLabelWidth = paint.measureText(value[value.size - 1])
            postInvalidate()
        }
    /**
     * Radius of an ordinary point circle (8dp). It is also used as the half-width offset when
     * placing children and when testing isSelected.
     */
    var pointRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics)
    /**
     * Radius drawn for the point marked by updateSelection (12dp).
     */
    var pointRadius2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics)
    /**
     * Index of the selected point. Its setter only redraws the track; the enlarged point is set by
     * updateSelection, which assigns this value after updating the children.
     */
    var selectIndex = DEFAULT_INDEX
        set(value) {
            field = value
            postInvalidate()
        }
    /**
     * Shared paint for the track and the labels; dispatchDraw switches its colour for each part.
     */
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var firstLabelWidth = 0f
    private var lastLabelWidth = 0f

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar)
        // Both attributes fall back to Color.BLUE when absent, so the initial colour values
        // declared above are replaced here in every case.
        highLightColor = array.getColor(R.styleable.BubbleSeekBar_highLightColor, Color.BLUE)
        normalColor = array.getColor(R.styleable.BubbleSeekBar_normalColor, Color.BLUE)
        array.recycle()

        paint.strokeWidth =
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        4f,
                        Resources.getSystem().displayMetrics
                )
        paint.strokeCap = Paint.Cap.ROUND
        paint.textSize =
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        14f,
                        Resources.getSystem().displayMetrics
                )
        // Measured after the 14dp text size is set just above, so the widths match the labels
        // drawn later.
        firstLabelWidth = paint.measureText(pointList[0])
        lastLabelWidth = paint.measureText(pointList[pointList.size - 1])
        paint.textAlign = Paint.Align.CENTER
    }

    /**
     * 更新选中状态
     */
    fun updateSelection(index: Int) {
        // Before the first layout there are no children, so the call returns without storing the
        // index. onLayout later reapplies whatever selectIndex holds.
        if (index >= childCount) {
            return
        }
        val count = childCount
        // Clears every point first, so only the chosen one is drawn with pointRadius2.
        for (i in 0 until count) {
            (getChildAt(i) as PointView).run {
                highlighted = false
                postInvalidate()
            }
        }
        val child = getChildAt(index) as PointView
        child.highlighted = true
        child.postInvalidate()
        "selectedIndex() $index".logDebug()
        selectIndex = index
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Spacing between point centres: the width, less 10dp on each side and half of each end
        // label, split into one gap fewer than there are labels. For example, at width 1000px,
        // density 1, end labels 10px wide and four labels: (1000 − 20 − 5 − 5) / 3 ≈ 323.3, with
        // points at 15, 338.3, 661.7 and 985.
        val interval = (width - TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f,
                Resources.getSystem().displayMetrics
        ) - firstLabelWidth / 2 - lastLabelWidth / 2) / (pointList.size - 1)
        // First point centre: a 10dp margin plus half the first label, so that label is not
        // clipped at the left edge.
        val startX = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10f,
                Resources.getSystem().displayMetrics
        ) + firstLabelWidth / 2
        val lineLength = width - TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f,
                Resources.getSystem().displayMetrics
        ) - firstLabelWidth / 2 - lastLabelWidth / 2
        // The unselected part of the track runs from the selected point to the end; the
        // highlighted part below runs from the start to the selected point.
        paint.color = normalColor
        canvas.drawLine(
                selectIndex * interval + startX,
                (height / 2f),
                startX + lineLength,
                height / 2f,
                paint
        )
        paint.color = highLightColor
        canvas.drawLine(
                startX,
                height / 2f,
                startX + interval * selectIndex,
                height / 2f,
                paint
        )

        // Labels are centred under their points, 30dp below the track line.
        for (i in pointList.indices) {
            paint.color = Color.BLACK
            canvas.drawText(
                    pointList[i],
                    startX + interval * i,
                    (height / 2f) + TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            30f,
                            Resources.getSystem().displayMetrics
                    ),
                    paint
            )
        }
        for (i in 0 until childCount) {
            val view = (getChildAt(i) as PointView)
            // A child's left edge is its centre minus pointRadius minus 10dp, so this test reduces
            // to selectIndex·interval ≥ i·interval − 10dp. With spacing wider than 10dp, points up
            // to and including the selected one take the highlight colour. With selectIndex 1 and
            // spacing 323, point 2 fails because 323 < 636.
            view.isSelected = startX + interval * selectIndex >= view.left + pointRadius
        }
        // Children are drawn after the track, so the circles sit on top of the line.
        super.dispatchDraw(canvas)
    }

    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Same spacing and start as in dispatchDraw; the two must stay in step for the children to
        // sit on the drawn points.
        val interval = (width - TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f,
                Resources.getSystem().displayMetrics
        ) - firstLabelWidth / 2 - lastLabelWidth / 2) / (pointList.size - 1)
        val startX = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10f,
                Resources.getSystem().displayMetrics
        ) + firstLabelWidth / 2
        // The points are added on the first pass only; each later pass lays out the same ones.
        if (childCount == 0) pointList.forEachIndexed { index, string ->
            addView(PointView(context))
        }

        for (i in 0 until childCount) {
            val view = (getChildAt(i))
            // Set on every layout pass. The holder is read at click time, so a listener assigned
            // after layout still receives the index i.
            view.setOnClickListener {
                itemClickHolder?.listener?.invoke(it, i)
            }
            // Each child is 2·pointRadius + 20dp wide and centred on its point. It spans the full
            // height, so its circle lands on the track line at height / 2.
            val left = startX + i * interval - pointRadius - TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    10f,
                    Resources.getSystem().displayMetrics
            )
            view.layout(
                    left.toInt(),
                    0,
                    (left + pointRadius * 2 + TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            20f,
                            Resources.getSystem().displayMetrics
                    )).toInt(),
                    measuredHeight
            )
        }
        // Reapplies the enlarged point for the current selectIndex now that children exist, since
        // updateSelection does nothing while there are none.
        updateSelection(selectIndex)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Height is fixed at 80dp regardless of the requested height.
        setMeasuredDimension(widthMeasureSpec, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f, Resources.getSystem().displayMetrics).toInt())
    }

    private var itemClickHolder: ItemClickHolder? = null

    /**
     * Replaces any earlier listener. Tapping a point only reports it; the selection does not
     * change.
     */
    fun setOnBubbleItemClickListener(onClick: (View, Int) -> Unit) {
        itemClickHolder = ItemClickHolder(onClick)
    }

    /**
     * Inner class, so it draws with the outer view's colours and radii, which are read on each
     * draw.
     */
    inner class PointView(context: Context) : View(context, null, 0) {
        /**
         * Set by updateSelection; chooses the larger radius.
         */
        var highlighted = false

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        init {
            paint.strokeWidth =
                    TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            4f,
                            Resources.getSystem().displayMetrics
                    )
            paint.strokeCap = Paint.Cap.ROUND
            paint.textSize =
                    TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            18f,
                            Resources.getSystem().displayMetrics
                    )
            paint.textAlign = Paint.Align.CENTER
            paint.color = normalColor
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // isSelected, set in the parent's dispatchDraw before the children draw, picks the
            // colour; highlighted picks the radius.
            if (isSelected) {
                paint.color = highLightColor
            } else {
                paint.color = normalColor
            }
            if (highlighted) {
                canvas.drawCircle((width / 2f), (height / 2f), pointRadius2, paint)
            } else {
                canvas.drawCircle((width / 2f), (height / 2f), pointRadius, paint)
            }
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            // Requests a square of the circle diameter plus 5dp, though the parent's onLayout
            // assigns the child its own bounds.
            val intValue =
                    (pointRadius * 2 + TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            5f,
                            Resources.getSystem().displayMetrics
                    )).toInt()
            setMeasuredDimension(
                    intValue,
                    (pointRadius * 2 + TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            5f,
                            Resources.getSystem().displayMetrics
                    )).toInt()
            )
        }
    }

    companion object {
        /**
         * Selection used until selectIndex or updateSelection changes it.
         */
        const val DEFAULT_INDEX = 0
    }
}
