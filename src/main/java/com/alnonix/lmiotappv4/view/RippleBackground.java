/*
 * Draws three filled rings that grow from the layout's centre and fade as they grow, beneath the
 * children, while a looping animation runs. The ValueAnimator built in startRippleAnimation stores
 * a 0–1 phase and asks for a redraw on each frame, and onDraw turns that phase into each ring's
 * radius and alpha. stopRippleAnimation, which also runs on detach, drops the animator, and onDraw
 * draws nothing without one.
 */
package com.alnonix.lmiotappv4.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * A layout that draws expanding, fading rings from its centre behind its children while the
 * ripple runs (alarms, searching, listening).
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLE_COUNT = 3;
    private static final long DURATION = 3000L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleBackground(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip onDraw by default, so without this no ring is painted.
        setWillNotDraw(false);
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        paint.setColor(a.getColor(0, 0xFFFF5722));
        a.recycle();
        paint.setStyle(Paint.Style.FILL);
    }

    public void startRippleAnimation() {
        // Returns early so repeated calls keep the one animator that is already running.
        if (isRippleAnimationRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Phase rises linearly from 0 to 1 over 3000 ms, then starts again at 0.
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phase = 0f;
        invalidate();
    }

    public boolean isRippleAnimationRunning() {
        return animator != null && animator.isStarted();
    }

    public void startRipple() {
        startRippleAnimation();
    }

    public void stopRipple() {
        stopRippleAnimation();
    }

    public boolean isRippling() {
        return isRippleAnimationRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the infinite animator so it stops invalidating a detached view.
        stopRippleAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // Rings sit a third of a cycle apart. At phase 0.5, f is 0.5, 0.833 and 0.167, so on a
            // 300×200 layout the radii are 50, 83 and 17.
            float f = (phase + (float) i / RIPPLE_COUNT) % 1f;
            // Alpha fades from 102 at the centre to 0 at the edge; an f of 0.5 gives 51.
            paint.setAlpha((int) (255 * (1f - f) * 0.4f));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * f, paint);
        }
    }
}
