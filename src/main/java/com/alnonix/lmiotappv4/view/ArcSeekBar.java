/*
 * Progress is one int clamped to 0..max. onSizeChanged fits a square arc box centred in the view,
 * onDraw turns progress into a sweep and a thumb position, and touches turn an angle back into
 * progress. setProgress only clamps and redraws, while updateFromTouch also tells the listener,
 * which is why code changes are silent.
 */
package com.alnonix.lmiotappv4.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 0..100 progress drawn as an open arc (270°, gap at the bottom) with a thumb at its end. When
 * enabled, touching or dragging along the arc sets the progress; the listener hears the user's
 * changes only (setProgress from code is silent).
 */
public class ArcSeekBar extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(int progress);

        void onSeekStarted();

        void onSeekFinished();
    }

    /**
     * Canvas degrees run clockwise from three o'clock: 135 is lower left and 135+270 ends at lower
     * right, leaving a 90° gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int max = 100;
    private int progress;
    private OnSeekArcChangeListener listener;

    public ArcSeekBar(Context context) {
        this(context, null);
    }

    public ArcSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The 8 dp stroke serves the track, the progress arc (copied by set) and the thumb's
        // radius.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(0x33FFFFFF);
        // set copies the finished track setup, so it must come after it; only the colour is then
        // replaced.
        progressPaint.set(trackPaint);
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        // The theme's colorAccent, or amber when the theme defines none.
        progressPaint.setColor(a.getColor(0, 0xFFFF8F00));
        a.recycle();
        thumbPaint.setColor(0xFFFFFFFF);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inset by the stroke width so the round caps and the thumb (radius equals stroke) stay
        // inside; e.g. w 300, h 200, stroke 20 gives size 160, left 70, top 20.
        float inset = trackPaint.getStrokeWidth();
        float size = Math.min(w, h) - 2 * inset;
        float left = (w - size) / 2f;
        float top = (h - size) / 2f;
        arcRect.set(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // e.g. progress 50 of 100 gives a sweep of 135°, putting the thumb at 270°, the top
        // centre.
        float sweep = SWEEP_ANGLE * progress / max;
        canvas.drawArc(arcRect, START_ANGLE, sweep, false, progressPaint);
        double angle = Math.toRadians(START_ANGLE + sweep);
        float r = arcRect.width() / 2f;
        canvas.drawCircle((float) (arcRect.centerX() + r * Math.cos(angle)),
                (float) (arcRect.centerY() + r * Math.sin(angle)),
                trackPaint.getStrokeWidth(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from stealing the drag until the finger lifts.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onSeekStarted();
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) listener.onSeekFinished();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void updateFromTouch(float x, float y) {
        double degrees = Math.toDegrees(Math.atan2(y - arcRect.centerY(), x - arcRect.centerX()));
        // atan2 gives -180..180; adding 720 before the modulo keeps the result positive, e.g. a
        // touch straight above the centre: (-90 - 135 + 720) % 360 = 135.
        double fromStart = (degrees - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP_ANGLE) {
            // in the gap: snap to the nearer end
            fromStart = fromStart - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        }
        // e.g. 135° gives round(135 / 270 * 100) = 50; in the gap, 280° is 10 past the end (under
        // half of 90), so it snaps to 270 and progress 100, while 350° snaps to 0.
        int newProgress = (int) Math.round(fromStart / SWEEP_ANGLE * max);
        // The listener fires only on a real change, with the clamped value.
        if (newProgress != progress) {
            setProgress(newProgress);
            if (listener != null) listener.onProgressChanged(progress);
        }
    }
}
