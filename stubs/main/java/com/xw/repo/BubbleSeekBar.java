/*
 * Replacement for BubbleSeekBar (com.xw.repo, not served by any registry): a seek bar over a
 * float range [min, max] split into sections, with optional texts under the section marks and
 * the current value shown above the thumb while it is dragged. The listener hears each change,
 * the value when the finger lifts, and the final value. The range can also come from the layout
 * (app:bsb_min, bsb_max, bsb_progress, bsb_section_count,
 * bsb_section_text_position). Only the members the app calls are here.
 */
package com.xw.repo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * A float seek bar whose range, sections and section texts come from the layout attributes or from
 * the config builder, keeping max above min and at least one section. If any of the five bsb_*
 * attributes is not defined in the app's resources, readAttributes keeps every default. On release
 * the thumb snaps to the nearest section mark only when custom section texts are set, unlike the
 * library, where snapping follows its bsb_auto_adjust_section_mark setting. While dragging, the
 * value is drawn as plain text above an enlarged thumb rather than in the library's floating
 * bubble.
 */
public class BubbleSeekBar extends View {

    /** Where the section texts are drawn. */
    public static final class TextPosition {
        public static final int SIDES = 0;
        public static final int BOTTOM_SIDES = 1;
        public static final int BELOW_SECTION_MARK = 2;

        private TextPosition() {
        }
    }

    public interface OnProgressChangedListener {

        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public interface CustomSectionTextArray {

        /** Fills array with the text of each section mark, keyed 0..sectionCount. */
        SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array);
    }

    private float min = 0f;
    private float max = 100f;
    private float progress = 0f;
    private int sectionCount = 10;
    private int sectionTextPosition = TextPosition.SIDES;
    private SparseArray<String> sectionTexts = new SparseArray<>();
    private CustomSectionTextArray sectionTextArray;
    private OnProgressChangedListener listener;
    private boolean dragging;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) readAttributes(context, attrs);
        progress = clamp(progress);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        String pkg = context.getPackageName();
        String[] names = {"bsb_min", "bsb_max", "bsb_progress", "bsb_section_count", "bsb_section_text_position"};
        int[] ids = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            ids[i] = context.getResources().getIdentifier(names[i], "attr", pkg);
            if (ids[i] == 0) return;
        }
        // obtainStyledAttributes wants the ids in ascending order
        int[] sorted = ids.clone();
        java.util.Arrays.sort(sorted);
        TypedArray a = context.obtainStyledAttributes(attrs, sorted);
        try {
            min = a.getFloat(java.util.Arrays.binarySearch(sorted, ids[0]), min);
            max = a.getFloat(java.util.Arrays.binarySearch(sorted, ids[1]), max);
            progress = a.getFloat(java.util.Arrays.binarySearch(sorted, ids[2]), min);
            sectionCount = a.getInt(java.util.Arrays.binarySearch(sorted, ids[3]), sectionCount);
            sectionTextPosition = a.getInt(java.util.Arrays.binarySearch(sorted, ids[4]), sectionTextPosition);
        } finally {
            a.recycle();
        }
        if (max <= min) max = min + 1;
        if (sectionCount <= 0) sectionCount = 1;
    }

    public BubbleConfigBuilder getConfigBuilder() {
        BubbleConfigBuilder b = new BubbleConfigBuilder(this);
        b.min = min;
        b.max = max;
        b.progress = progress;
        b.sectionCount = sectionCount;
        b.sectionTextPosition = sectionTextPosition;
        return b;
    }

    void config(BubbleConfigBuilder b) {
        min = b.min;
        max = b.max > b.min ? b.max : b.min + 1;
        sectionCount = b.sectionCount > 0 ? b.sectionCount : 1;
        sectionTextPosition = b.sectionTextPosition;
        progress = clamp(b.progress);
        refreshSectionTexts();
        requestLayout();
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setCustomSectionTextArray(CustomSectionTextArray customSectionTextArray) {
        this.sectionTextArray = customSectionTextArray;
        refreshSectionTexts();
        invalidate();
    }

    private void refreshSectionTexts() {
        if (sectionTextArray == null) return;
        SparseArray<String> result = sectionTextArray.onCustomize(sectionCount, sectionTexts);
        sectionTexts = result != null ? result : new SparseArray<String>();
    }

    /** Moves the thumb; the listener hears it as not from the user. */
    public void setProgress(float progress) {
        this.progress = clamp(progress);
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, getProgressInt(), this.progress, false);
            listener.getProgressOnFinally(this, getProgressInt(), this.progress, false);
        }
    }

    private int getProgressInt() {
        return Math.round(progress);
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    private float thumbRadius() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    private float textSize() {
        return 12 * getResources().getDisplayMetrics().scaledDensity;
    }

    private float xOf(float value) {
        return trackLeft() + (value - min) / (max - min) * (trackRight() - trackLeft());
    }

    private float valueAt(float x) {
        float width = trackRight() - trackLeft();
        if (width <= 0) return progress;
        return clamp(min + (x - trackLeft()) / width * (max - min));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (thumbRadius() * 2 + textSize() * 2.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return true;
                dragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP) moveTo(event.getX());
                if (sectionTexts.size() > 0) {
                    // a bar with section texts stops on the nearest section mark
                    float step = (max - min) / sectionCount;
                    float snapped = clamp(min + Math.round((progress - min) / step) * step);
                    if (snapped != progress) {
                        progress = snapped;
                        if (listener != null) listener.onProgressChanged(this, getProgressInt(), progress, true);
                    }
                }
                invalidate();
                if (listener != null) {
                    listener.getProgressOnActionUp(this, getProgressInt(), progress);
                    listener.getProgressOnFinally(this, getProgressInt(), progress, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        float value = valueAt(x);
        if (value == progress) return;
        progress = value;
        invalidate();
        if (listener != null) listener.onProgressChanged(this, getProgressInt(), progress, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = thumbRadius();
        float cy = getPaddingTop() + textSize() + radius;
        int active = isEnabled() ? Color.rgb(0x30, 0x8A, 0xE8) : Color.GRAY;
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(radius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(trackLeft(), cy, trackRight(), cy, paint);
        paint.setColor(active);
        canvas.drawLine(trackLeft(), cy, xOf(progress), cy, paint);
        paint.setTextSize(textSize());
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i <= sectionCount; i++) {
            float x = xOf(min + i * (max - min) / sectionCount);
            paint.setColor(x <= xOf(progress) ? active : Color.LTGRAY);
            canvas.drawCircle(x, cy, radius / 3, paint);
            // texts under every mark, or (SIDES, BOTTOM_SIDES) only under the two ends
            boolean shown = sectionTextPosition == TextPosition.BELOW_SECTION_MARK || i == 0 || i == sectionCount;
            String text = shown ? sectionTexts.get(i) : null;
            if (text != null) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(text, x, cy + radius + textSize(), paint);
            }
        }
        paint.setColor(active);
        canvas.drawCircle(xOf(progress), cy, dragging ? radius * 1.3f : radius, paint);
        if (dragging) {
            canvas.drawText(String.valueOf(getProgressInt()), xOf(progress), cy - radius * 1.5f, paint);
        }
    }
}
