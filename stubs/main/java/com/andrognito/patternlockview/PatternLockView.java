/*
 * Replacement for PatternLockView (com.andrognito.patternlockview, not served by any registry):
 * a 3x3 grid of dots the user joins with a finger. It tracks the touch, collects the dots passed
 * in order, draws them and the joining lines, and tells its listeners. Only the members the app
 * calls are here.
 */
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    /** The view modes setViewMode takes. */
    public static final class PatternViewMode {
        public static final int CORRECT = 0;
        public static final int AUTO_DRAW = 1;
        public static final int WRONG = 2;

        private PatternViewMode() {
        }
    }

    /** One dot of the grid. */
    public static class Dot {
        private final int row;
        private final int column;

        public Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Dot && ((Dot) o).row == row && ((Dot) o).column == column;
        }

        @Override
        public int hashCode() {
            return row * 31 + column;
        }

        @Override
        public String toString() {
            return "(Row = " + row + ", Col = " + column + ")";
        }
    }

    private static final int DOT_COUNT = 3;

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final ArrayList<Dot> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[DOT_COUNT][DOT_COUNT];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewMode = PatternViewMode.CORRECT;
    private boolean inputEnabled = true;
    private boolean drawing;
    private float touchX = -1;
    private float touchY = -1;

    public PatternLockView(Context context) {
        this(context, null);
    }

    /**
     * The attribute set only goes to View here, so XML attributes such as the library's dotCount
     * and its state colours have no effect in this stub.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
    }

    public int getDotCount() {
        // Always 3 in this stub, while the library reads the dot count from its dotCount
        // attribute.
        return DOT_COUNT;
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removePatternLockListener(PatternLockViewListener listener) {
        listeners.remove(listener);
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    /** {@link PatternViewMode}: CORRECT, AUTO_DRAW or WRONG; WRONG draws the pattern in red. */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    public List<Dot> getPattern() {
        return new ArrayList<>(pattern);
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) java.util.Arrays.fill(row, false);
        drawing = false;
        viewMode = PatternViewMode.CORRECT;
        invalidate();
        for (PatternLockViewListener l : new ArrayList<>(listeners)) l.onCleared();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DOT_COUNT;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) DOT_COUNT;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /** The dot whose hit circle (a third of a cell) holds the point, or null. */
    private Dot hitDot(float x, float y) {
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (int r = 0; r < DOT_COUNT; r++) {
            for (int c = 0; c < DOT_COUNT; c++) {
                float dx = x - centerX(c), dy = y - centerY(r);
                if (dx * dx + dy * dy <= radius * radius) return new Dot(r, c);
            }
        }
        return null;
    }

    private void addDot(Dot dot) {
        if (selected[dot.row][dot.column]) return;
        // a dot lying straight between the last one and this one is passed on the way: add it first
        if (!pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            int dr = dot.row - last.row, dc = dot.column - last.column;
            if ((dr % 2 == 0) && (dc % 2 == 0) && (Math.abs(dr) == 2 || Math.abs(dc) == 2)) {
                Dot middle = new Dot(last.row + dr / 2, last.column + dc / 2);
                if (!selected[middle.row][middle.column]) {
                    selected[middle.row][middle.column] = true;
                    pattern.add(middle);
                }
            }
        }
        selected[dot.row][dot.column] = true;
        pattern.add(dot);
        for (PatternLockViewListener l : new ArrayList<>(listeners)) l.onProgress(getPattern());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                for (PatternLockViewListener l : new ArrayList<>(listeners)) l.onStarted();
                Dot first = hitDot(x, y);
                if (first != null) addDot(first);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!drawing) return true;
                for (int i = 0; i < event.getHistorySize(); i++) {
                    Dot d = hitDot(event.getHistoricalX(i), event.getHistoricalY(i));
                    if (d != null) addDot(d);
                }
                Dot d = hitDot(x, y);
                if (d != null) addDot(d);
                break;
            case MotionEvent.ACTION_UP:
                if (!drawing) return true;
                drawing = false;
                if (!pattern.isEmpty()) {
                    for (PatternLockViewListener l : new ArrayList<>(listeners)) l.onComplete(getPattern());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                clearPattern();
                break;
            default:
                return true;
        }
        touchX = x;
        touchY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Colours are fixed in this stub: red for WRONG, white otherwise, and light grey for
        // unselected dots. The library takes these colours from its attributes.
        int color = viewMode == PatternViewMode.WRONG ? Color.RED : Color.WHITE;
        float size = Math.min(cellWidth(), cellHeight());
        pathPaint.setColor(color);
        pathPaint.setStrokeWidth(size / 20f);
        for (int i = 1; i < pattern.size(); i++) {
            Dot a = pattern.get(i - 1), b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), pathPaint);
        }
        if (drawing && !pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, pathPaint);
        }
        for (int r = 0; r < DOT_COUNT; r++) {
            for (int c = 0; c < DOT_COUNT; c++) {
                dotPaint.setColor(selected[r][c] ? color : Color.LTGRAY);
                canvas.drawCircle(centerX(c), centerY(r), size / (selected[r][c] ? 8f : 12f), dotPaint);
            }
        }
    }
}
