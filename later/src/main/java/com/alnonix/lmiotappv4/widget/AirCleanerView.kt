/*
 * Draws a dial on a SurfaceView: a ring of tick marks, a circle inside it, and a thick dot that
 * travels around the circle. A lazily created ValueAnimator sweeps an angle from 0 to 360 forever,
 * and each update posts a frame to a dedicated HandlerThread, so drawing runs off the animator's
 * thread. surfaceCreated draws one still frame. toggleAnimation starts or resumes the motion,
 * pauseIfRunning pauses it, and setSpeed changes the time taken per turn. onDetachedFromWindow
 * stops the thread and the animator.
 */
package com.alnonix.lmiotappv4.widget

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.AttributeSet
import android.util.TypedValue
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import attrs.attribute
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.extensions.unsafeLazy

class AirCleanerView(context: Context, attrs: AttributeSet?) :
    SurfaceView(context, attrs, 0),
    SurfaceHolder.Callback {

    /**
     * Each duration is the time in milliseconds for one full 360-degree turn of the dot.
     */
    enum class AnimationSpeed(val duration: Long) {
        SLOW(8000L), MID(6000L), FAST(4000L)
    }

    /**
     * Set from getHolder() in init and used by every frame to lock and post the canvas.
     */
    private var holder: SurfaceHolder? = null
    /**
     * Holds the last locked canvas so that both drawFrame's finally block and the animator's error
     * handler can post it back.
     */
    private var canvas: Canvas? = null
    private var rotation = 0f
    /**
     * The circle and the dot sit this far inside the dial radius.
     */
    private val circleInset =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics).toInt()
    /**
     * Ticks run inward from radius minus 16dp to radius minus 32dp. At density 2 that is 32px to
     * 64px inside the radius.
     */
    private val tickStartOffset =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics).toInt()
    private val tickEndOffset = tickStartOffset +
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics).toInt()
    private var paint: Paint = Paint()
    private val center = Point(0, 0)
    private var backgroundColor: Int = Color.BLACK
    private var speed = AnimationSpeed.SLOW

    /**
     * The thread is started as soon as the view is built, because drawHandler needs its looper
     * right away.
     */
    private val drawThread = HandlerThread("DrawThread").apply {
        start()
    }
    /**
     * From API 28, createAsync gives a handler whose messages are not held back by synchronization
     * barriers.
     */
    private val drawHandler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        Handler.createAsync(drawThread.looper)
    else
        Handler(drawThread.looper)

    /**
     * Built on first use by any of the control methods. Its duration is read from speed at that
     * moment, and setSpeed updates it afterwards.
     */
    private val progressAnimator: ValueAnimator by unsafeLazy {
        ValueAnimator.ofFloat(0f, 360f)
            .apply {
                interpolator = LinearInterpolator()
                duration = speed.duration
                addUpdateListener {
                    // The angle is written on the animator's thread and read by drawFrame on the
                    // draw thread.
                    rotation = it.animatedValue as Float
                    drawHandler.post {
                        try {
                            drawFrame()
                        } catch (e: Exception) {
                            canvas?.let {
                                holder?.unlockCanvasAndPost(it)
                            }
                            drawThread.interrupt()
                        }
                    }
                }
                repeatCount = Animation.INFINITE
                repeatMode = ValueAnimator.RESTART
            }
    }

    /**
     * Draws the dial once, at the current rotation, so the surface shows it before any animation
     * starts.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        drawFrame()
    }

    override fun surfaceChanged(
        holder: SurfaceHolder,
        format: Int,
        width: Int,
        height: Int
    ) {

    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {

    }

    init {
        // If attribute returns a value, that value is used as a colour resource id. Otherwise the
        // background is white. Each frame is cleared to this colour.
        attribute(android.R.attr.windowBackground)?.let {
            backgroundColor = ContextCompat.getColor(context, it.toInt())
        } ?: run {
            backgroundColor = Color.WHITE
        }
        holder = getHolder()
        holder?.addCallback(this)
        // A translucent format lets the surface carry alpha instead of being opaque.
        holder?.setFormat(PixelFormat.TRANSLUCENT)
        paint.isAntiAlias = true
        val a = context.obtainStyledAttributes(attrs, R.styleable.AirCleanerView)
        // The ring colour comes from the view's color attribute and defaults to blue. The typed
        // array is recycled straight after it is read.
        paint.color = a.getColor(R.styleable.AirCleanerView_color, Color.BLUE)
        a.recycle()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1f
        paint.strokeCap = Paint.Cap.ROUND
    }

    fun pauseIfRunning() {
        // An animator that was never started is left alone, so calling this before toggleAnimation
        // has no effect.
        if (progressAnimator.isStarted) {
            progressAnimator.pause()
        }
    }

    /**
     * A paused animator is resumed and one that was never started is started. A running animator
     * is left running.
     */
    fun toggleAnimation() {
        if (progressAnimator.isStarted && progressAnimator.isPaused) {
            progressAnimator.resume()
            return
        }
        if (!progressAnimator.isStarted) {
            progressAnimator.start()
            return
        }
    }

    private fun drawFrame() {
        try {
            // lockCanvas can return null, for example before the surface exists. In that case
            // apply is skipped and nothing is drawn.
            canvas = holder?.lockCanvas()
            canvas?.apply {
                drawColor(backgroundColor)
                // The radius comes from half the width only. A width of 400px at density 2 gives a
                // radius of 392, ticks from 360 to 328, and a circle of radius 376.
                center.set(this@AirCleanerView.width / 2, this@AirCleanerView.height / 2)
                val radius = center.x -
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, Resources.getSystem().displayMetrics)
                translate(center.x.toFloat(), center.y.toFloat())
                save()
                paint.strokeWidth = 1f
                // There are 360 one-degree rotations with a line on even steps, which gives 180
                // ticks two degrees apart. save and restore undo the accumulated rotation before
                // the circle is drawn.
                for (i in 0..359) {
                    if (i % 2 == 0) {
                        drawLine(
                            radius - tickStartOffset, 0f, radius - tickEndOffset, 0f, paint
                        )
                    }
                    rotate(1f)
                }
                restore()
                paint.strokeWidth =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().displayMetrics)
                drawCircle(0f, 0f, radius - circleInset, paint)
                save()
                // Rotating by the animated angle puts the dot on the circle at that angle. The 8dp
                // stroke with a round cap makes the point show as a filled dot.
                rotate(rotation)
                paint.strokeWidth =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics)
                drawPoint(radius - circleInset, 0f, paint)
                restore()
            }
        } catch (e: Exception) {
            // A failed frame is skipped; the canvas is still released below.
        } finally {
            // Every canvas that was locked is posted back, even when drawing threw, so the surface
            // is not left locked.
            canvas?.let {
                holder?.unlockCanvasAndPost(it)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The looper is quit and pending draw messages are cleared. After that the animator is
        // stopped and its update listener removed, so no further frames are queued.
        drawThread.quit()
        drawHandler.removeCallbacksAndMessages(null)
        progressAnimator.apply {
            end()
            removeAllUpdateListeners()
            cancel()
        }
    }

    fun setSpeed(speed: AnimationSpeed) {
        if (this.speed == speed) {
            return
        }
        // Equal speeds return early. Otherwise a running animator is paused around the duration
        // change and then resumed, so it keeps going at the new pace.
        this.speed = speed
        val isStarted = progressAnimator.isStarted
        if (isStarted) {
            progressAnimator.pause()
        }
        progressAnimator.duration = speed.duration
        if (isStarted) {
            progressAnimator.resume()
        }
    }
}
