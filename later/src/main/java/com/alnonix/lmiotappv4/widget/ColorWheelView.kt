/*
 * Lets the user pick a colour from a hue/saturation wheel at full brightness. onSizeChanged sizes
 * the wheel and renders it once into a bitmap; onDraw copies that bitmap and then draws the white
 * control dot. Touches move the dot, clamped to the wheel's edge. On release, the dot's angle
 * becomes the hue and its distance from the centre becomes the saturation, and the result goes to
 * the registered listener. After each release or cancel, touches are ignored for 1.5 seconds.
 * Setting color works the other way, placing the dot from the colour's hue and saturation.
 */
package com.alnonix.lmiotappv4.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 颜色选择器控件
 * @property wheelPaint 颜色轮的Paint
 * @property controlPaint 选择位置的Paint
 * @property color 选中的颜色值
 * @property maxRadius 最大的选色半径
 * @property lastPickTime 最后选色的时间(时间戳)
 */
class ColorWheelView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {
    private val wheelPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val controlPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Setting this only moves the dot and redraws; picks made by touch do not write back to it.
     */
    var color: Int = 0
        set(value) {
            field = value
            updateControlPoint()
            invalidate()
        }
    /**
     * Distance beyond which a touch is pulled back onto the rim; set equal to wheelRadius.
     */
    private var maxRadius = 0f
    private var lastPickTime: Long = 0
    /**
     * Quiet period after a pick, in milliseconds.
     */
    private val pickIntervalMillis: Long = 1500

