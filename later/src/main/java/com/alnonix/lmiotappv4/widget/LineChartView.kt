/*
 * Draws a horizontally scrollable line chart of labelled values. setData copies the entries in
 * insertion order and precomputes every axis, grid line, label position and the value path into
 * the member lists and linePath. onDraw only replays these after moving the origin to the bottom
 * edge, so every stored y is a negative distance upward. The geometry uses width and height as
 * they are when setData runs. onTouchEvent turns horizontal drags into scrolling, clamped by
 * minScroll and contentWidth, both of which setData sets.
 */
package com.alnonix.lmiotappv4.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.alnonix.lmiotappv4.R
import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.random.Random
import kotlin.random.nextInt

class LineChartView(
    context: Context?,
    attrs: AttributeSet?
) : View(context, attrs, 0) {


    private var coordinateColor: Int = Color.GRAY
    private var valueLineColor: Int = Color.BLACK
    private var yAxisCount: Int = 5

    private val xAxisLine: LineSegment = LineSegment(
        PointF(),
        PointF()
    )
    private val yAxisLine: LineSegment =
        LineSegment(
            PointF(),
            PointF()
        )

    private val yLabels = ArrayList<TextLabel>()
    private val yGridLines = ArrayList<LineSegment>()
    private val zeroLabelPosition = PointF()
    private val linePath = Path()
    private val valueLabels = ArrayList<TextLabel>()
    private val valueGridLines = ArrayList<LineSegment>()
    private val xLabels = ArrayList<TextLabel>()
    private var xValueSpace: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, Resources.getSystem().displayMetrics)
    /**
     * Left scroll limit; it starts at 1 and becomes 0 once setData runs.
     */
    private var minScroll = 1
    /**
     * Total chart width from setData; the right scroll limit is contentWidth - width.
     */
    private var contentWidth = 0

    private var lastTouchX = 0f
    private var currentTouchX = 0f
    private val data = LinkedHashMap<String, Float>()


    private var axisPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var linePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var labelPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        if (attrs != null) {
            val ts = this.context.obtainStyledAttributes(attrs, R.styleable.LineChartView)
            coordinateColor = ts.getColor(R.styleable.LineChartView_te_lcv_coordinate_color, Color.GRAY)
            valueLineColor = ts.getColor(R.styleable.LineChartView_te_lcv_value_line_color, Color.BLACK)
            yAxisCount = ts.getInt(R.styleable.LineChartView_te_lcv_y_axis_count, 5)
            xValueSpace = ts.getDimension(
                R.styleable.LineChartView_te_lcv_x_value_space,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, Resources.getSystem().displayMetrics)
            )
            ts.recycle()
        }

        axisPaint.color = coordinateColor
        axisPaint.style = Paint.Style.FILL_AND_STROKE
        axisPaint.strokeWidth = 1f
        axisPaint.textSize = 25f

        linePaint.color = valueLineColor
        linePaint.strokeWidth = 2f
        linePaint.style = Paint.Style.FILL
        // Only the first frame draws the value grid lines at this alpha: onDraw leaves linePaint
        // as FILL with alpha 64, and later frames draw the grid lines with that state.
        linePaint.alpha = 126

        labelPaint.color = valueLineColor
        labelPaint.style = Paint.Style.FILL_AND_STROKE
        labelPaint.textSize = 25f
    }

    /**
     * Returns, in order, the largest value, the mean value and the widest key as measured by
     * labelPaint. maxValue starts at 0, so if every value is negative the reported maximum is 0.
     */
    private fun getComputeData(): FloatArray {
        var maxValue = 0f
        var totalValue = 0f
        var minTextWidth = 0f
        for ((key, value) in data) {
            maxValue = max(maxValue, value)
            totalValue += value
            minTextWidth = max(minTextWidth, labelPaint.measureText(key))
        }
        // With empty data the average is 0.
        val avgValue = if (data.isEmpty()) 0f else totalValue/data.size
        return floatArrayOf(maxValue, avgValue, minTextWidth)
    }

    override fun onDraw(canvas: Canvas) {
        // In the layout editor, each draw fills the chart with 51 random values between 100 and
        // 200.
        if (this.isInEditMode) {
            val mLinkedHashMap: LinkedHashMap<String, Float> = LinkedHashMap()
            for (i in 0..50) {
                val key = "2012-$i"
                val value: Float = Random.Default.nextInt(IntRange(100, 200)).toFloat()
                mLinkedHashMap[key] = value
            }
            setData(mLinkedHashMap)
        }
        // Moves the origin to the bottom edge, so the negative y values stored by setData land
        // above it.
        canvas.translate(0f, height.toFloat())
        // 坐标轴
        canvas.drawLine(yAxisLine.start.x, yAxisLine.start.y, yAxisLine.end.x, yAxisLine.end.y, axisPaint)
        canvas.drawLine(xAxisLine.start.x, xAxisLine.start.y, xAxisLine.end.x, xAxisLine.end.y, axisPaint)
        canvas.drawText("0", zeroLabelPosition.x, zeroLabelPosition.y, axisPaint)

        // y标签
        for (label in yLabels) {
            canvas.drawText(label.text, label.position.x, label.position.y, axisPaint)
        }
        for (line in yGridLines) {
            canvas.drawLine(line.start.x, line.start.y, line.end.x, line.end.y, axisPaint)
        }

        // 数据
        for (label in valueLabels) {
            canvas.drawText(label.text, label.position.x, label.position.y, labelPaint)
        }
        for (line in valueGridLines) {
            canvas.drawLine(line.start.x, line.start.y, line.end.x, line.end.y, linePaint)
        }

        // x标签
        for (label in xLabels) {
            canvas.drawText(label.text, label.position.x, label.position.y, axisPaint)
        }

        // 填充
        linePaint.style = Paint.Style.STROKE
        linePaint.alpha = 255
        canvas.drawPath(linePath, linePaint)
        linePaint.style = Paint.Style.FILL
        linePaint.alpha = 64
        canvas.drawPath(linePath, linePaint)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.rawX
            }
            MotionEvent.ACTION_MOVE -> {
                currentTouchX = event.rawX
                // Moving the finger left gives a positive delta and scrolls the content. For
                // example, with scrollX 300, width 720, contentWidth 1180 and delta 200, the
                // target 1220 is clamped to scrollTo(460, 0).
                val deltaX = (lastTouchX - currentTouchX).toInt()
                if (scrollX + deltaX < minScroll) {
                    scrollTo(minScroll, 0)
                } else if (scrollX + width + deltaX > contentWidth) {
                    scrollTo(contentWidth - width, 0)
                } else {
                    scrollBy(deltaX, 0)
                }
                lastTouchX = currentTouchX
            }
        }
        // Every event is consumed, including actions not handled above.
        return true
    }

    fun setData(newData: LinkedHashMap<String, Float>) {
        this.data.clear()
        this.data.putAll(newData)
        val maxValue: Float
        val pitchValue: Float
        val flArr = getComputeData()
        maxValue = flArr[0]
        // Top of the y scale is the maximum plus a sixth of the mean. Max 200 and mean 150 give
        // 225, so with 5 y axes the labels read 45.0, 90.0 up to 225.0.
        pitchValue = maxValue + flArr[1] / 6
        val computeFB = labelPaint.fontMetrics
        // The left margin is the widest key plus 16 dp; the y labels and the "0" label are centred
        // in it.
        val yPadding = flArr[2] + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics)
        // Height of the strip under the x axis, taken from the width of "0" plus 16 dp; the x
        // labels sit in this strip.
        val fontHeight =
            labelPaint.measureText("0") + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics)
        val mValueCanvasHeight = height - fontHeight
        // One xValueSpace per entry after the margin, at least the view width, plus one extra
        // slot. With a 100 px slot, 10 entries, an 80 px margin and width 720, this is max(1080,
        // 720) + 100 = 1180.
        val mValueCanvasWidth =
            max((xValueSpace * data.size) + yPadding, width.toFloat()) + xValueSpace
        minScroll = 0
        contentWidth = mValueCanvasWidth.toInt()
        yLabels.clear()
        yGridLines.clear()

        yAxisLine.apply {
            start.x = yPadding
            start.y = -fontHeight
            end.x = yPadding
            end.y = -mValueCanvasHeight
        }
        xAxisLine.apply {
            start.x = yPadding
            start.y = -fontHeight
            end.x = mValueCanvasWidth
            end.y = -fontHeight
        }

        zeroLabelPosition.apply {
            this.x = (yPadding - axisPaint.measureText("0")).absoluteValue / 2
            this.y = -(fontHeight - (computeFB.descent + computeFB.ascent.absoluteValue) / 2)
        }

        // Grid line i sits i * yAxisSpace above the bottom edge, so the last line is level with
        // the top of the y axis.
        val yAxisSpace: Float = mValueCanvasHeight / yAxisCount
        val pitchYAxisValue = pitchValue / yAxisCount

        for (i in 1..yAxisCount) {
            // 填充y轴坐标轴
            val y = yAxisSpace * i
            yGridLines.add(
                LineSegment(
                    PointF(yPadding, -y),
                    PointF(mValueCanvasWidth, -y)
                )
            )
            // 填充y轴标签
            val text = "%.1f".format(pitchYAxisValue * i)
            yLabels.add(
                TextLabel(
                    text,
                    PointF(
                        (yPadding - axisPaint.measureText(text)).absoluteValue / 2,
                        -(y - (computeFB.descent + computeFB.ascent.absoluteValue) / 2)
                    )
                )
            )
        }

        // 计算数据
        this.linePath.reset()
        linePath.moveTo(yPadding, -fontHeight)
        this.valueLabels.clear()
        this.valueGridLines.clear()
        this.xLabels.clear()
        var lastValue = 0f
        data.entries.forEachIndexed { index, entry ->
            val i = index + 1
            // 计算轴线
            val xAxis = i * xValueSpace + yPadding
            // Point height is measured from the bottom edge as a share of pitchValue. The guard
            // avoids dividing by zero when all values are 0.
            val yAxis: Float = if (pitchValue == 0f) 0f else (entry.value / pitchValue) * mValueCanvasHeight
            // 绘制数据折线
            linePath.lineTo(xAxis, -yAxis)
            // 添加y坐标标签
            val text = "%.1f".format(entry.value)
            val textWidth = labelPaint.measureText(text)
            // A value at least as high as the previous one gets its label raised by half the text
            // height; a lower value gets it dropped by the full text height. The first entry is
            // compared against 0.
            val labelY = if (entry.value >= lastValue)
                yAxis + (computeFB.descent + computeFB.ascent.absoluteValue) / 2 else
                yAxis - (computeFB.descent + computeFB.ascent.absoluteValue)
            valueLabels.add(
                TextLabel(
                    text,
                    PointF(
                        (xAxis - textWidth) + (textWidth / 2),
                        -labelY
                    )
                )
            )
            // 添加y坐标线
            valueGridLines.add(
                LineSegment(
                    PointF(xAxis, -fontHeight),
                    PointF(xAxis, -yAxis)
                )
            )
            // 添加x坐标标签
            val keyText = entry.key
            val keyWidth = labelPaint.measureText(keyText)
            xLabels.add(
                TextLabel(
                    keyText,
                    PointF(
                        (xAxis - keyWidth) + (keyWidth / 2),
                        -(fontHeight - (computeFB.descent + computeFB.ascent.absoluteValue))
                    )
                )
            )
            lastValue = entry.value
        }
        // Ends the path on the x axis at the far right, so the fill closes back to the baseline.
        linePath.lineTo(mValueCanvasWidth, -fontHeight)
        invalidate()
    }

    class LineSegment(var start: PointF, var end: PointF)
    class TextLabel(var text: String, var position: PointF)
}
