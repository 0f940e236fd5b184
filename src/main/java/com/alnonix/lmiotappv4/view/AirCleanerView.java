/*
 * Animates a dial made of a ring of short ticks, a thin circle and a thick dot that sweeps around
 * the circle. start() builds a linear ValueAnimator from 0 to 359. Its updates store the angle and
 * invalidate the view, and its end listener restarts the same animator, so the sweep loops until
 * stop() detaches the listeners and cancels it. setSpeed() only marks a pending change, which the
 * end listener applies before the next lap. onDraw() lays everything out from the width, and
 * onMeasure() keeps the view square.
 */
package com.alnonix.lmiotappv4.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AirCleanerView extends View {

    /**
     * Created anew by each start() call and cleared by stop(); it is null before the first start.
     */
    private ValueAnimator animator;
    private Paint paint;
    private final int dotSize = dpToPx(8);
    private final int tickStart = dpToPx(16);
    private final int tickEnd = tickStart + dpToPx(16);
    private Point center = new Point(0, 0);
    private float angle = 0;
    private Speed speed = Speed.SLOW;
    /**
     * Set by setSpeed() and consumed in the end listener, so a new duration takes effect from the
     * next full lap, not mid-sweep.
     */
    private boolean speedChangePending = false;
    private boolean running = false;

    public AirCleanerView(Context context) {
        this(context, null);
    }

    public AirCleanerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirCleanerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void start() {
        // One lap in degrees; with SLOW the dot takes 6000 ms per lap.
        animator = ValueAnimator.ofFloat(0, 359);
        animator.setDuration(speed.duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // apply a pending speed change before restarting the loop
                if(speedChangePending){
                    animation.setDuration(speed.duration);
                    speedChangePending = false;
                }
                // Restarts the same animator, so the sweep keeps looping until stop() removes this
                // listener.
                animation.start();
            }
        });
        animator.start();
        running = true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        center.set(getWidth() / 2, getHeight() / 2);

        // The radius comes from the width alone, 4 dp inside the edge; onMeasure makes the height
        // equal, so it fits both ways.
        float radius = center.x - dpToPx(4);

        canvas.translate(center.x,center.y);

        canvas.save();
        float preStrokeWidth = 1;
        paint.setStrokeWidth(preStrokeWidth);
        // 360 one-degree rotations bring the canvas back to where it started, but ticks are drawn
        // only on even degrees, giving 180 ticks, each running from 16 dp to 32 dp inside the
        // radius.
        for (int deg = 0; deg < 360; deg += 1) {
            if (deg %2 == 0){
                canvas.drawLine(radius - tickStart, 0, radius - tickEnd, 0, paint);
            }
            canvas.rotate(1);
        }
        canvas.restore();

        paint.setStrokeWidth(dpToPx(1));
        canvas.drawCircle(0, 0, radius-dotSize, paint);

        canvas.save();
        canvas.rotate(angle);

        // The wide stroke with the round cap set in initPaint turns drawPoint into an 8 dp dot
        // sitting on the circle at the current angle.
        paint.setStrokeWidth(dpToPx(8));
        canvas.drawPoint(radius-dotSize,0,paint);

        canvas.restore();
    }

    private int dpToPx(float dp) {
        // Uses scaledDensity and rounds to the nearest value: 8 dp at 2.0 gives 16.5, which
        // truncates to 16.
        return (int) (dp * getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int minSize = dpToPx(150);
        // Any mode other than EXACTLY, including AT_MOST, falls back to 150 dp; the height spec is
        // ignored and the view is made square.
        if (widthMode != MeasureSpec.EXACTLY) {
            size = minSize;
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setSpeed(Speed speed) {
        this.speed = speed;
        this.speedChangePending = true;
    }

    public enum Speed{
        /**
         * Each value is the duration of one lap in milliseconds.
         */
        SLOW(6000), MID(4000), FAST(2000);

        public final int duration;


        Speed(int duration) {
            this.duration = duration;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        if(animator != null) {
            // Listeners are removed first because cancel() also ends the animation, which would
            // otherwise fire the end listener and restart the loop.
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        running = false;
    }
}