    private var controlPointRadius: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics)
        set(value) {
            field = value
            invalidate()
        }
    private var ringPadding = 0f

    init {
        // Inset of the wheel from the view's edge: 5dp plus the dot radius, so a dot on the rim
        // stays inside the view.
        ringPadding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            5f,
            Resources.getSystem().displayMetrics
        ) + controlPointRadius

        controlPaint.color = Color.WHITE
        controlPaint.setShadowLayer(controlPointRadius / 2, 0f, 0f, Color.DKGRAY)
    }

    private var onColorSelectedListener: OnColorSelectedListener? = null
    /**
     * Holds -1 until onSizeChanged runs; updateControlPoint checks for that value.
     */
    private var wheelRadius = -1f
    private var controlPoint = Point(0, 0)

    companion object {
        /**
         * 计算两点与X轴之间的夹角
         * @param center 第一个点
         * @param targetPoint 目标点
         * @return 返回的夹角，Float类型
         */
        private fun angleBetween(center: Point, targetPoint: Point): Float {
            // acos of dx over the distance gives 0 to π. The sign flips for points above the
            // centre, because screen y grows downward, so the result spans −π to π.
            val dx = (targetPoint.x - center.x).toFloat()
            val dy = (targetPoint.y - center.y).toFloat()
            return acos((dx / sqrt(dx * dx + dy * dy)).toDouble()).toFloat() *
                        if (targetPoint.y < center.y) -1 else 1
        }
    }

    /**
     * 获得当前选中的的颜色
     * @return 返回颜色值
     */
    private val selectedColor: Int
        get() {
            // Negating makes the angle run counter-clockwise on screen, and 360 is added to
            // negative values, giving a hue from 0 to 360. A dot straight above the centre gives
            // −π/2, hence hue 90; a dot to the right gives hue 0 (red), which matches the start of
            // the sweep gradient.
            var angle =
                    -(angleBetween(Point(width / 2, height / 2), controlPoint) *
                            (180 / Math.PI))
            if (angle < 0) {
                angle += 360.0
            }

            val controlX = controlPoint.x.toFloat()
            val controlY = controlPoint.y.toFloat()
            // Saturation is the fraction of the radius: a dot 100px out on a 200px wheel gives
            // 0.5. Brightness stays at 1.
            val distance: Double =
                    Math.hypot(
                            (controlX - width / 2).toDouble(),
                            (controlY - height / 2).toDouble()
                    ) / wheelRadius

            return Color.HSVToColor(floatArrayOf(angle.toFloat(), distance.toFloat(), 1f))
        }

    /**
     * 获得控制点的位置
     */
    private fun updateControlPoint() {
        // With no size yet, the dot goes to the centre; onSizeChanged calls this again once the
        // radius is known.
        if (wheelRadius == -1f) {
            controlPoint = Point(width / 2, height / 2)
            return
        }
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)

        // Inverse of selectedColor: hue 90 at saturation 1 on a 200px wheel gives x 0, y −200,
        // straight above the centre.
        val len = wheelRadius * hsv[1]
        val x: Double = len * cos(-hsv[0] / (180 / Math.PI))
        val y: Double = len * sin(-hsv[0] / (180 / Math.PI))
        controlPoint = Point(width / 2 + x.toInt(), height / 2 + y.toInt())
    }

    private lateinit var colorWheelBitmap: Bitmap

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // colorWheelBitmap is built in onSizeChanged, which must run before the first draw.
        canvas.drawBitmap(colorWheelBitmap, 0f, 0f, wheelPaint)
        canvas.drawCircle(
            controlPoint.x.toFloat(),
            controlPoint.y.toFloat(),
            controlPointRadius,
            controlPaint
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        wheelRadius = (min(w / 2, h / 2) - ringPadding)
        updateControlPoint()
        maxRadius = wheelRadius

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        // Hues around the circle, starting and ending with red so the sweep closes without a seam.
        val colors = intArrayOf(
                Color.RED,
                Color.MAGENTA,
                Color.BLUE,
                Color.CYAN,
                Color.GREEN,
                Color.YELLOW,
                Color.RED
                )

        val sweepGradient = SweepGradient(width / 2f, height / 2f, colors, null)
        // White at the centre, fading to transparent at wheelRadius. CLAMP keeps the transparent
        // end colour beyond that radius, so drawing out to min/2 leaves the ring outside the wheel
        // empty.
        val radialShader =
                RadialGradient(
                        width / 2f,
                        height / 2f,
                        wheelRadius,
                        intArrayOf(Color.WHITE, 0),
                        null,
                        Shader.TileMode.CLAMP
                )

        val canvas = Canvas(bitmap)
        wheelPaint.shader = sweepGradient
        canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), wheelRadius, wheelPaint)

        wheelPaint.shader = radialShader
        canvas.drawCircle(
                (width / 2).toFloat(),
                (height / 2).toFloat(),
                (min(width, height) / 2).toFloat(),
                wheelPaint
        )

        // Cleared so that onDraw draws the bitmap without a shader.
        wheelPaint.shader = null
        colorWheelBitmap = bitmap
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val currentTime = System.currentTimeMillis()

        //控制选色频率
        if (currentTime - lastPickTime < pickIntervalMillis) {
            // Events inside the interval are still consumed, so a gesture that starts too soon is
            // ignored until the interval has passed.
            return true
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val centerX = (width / 2).toFloat()
                val centerY = (height / 2).toFloat()
                val distance = Math.hypot((event.x - centerX).toDouble(), (event.y - centerY).toDouble())
                // Touches outside the wheel are projected onto the rim at the same angle.
                if (distance > maxRadius) {
                    val pointCorrection = Point(event.x.toInt(), event.y.toInt())
                    val radiusCorrection = wheelRadius
                    val mCenter = Point(width / 2, height / 2)
                    val angle = angleBetween(mCenter, pointCorrection)
                    controlPoint =
                            Point(
                                    mCenter.x + (radiusCorrection * cos(angle.toDouble())).toInt(),
                                    mCenter.y + (radiusCorrection * sin(angle.toDouble())).toInt()
                            )
                } else {
                    controlPoint = Point(event.x.toInt(), event.y.toInt())
                }
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                // The colour comes from the dot's last DOWN or MOVE position, not from the UP
                // coordinates.
                lastPickTime = currentTime
                val color = selectedColor
                onColorSelectedListener?.onColorSelected(color)
            }
            MotionEvent.ACTION_CANCEL -> {
                lastPickTime = currentTime
            }
        }
        // Returning true for every event keeps MOVE and UP events arriving after DOWN.
        return true
    }

    /**
     * 设置颜色选择监听器
     */
    fun setOnColorSelectedListener(listener: OnColorSelectedListener) {
        this.onColorSelectedListener = listener
    }

    /**
     * 设置颜色选择监听器 Kotlin高阶函数回调
     */
    fun setOnColorSelectedListener(listener: (Int) -> Unit) {
        // The lambda is wrapped in FunctionColorListener. Either overload replaces the single
        // stored listener.
        this.onColorSelectedListener = FunctionColorListener(listener)
    }

    /**
     * 颜色选择监听接口
     */
    interface OnColorSelectedListener {
        fun onColorSelected(color: Int)
    }
}
