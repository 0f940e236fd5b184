/*
 * Shows the progress of a control command as a bar that fills the view from the left, with a
 * percentage label at its leading edge. setProgress cancels any running animation and pending
 * messages. It then either jumps to a final or idle state, or animates the bar from 0 to the
 * target over 300 ms. StateHandler turns timed messages into state changes: a success or failure
 * display returns to idle after 2 s, and an animated progress that gets no further setProgress
 * call within 6 s turns into failure. Each state change is reported to the listener.
 */
package com.alnonix.lmiotappv4.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.alnonix.homeos.zzyzn.R;

import java.lang.ref.WeakReference;

public class ControlProgress extends View {

    /**
     * Fill color for the success state 100.
     */
    private static final int colorSuccess = Color.parseColor("#4CAF50");
    /**
     * Fill color for the failure state -1.
     */
    private static final int colorFailure = Color.parseColor("#f44336");
    private int primaryColor;
    private Paint textPaint;
    private Paint fillPaint;
    private StateHandler handler;
    private OnStateChangeListener stateListener;
    /**
     * 绘制状态
     * <p>
     * -1:绘制失败
     * 100:绘制完成
     * -2: 绘制准备
     * -3: 绘制中
     * </p>
     */
    private int state = -2;
    /**
     * 进度条位置
     */
    private Rect progressRect;
    /**
     * 进度NUMBER位置
     */
    private Rect textRect;
    /**
     * 进度
     */
    private int progress = 0;
    private ValueAnimator animator;

    public ControlProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        progressRect = new Rect();
        textRect = new Rect();

        TypedValue colorValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, colorValue, true);
        // Resolves the theme's primary color through its resource id, so the attribute must
        // reference a color resource.
        primaryColor = getResources().getColor(colorValue.resourceId);


        textPaint = new Paint();
        // Given in raw pixels, not scaled by density.
        textPaint.setTextSize(25);
        textPaint.setColor(0xFF000000);
        textPaint.setAntiAlias(true);

        String success = context.getString(R.string.home_adapter_control_success);
        String failure = context.getString(R.string.home_adapter_control_failure);

        fillPaint = new Paint();

        // Created in the constructor so setProgress can always clear and schedule messages on it.
        handler = new StateHandler(this);
    }

    /**
     * 设置状态
     */
    private void setState(int state) {
        this.state = state;
        // The listener is called synchronously on every change, including once per animation frame
        // while the state is -3.
        if (stateListener != null) {
            stateListener.onStateChanged(this.state);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the listener on detach stops later state changes from pending messages reaching
        // the owner of a removed view.
        if (stateListener != null) {
            stateListener = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        switch (state) {
            case -2:
                progressRect.left = 0;
                progressRect.top = 0;
                progressRect.right = 0;
                progressRect.bottom = height;
                fillPaint.setColor(primaryColor);
                canvas.drawRect(progressRect, fillPaint);
                break;
            case -1:
                progressRect.left = 0;
                progressRect.top = 0;
                progressRect.right = width;
                progressRect.bottom = height;
                fillPaint.setColor(colorFailure);
                canvas.drawRect(progressRect, fillPaint);
                // After 2 s the handler returns the view to idle (-2), which draws a zero-width
                // bar.
                handler.sendEmptyMessageDelayed(-1, 2000);
                break;
            case 100:
                progressRect.left = 0;
                progressRect.top = 0;
                progressRect.right = width;
                progressRect.bottom = height;
                fillPaint.setColor(colorSuccess);
                canvas.drawRect(progressRect, fillPaint);
                handler.sendEmptyMessageDelayed(100, 2000);
                break;
            default:
                // State -3 lands here: a width of 300 at 40 percent gives a 120 px bar with "40%"
                // ending at x = 120.
                int w =  width * progress / 100;
                progressRect.left = 0;
                progressRect.top = 0;
                progressRect.right = w;
                progressRect.bottom = height;
                fillPaint.setColor(primaryColor);
                canvas.drawRect(progressRect, fillPaint);
                drawTextRightAligned(w, height, canvas, textPaint, progress + "%");
                break;
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.stateListener = onStateChangeListener;
    }

    public interface OnStateChangeListener {
        void onStateChanged(int state);
    }

    public void setProgress(int progress) {
        // The animation is cancelled and all handler messages are cleared first, so a new value is
        // never overwritten by a frame from an earlier animation or by a stale timeout.
        if (animator != null) {
            animator.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (progress == -2) {
            setState(-2);
            postInvalidate();
        } else if (progress == -1) {
            setState(-1);
            postInvalidate();
        } else if (progress == 100) {
            setState(100);
            postInvalidate();
        } else {
            if (animator != null) {
                // Reuses the animator and its listener; the bar always restarts from 0.
                animator.setIntValues(0, progress);
            } else {
                animator = ValueAnimator.ofInt(0, progress);
                animator.setDuration(300);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        setState(-3);
                        ControlProgress.this.progress = (int) animation.getAnimatedValue();
                        ControlProgress.this.postInvalidate();
                    }
                });
            }
            // Only a later setProgress call removes the 6 s timeout queued below; otherwise the
            // view switches to failure.
            animator.start();
            // report failure if no final state arrives in time
            handler.sendEmptyMessageDelayed(-3, 6000);
        }
    }

    /**
     * Created without a looper argument, so it is bound to the looper of the thread that
     * constructs the view, and delayed messages are handled there.
     */
    static class StateHandler extends Handler {

        /**
         * A weak reference, so queued delayed messages do not keep a discarded view alive; once
         * the view is collected, handleMessage does nothing.
         */
        private WeakReference<ControlProgress> progressRef;

        StateHandler(ControlProgress controlProgress) {
            progressRef = new WeakReference<>(controlProgress);
        }

        @Override
        public void handleMessage(Message msg) {
            ControlProgress controlProgress = progressRef.get();
            if (controlProgress == null) {
                return;
            }
            // Message codes reuse state values: -1 and 100 mean a finished display has expired,
            // and -3 means the progress timed out.
            switch (msg.what) {
                case -1:
                case 100:
                    controlProgress.setState(-2);
                    controlProgress.postInvalidate();
                    break;
                case -3:
                    controlProgress.setState(-1);
                    controlProgress.postInvalidate();
                    break;
            }
        }
    }

    private void drawTextRightAligned(int right, int bottom, Canvas canvas, Paint paint, String text) {
        int textWidth = (int) paint.measureText(text);
        textRect.left = right - textWidth;
        textRect.top = 0;
        textRect.right = right;
        textRect.bottom = bottom;
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Centers the text vertically in the box: with height 60, top -24 and bottom 6, (60 - 6 -
        // 24) / 2 + 24 gives a baseline of 39.
        int baseline = (textRect.bottom - textRect.top - fontMetricsInt.bottom
                + fontMetricsInt.top) / 2 + textRect.top - fontMetricsInt.top;
        // Right alignment makes drawText treat x as the text's right end, so the label ends
        // exactly at the bar's edge.
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, textRect.right, baseline, paint);
    }
}
