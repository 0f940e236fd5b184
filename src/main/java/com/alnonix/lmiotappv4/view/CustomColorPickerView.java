/*
 * State is the selected colour plus the selector's pixel position. Touches go position to colour
 * (colorAt), while selectColor goes colour to position (placeSelector). onSizeChanged rebuilds the
 * wheel shader and, once a selector exists, recomputes its position, because that position depends
 * on the view size. A selectColor before layout places it at the centre with zero radius, and the
 * first size change then moves it to the right spot.
 */
package com.alnonix.lmiotappv4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.ComposeShader;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: the angle is the hue, the distance from the centre the saturation, at full
 * brightness. The user picks by touching; the listener hears each pick with isUser true, and
 * selectColor/setSelectedColor from code with isUser false. ActionMode.LAST reports a drag only
 * when the finger lifts, ALWAYS on every move.
 */
public class CustomColorPickerView extends View {

    public enum ActionMode {
        ALWAYS, LAST
    }

    public interface ColorChangeListener {
        void onColorSelected(PickedColor pickedColor, boolean isUser);
    }

    public static class PickedColor {
        private final int color;

        public PickedColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        /**
         * A new array each call: hue 0..360, saturation 0..1, value 0..1.
         */
        public float[] getHsv() {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            return hsv;
        }
    }

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorChangeListener listener;
    private ActionMode actionMode = ActionMode.ALWAYS;
    private int selectedColor = Color.WHITE;
    /**
     * -1 means nothing selected yet, so no selector ring is drawn.
     */
    private float selectorX = -1, selectorY = -1;

    public CustomColorPickerView(Context context) {
        this(context, null);
    }

    public CustomColorPickerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomColorPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectorPaint.setStyle(Paint.Style.STROKE);
        selectorPaint.setStrokeWidth(4f);
        selectorPaint.setColor(Color.DKGRAY);
    }

    public void setColorListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    public void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /** Moves the selector to the colour's hue and saturation and reports it (isUser false). */
    public void selectColor(int color) {
        selectedColor = color;
        placeSelector();
        invalidate();
        if (listener != null) {
            listener.onColorSelected(new PickedColor(color), false);
        }
    }

    public void setSelectedColor(int color) {
        selectColor(color);
    }

    private void placeSelector() {
        float[] hsv = new float[3];
        Color.colorToHSV(selectedColor, hsv);
        float radius = radius();
        double angle = Math.toRadians(hsv[0]);
        // Hue is the angle and saturation the fraction of the radius; brightness is dropped, so a
        // dark colour lands where its bright version does. e.g. pure red (hue 0, saturation 1)
        // sits at the right rim.
        selectorX = (float) (getWidth() / 2f + Math.cos(angle) * hsv[1] * radius);
        selectorY = (float) (getHeight() / 2f + Math.sin(angle) * hsv[1] * radius);
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private int colorAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        float radius = radius();
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // atan2 is shifted into 0..360; with y growing downward the hue runs clockwise, the same
        // way the SweepGradient paints, so hue 90 lies straight below the centre.
        float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        // Capped at 1 for points on the rim; a zero radius before layout gives saturation 0,
        // white.
        float saturation = radius <= 0 ? 0f : Math.min(1f, distance / radius);
        return Color.HSVToColor(new float[]{hue, saturation, 1f});
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cx = w / 2f, cy = h / 2f;
        // 13 stops at 0, 30 … 360, and 360 % 360 is red again, so the sweep closes without a seam.
        int[] hues = new int[13];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{(i * 30) % 360, 1f, 1f});
        }
        Shader sweep = new SweepGradient(cx, cy, hues, null);
        // An opaque white centre fading to transparent at the rim, drawn over the hues, lowers
        // saturation toward the middle; the radius is kept at least 1 because a RadialGradient
        // needs a positive radius.
        Shader radial = new RadialGradient(cx, cy, Math.max(1f, Math.min(w, h) / 2f),
                Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        wheelPaint.setShader(new ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER));
        if (selectorX >= 0) {
            placeSelector();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), wheelPaint);
        if (selectorX >= 0) {
            canvas.drawCircle(selectorX, selectorY, 12f, selectorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        float radius = radius();
        float x = event.getX(), y = event.getY();
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // Touches outside the wheel are pulled onto the rim along the same direction, e.g. radius
        // 100 and dx 200, dy 0 gives x = centre + 100, full saturation.
        if (distance > radius && radius > 0) {
            x = getWidth() / 2f + dx * radius / distance;
            y = getHeight() / 2f + dy * radius / distance;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                // In LAST mode presses and moves only move the selector; the release below always
                // reports.
                pick(x, y, actionMode == ActionMode.ALWAYS);
                return true;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                pick(x, y, true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void pick(float x, float y, boolean report) {
        selectorX = x;
        selectorY = y;
        // A picked colour always has full brightness, since colorAt fixes the value at 1.
        selectedColor = colorAt(x, y);
        invalidate();
        if (report && listener != null) {
            listener.onColorSelected(new PickedColor(selectedColor), true);
        }
    }
}
