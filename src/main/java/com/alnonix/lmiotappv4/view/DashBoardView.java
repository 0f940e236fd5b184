/*
 * Draws a circular gauge: a 270-degree arc track with a filled part, a tapered needle, a value
 * label under the hub, labels at both arc ends and a title along the bottom edge. onMeasure and
 * onSizeChanged fix the square arc box, the center and the needle length that every draw pass
 * reads. Callers set min, max and the texts; setProgress clamps a target and runs a ValueAnimator
 * that steps currentValue toward it, redrawing each frame.
 */
package com.alnonix.lmiotappv4.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.alnonix.lmiotappv4.R;

public class DashBoardView extends View {

    private String title;
    private String leftText;
    private String rightText;
    private String centerText = "";
    private Paint arcPaint;
    private Paint textPaint;
    private Paint needlePaint;
    private int backgroundColor = 0xff888888;
    private int progressColor = 0xff00ff00;
    /**
     * Clamped target from setProgress; the arcs and needle never read it directly.
     */
    private int progress;
    /**
     * Value actually shown by the arc and needle, moved toward progress by the animator.
     */
    private int currentValue;
    private RectF arcRect;
    private float centerX, centerY;
    private int needleLength;
    /**
     * Degrees run clockwise from three o'clock, so the dial starts at lower left (135), passes the
     * top and ends at lower right (405), leaving a 90-degree gap at the bottom.
     */
    private float startAngle = 135, sweepAngle = 270;
    private int min, max;
    private Path needlePath;
    private ValueAnimator animator;

    public DashBoardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public DashBoardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawArcs(canvas);
        drawTexts(canvas);
        // The needle is drawn last so it sits over the arcs and the center label.
        drawNeedle(canvas);
    }

    private void drawNeedle(Canvas canvas) {
        canvas.save();
        canvas.translate(centerX, centerY);
        // Maps the shown value onto the dial: with min 0, max 100 and currentValue 50 this gives
        // 135 + 270 * 50 / 100 = 270, pointing straight up.
        float angle = startAngle + sweepAngle * (currentValue - min) / (max - min);
        canvas.rotate(angle);
        int strokeWidth = dpToPx(8);
        // Tapered needle from the tip to a rounded base around the center
        needlePath.reset();
        // After the rotation the needle lies along positive x, with its tip at needleLength from
        // the center.
        needlePath.moveTo(needleLength, 0);
        needlePath.lineTo(0, strokeWidth / 2);
        float left = -strokeWidth / 2, top = -strokeWidth / 2;
        float right = strokeWidth / 2, bottom = strokeWidth / 2;
        RectF rectF = new RectF(left, top, right, bottom);
        needlePath.arcTo(rectF, 90, 180);
        needlePath.lineTo(0, -strokeWidth / 2);
        needlePath.close();
        canvas.drawPath(needlePath, needlePaint);
        canvas.restore();
    }

    private void drawArcs(Canvas canvas) {
        arcPaint.setColor(backgroundColor);
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, arcPaint);

        arcPaint.setColor(progressColor);
        // Uses the same fraction as the needle angle, so the filled arc ends where the needle
        // points.
        float sweepAngleProgressed = sweepAngle * (currentValue - min) / (max - min);
        canvas.drawArc(arcRect, startAngle, sweepAngleProgressed, false, arcPaint);
    }

    private void drawTexts(Canvas canvas) {
        // The size is set on every pass because one paint serves both the 18sp center label and
        // the 12sp labels below.
        textPaint.setTextSize(spToPx(18));
        Rect bounds = new Rect();
        textPaint.getTextBounds(centerText, 0, centerText.length(), bounds);
        float textWidth = textPaint.measureText(centerText);
        int textHeight = bounds.height();
        // The baseline sits one text height plus 16dp below the center, so the label clears the
        // needle hub.
        canvas.drawText(centerText, centerX - textWidth / 2, centerY + textHeight + dpToPx(16), textPaint);

        // Both end labels use the bottom of the arc box as their baseline and are inset 4dp from
        // its sides.
        float textY = arcRect.bottom;
        textPaint.setTextSize(spToPx(12));
        float textLeftX = arcRect.left + dpToPx(4);
        canvas.drawText(leftText, textLeftX, textY, textPaint);
        float textRightWidth = textPaint.measureText(rightText);
        float textRightX = arcRect.right - (textRightWidth + dpToPx(4));
        canvas.drawText(rightText, textRightX, textY, textPaint);
        float titleWidth = textPaint.measureText(title);
        float titleX = centerX - titleWidth / 2;
        // The title sits in the strip below the square gauge, 2dp above the view's bottom edge.
        float titleY = getHeight() - dpToPx(2);
        canvas.drawText(title, titleX, titleY, textPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the update listener from invalidating a view that is no longer attached.
        if (animator != null && animator.isRunning()) animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            // Any width that is not exact falls back to 150dp; the height spec is ignored.
            width = dpToPx(150);
        }
        // The extra 6dp below the square gauge leaves room for the title.
        int height = width + dpToPx(6);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = centerY = getMeasuredWidth() / 2f;
        needleLength = (int) (w * 0.40);
        // A square box of side w, inset 10px so the stroke, which is centered on the box edge, is
        // not clipped.
        arcRect = new RectF(10, 10, w - 10, w - 10);
    }

    public void setCenterText(String centerText) {
        this.centerText = centerText;
    }

    public void setLeftText(String text) {
        this.leftText = text;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Clamps against the min and max held at call time: with 0 and 100, 150 becomes 100 and -5
        // becomes 0.
        if (this.progress < min) this.progress = min;
        if (this.progress > max) this.progress = max;
        startAnimation();
    }

    public void setRightText(String text) {
        this.rightText = text;
    }

    public void setTitle(String text) {
        this.title = text;
    }

    private void initAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DashBoardView);
            title = a.getString(6);
            leftText = a.getString(1);
            rightText = a.getString(4);
            // Missing or empty attribute strings become "", so later measure and draw calls get
            // non-null text.
            if (TextUtils.isEmpty(title)) title = "";
            if (TextUtils.isEmpty(leftText)) leftText = "";
            if (TextUtils.isEmpty(rightText)) rightText = "";
            progressColor = a.getColor(5, 0xff00ff00);
            backgroundColor = a.getColor(0, 0xffffffff);
            min = a.getInt(3, 0);
            // The needle and arc start at min, so the first animation runs upward from min.
            currentValue = progress = min;
            max = a.getInt(2, 100);
            a.recycle();
        }

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(0xffffffff);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(dpToPx(6));
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        needlePaint.setColor(Color.WHITE);
        needlePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(spToPx(12));

        needlePath = new Path();
    }

    private int dpToPx(float value) {
        // Adding 0.5 before truncating rounds to nearest: at density 2.75, 6dp gives 16.5 + 0.5 =
        // 17px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private int spToPx(float value) {
        return (int) (value * getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    private void startAnimation() {
        // Cancelling first ensures only one animator writes currentValue at a time.
        if (animator != null) animator.cancel();
        // Starts from the value currently shown, where a cancelled animation left the needle.
        animator = ValueAnimator.ofInt(currentValue, progress);
        // Each move takes 700ms at constant speed, however far the needle travels.
        animator.setDuration(700);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                currentValue = (Integer) valueAnimator.getAnimatedValue();
                // Each frame triggers a redraw at the new value.
                invalidate();
            }
        });
        animator.start();
    }
}
