/*
 * Animates three filled circles that grow from a quarter of the view's half size to the full half
 * size while fading to transparent, above which a centre disk is drawn. onSizeChanged sets the
 * radii. startPulse builds one colour animator and one radius animator per ring, staggers their
 * delays and plays them together in animatorSet. Their listeners write rippleColors and
 * rippleRadii, which onDraw reads. stopPulse cancels the set.
 */
package com.alnonix.lmiotappv4.widget

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.alnonix.lmiotappv4.R
import kotlin.math.min

/**
 * 使用属性动画创建3层波纹动画
 * 1，效果表现为3层圆形波纹向外扩散同时颜色渐变为透明，直到扩散至控件最大边界
 * 2，使用[startPulse]的调用开始波纹动画，[stopPulse]的调用停止动画
 * 3，每组动画都是独立的动画控制器，其都有固定延时
 */
class RippleView(context: Context, attrs: AttributeSet?) : View(
    context,
    attrs, 0
) {

    private var maxRadius = 0f
    private var currentRadius = 0f
    var animatorSet: AnimatorSet? = null
    private val centerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val ripplePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var oneColor = Color.BLACK
    private var twoColor = Color.BLACK
    private var threeColor = Color.BLACK
    private val rippleColors = intArrayOf(Color.BLACK, Color.BLACK, Color.BLACK)
    /**
     * Live radius of each ring, written by the radius animators and reset to currentRadius by
     * onSizeChanged.
     */
    private val rippleRadii = floatArrayOf(0f,0f,0f)
    init {
        attrs.apply {
            val ts = context.obtainStyledAttributes(attrs, R.styleable.RippleView)
            oneColor = ts.getColor(R.styleable.RippleView_te_ripple_one_color, Color.BLACK)
            twoColor = ts.getColor(R.styleable.RippleView_te_ripple_two_color, Color.BLACK)
            threeColor = ts.getColor(R.styleable.RippleView_te_ripple_three_color, Color.BLACK)
            val cc = ts.getColor(R.styleable.RippleView_te_ripple_center_color, Color.BLACK)
            rippleColors[0] = oneColor
            rippleColors[1] = twoColor
            rippleColors[2] = threeColor
            centerPaint.color = cc
            ts.recycle()
        }
    }


    fun startPulse() {
        // Start and stop both go through post, so their cancel and rebuild run on the UI thread in
        // call order; each start first cancels any running set.
        post {
            animatorSet?.cancel()
            animatorSet = AnimatorSet().apply {
                playTogether(
                    mutableListOf<android.animation.Animator>().apply {
                        // Integer division gives 237 ms, so the rings start at 0, 237 and 474 ms.
                        val gaps = 950 / 4
                        rippleRadii.apply {
                            for (i in this.indices) {
                                // The source colours are used instead of rippleColors because the
                                // animators overwrite that array with faded values.
                                add(createColorAnimator(i, intArrayOf(oneColor, twoColor, threeColor)[i], gaps * i.toLong()))
                                add(createRadiusAnimator(i, gaps * i.toLong()))
                            }
                        }
                    })
                start()
            }
        }
    }

    fun stopPulse() {
        post {
            // Cancelling leaves rippleColors and rippleRadii at their last animated values, so the
            // redraw shows the rings where they stopped.
            animatorSet?.cancel()
            invalidate()
        }
    }

    private fun createColorAnimator(
        index: Int,
        color: Int,
        delay: Long
    ): ValueAnimator {
        return ValueAnimator.ofArgb(color, Color.TRANSPARENT).apply {
            addUpdateListener {
                rippleColors[index] = it.animatedValue as Int
                postInvalidate()
            }
            startDelay = delay
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
        }
    }

    private fun createRadiusAnimator(
        index: Int,
        delay: Long
    ): ValueAnimator {
        // The start and end radii are read when the animator is built, so they reflect the size
        // known at the time the posted block runs.
        return ValueAnimator.ofFloat(currentRadius, maxRadius).apply {
            addUpdateListener {
                rippleRadii[index] = it.animatedValue as Float
                postInvalidate()
            }
            startDelay = delay
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Rings are drawn in index order with the default fill style, so later rings cover earlier
        // ones; the centre disk is drawn last, on top.
        for (i in rippleRadii.indices) {
            ripplePaint.color = rippleColors[i]
            canvas.drawCircle(width / 2f, height / 2f, rippleRadii[i], ripplePaint)
        }
        canvas.drawCircle(width / 2f, height / 2f, currentRadius, centerPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        maxRadius = min(w / 2, h / 2).toFloat()
        // The centre disk radius and the rings' starting radius are both a quarter of maxRadius.
        currentRadius = maxRadius / 4
        for (i in rippleRadii.indices) {
            rippleRadii[i] = currentRadius
        }
    }

    companion object {
        private const val NO_OFFSET = 0
    }
}
