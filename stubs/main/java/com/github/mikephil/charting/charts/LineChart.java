/*
 * Replacement for MPAndroidChart 3.1 (com.github.mikephil.charting, not served by any registry):
 * LineChart. Draws the data sets of its LineData as lines (dashed, filled, with circles and
 * values as each set says) between a left and right y axis and an x axis with grid lines and
 * formatted labels, a legend below, and the marker at the entry the user taps. A drag pans and a
 * pinch zooms along x within the visible x range limits. Only the members the app calls are here.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * setData resets the x window to the whole data range, and fitViewport clamps that window to the
 * data and the visible-range limits. Each onDraw works out the y range from the left axis, lays
 * out the content rectangle around the labels and legend, and maps values to pixels through px and
 * py. Touch handling moves or resizes the same window and redraws. Unlike MPAndroidChart, there is
 * no double-tap zoom or fling, and the description is kept but never drawn.
 */
public class LineChart extends View {

    private static final int LABEL_COUNT = 6;
    private static final ValueFormatter VALUE_FORMATTER = new ValueFormatter() {
    };

    private LineData data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private IMarker marker;
    private Highlight highlight;
    /**
     * Starts true here, whereas MPAndroidChart leaves the grid background off until it is enabled.
     */
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private float visibleXRangeMaximum = Float.NaN;
    private float visibleXRangeMinimum = Float.NaN;
    // the x window shown: [viewXMin, viewXMin + viewXRange]
    private float viewXMin;
    private float viewXRange;
    // the y range shown, worked out at each draw
    private float shownYMin;
    private float shownYMax = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private float lastX;
    private float downX;
    private float downY;
    private float pinchDistance;
    private boolean moved;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ---- settings

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public Description getDescription() {
        return description;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        visibleXRangeMaximum = Float.NaN;
        visibleXRangeMinimum = Float.NaN;
        if (hasData()) {
            viewXMin = data.getXMin();
            viewXRange = Math.max(data.getXMax() - data.getXMin(), 0f);
        }
        invalidate();
    }

    public void clear() {
        setData(null);
    }

    /** At most this much of x is shown at once; the rest is reached by dragging. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        fitViewport();
        invalidate();
    }

    /** Zooming in stops when this much of x is shown. */
    public void setVisibleXRangeMinimum(float minXRange) {
        visibleXRangeMinimum = minXRange;
        fitViewport();
        invalidate();
    }

    private boolean hasData() {
        return data != null && data.getEntryCount() > 0;
    }

    /** Keeps the x window within the data and the visible range limits. */
    private void fitViewport() {
        if (!hasData()) return;
        float full = data.getXMax() - data.getXMin();
        float range = viewXRange;
        if (!Float.isNaN(visibleXRangeMaximum)) range = Math.min(range, visibleXRangeMaximum);
        if (!Float.isNaN(visibleXRangeMinimum)) range = Math.max(range, Math.min(visibleXRangeMinimum, full));
        viewXRange = Math.min(range, full);
        viewXMin = Math.max(data.getXMin(), Math.min(viewXMin, data.getXMax() - viewXRange));
    }

    // ---- value <-> pixel

    private float yMin() {
        float min = axisLeft.getAxisMinimum();
        if (!Float.isNaN(min)) return min;
        float dataMin = data.getYMin();
        float max = axisLeft.getAxisMaximum();
        // a little room under the lowest point, as above the highest
        float span = (Float.isNaN(max) ? data.getYMax() : max) - dataMin;
        return dataMin - Math.abs(span == 0 ? Math.abs(dataMin) + 1 : span) * 0.1f;
    }

    private float yMax() {
        float max = axisLeft.getAxisMaximum();
        float min = yMin();
        if (Float.isNaN(max)) {
            float dataMax = data.getYMax();
            float span = dataMax - min;
            max = dataMax + Math.abs(span == 0 ? Math.abs(dataMax) + 1 : span) * 0.1f;
        }
        return max > min ? max : min + 1;
    }

    private float px(float x) {
        float range = viewXRange > 0 ? viewXRange : 1;
        float offset = viewXRange > 0 ? 0 : content.width() / 2;
        return content.left + offset + (x - viewXMin) / range * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - shownYMin) / (shownYMax - shownYMin) * content.height();
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    // ---- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        if (!hasData()) {
            paint.setColor(noDataTextColor);
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            if (noDataText != null) canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        fitViewport();
        shownYMin = yMin();
        shownYMax = yMax();
        float textSize = dp(10);
        paint.setTextSize(textSize);
        float yLabelWidth = axisLeft.isEnabled() ? paint.measureText(label(axisLeft, shownYMax)) + dp(8) : dp(8);
        // The right axis labels reuse the left axis range, unlike MPAndroidChart, which gives the
        // right axis its own range from its own minimum and maximum and the data sets that depend
        // on it.
        float yRightWidth = axisRight.isEnabled() ? paint.measureText(label(axisRight, shownYMax)) + dp(8) : dp(8);
        boolean xBottom = xAxis.getPosition() != XAxis.XAxisPosition.TOP;
        float legendHeight = legend.isEnabled() ? textSize * 2f : 0;
        float xLabelHeight = xAxis.isEnabled() ? textSize * 1.8f : 0;
        content.set(getPaddingLeft() + yLabelWidth, getPaddingTop() + dp(8) + (xBottom ? 0 : xLabelHeight),
                getWidth() - getPaddingRight() - yRightWidth,
                getHeight() - getPaddingBottom() - legendHeight - (xBottom ? xLabelHeight : 0));
        if (content.width() <= 0 || content.height() <= 0) return;

        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        drawXAxis(canvas, xBottom);

        int save = canvas.save();
        canvas.clipRect(content.left - dp(10), content.top - dp(20), content.right + dp(10), content.bottom);
        for (ILineDataSet set : data.getDataSets()) drawDataSet(canvas, set);
        canvas.restoreToCount(save);

        if (legend.isEnabled()) drawLegend(canvas, getHeight() - getPaddingBottom() - legendHeight / 2);
        if (highlight != null && marker != null) {
            Entry e = findEntry(highlight);
            if (e != null && e.getX() >= viewXMin && e.getX() <= viewXMin + viewXRange) {
                marker.refreshContent(e, highlight);
                marker.draw(canvas, px(e.getX()), py(e.getY()));
            }
        }
    }

    private String label(AxisBase axis, float value) {
        String s = axis.getValueFormatter().getAxisLabel(value, axis);
        return s == null ? "" : s;
    }

    /** A step of 1, 2, 2.5 or 5 times a power of ten giving about count labels over range. */
    private static float niceStep(float range, int count) {
        if (range <= 0) return 1;
        double raw = range / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double r = raw / magnitude;
        double step = r <= 1 ? 1 : r <= 2 ? 2 : r <= 2.5 ? 2.5 : r <= 5 ? 5 : 10;
        return (float) (step * magnitude);
    }

    private void gridPaint(AxisBase axis) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.5f));
        paint.setColor(Color.GRAY);
        paint.setPathEffect(axis.getGridDashPathEffect());
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) return;
        float min = shownYMin, max = shownYMax;
        float step = niceStep(max - min, LABEL_COUNT - 1);
        for (double v = Math.ceil(min / step) * step; v <= max + step * 1e-3; v += step) {
            float y = py((float) v);
            if (left) {
                // Only the left axis gets grid lines, whereas MPAndroidChart also draws them for
                // the right axis while its grid lines are enabled.
                gridPaint(axis);
                Path grid = new Path();
                grid.moveTo(content.left, y);
                grid.lineTo(content.right, y);
                canvas.drawPath(grid, paint);
            }
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(axis.getTextColor());
            paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(label(axis, (float) v), left ? content.left - dp(4) : content.right + dp(4),
                    y + paint.getTextSize() / 3, paint);
        }
    }

    private void drawXAxis(Canvas canvas, boolean bottom) {
        if (!xAxis.isEnabled()) return;
        float step = Math.max(1f, niceStep(viewXRange, LABEL_COUNT - 1));
        float labelY = bottom ? content.bottom + paint.getTextSize() * 1.3f : content.top - paint.getTextSize() * 0.5f;
        for (double v = Math.ceil(viewXMin / step) * step; v <= viewXMin + viewXRange + step * 1e-3; v += step) {
            float x = px((float) v);
            gridPaint(xAxis);
            Path grid = new Path();
            grid.moveTo(x, content.top);
            grid.lineTo(x, content.bottom);
            canvas.drawPath(grid, paint);
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(label(xAxis, (float) v), x, labelY, paint);
        }
    }

    /**
     * Always joins points with straight segments and always draws circles, whereas MPAndroidChart
     * follows each set's line mode (cubic, stepped) and its draw-circles setting.
     */
    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) return;
        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (i == 0) line.moveTo(px(e.getX()), py(e.getY()));
            else line.lineTo(px(e.getX()), py(e.getY()));
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(px(entries.get(entries.size() - 1).getX()), content.bottom);
            fill.lineTo(px(entries.get(0).getX()), content.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int save = canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(canvas);
                canvas.restoreToCount(save);
            } else {
                paint.setPathEffect(null);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
                paint.setAlpha(255);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor());
        paint.setPathEffect(set.getDashPathEffect());
        canvas.drawPath(line, paint);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        for (Entry e : entries) {
            float x = px(e.getX()), y = py(e.getY());
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
            if (set.isDrawCircleHoleEnabled()) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, dp(set.getCircleRadius()) / 2, paint);
            }
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getValueTextColor());
                paint.setTextSize(dp(set.getValueTextSize()));
                paint.setTextAlign(Paint.Align.CENTER);
                // Values go through one default formatter, not through each data set's own value
                // formatter as in MPAndroidChart.
                canvas.drawText(VALUE_FORMATTER.getFormattedValue(e.getY()), x, y - dp(set.getCircleRadius()) - dp(3), paint);
            }
        }
    }

    private void drawLegend(Canvas canvas, float centerY) {
        float x = content.left;
        paint.setTextSize(dp(10));
        for (ILineDataSet set : data.getDataSets()) {
            float formSize = dp(Float.isNaN(set.getFormSize()) ? 8f : set.getFormSize());
            paint.setColor(set.getColor());
            switch (legend.getForm()) {
                case NONE:
                case EMPTY:
                    break;
                case LINE:
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(dp(Float.isNaN(set.getFormLineWidth()) ? 3f : set.getFormLineWidth()));
                    paint.setPathEffect(set.getFormLineDashEffect());
                    Path form = new Path();
                    form.moveTo(x, centerY);
                    form.lineTo(x + formSize, centerY);
                    canvas.drawPath(form, paint);
                    break;
                case CIRCLE:
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(x + formSize / 2, centerY, formSize / 2, paint);
                    break;
                default:
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(x, centerY - formSize / 2, x + formSize, centerY + formSize / 2, paint);
                    break;
            }
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            x += formSize + dp(4);
            String label = set.getLabel() == null ? "" : set.getLabel();
            paint.setColor(legend.getTextColor());
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label, x, centerY + paint.getTextSize() / 3, paint);
            x += paint.measureText(label) + dp(12);
        }
    }

    // ---- touch

    private Entry findEntry(Highlight h) {
        List<ILineDataSet> sets = data.getDataSets();
        if (h.getDataSetIndex() < 0 || h.getDataSetIndex() >= sets.size()) return null;
        for (Entry e : sets.get(h.getDataSetIndex()).getEntries()) {
            if (e.getX() == h.getX() && e.getY() == h.getY()) return e;
        }
        return null;
    }

    /** The entry nearest to the tapped point (by x, then by y), or null. */
    private Highlight highlightAt(float x, float y) {
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        List<ILineDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            for (Entry e : sets.get(i).getEntries()) {
                float dx = Math.abs(px(e.getX()) - x);
                float d = dx * 1000 + Math.abs(py(e.getY()) - y);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }

    private static float spacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1), dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasData()) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = downX = event.getX();
                downY = event.getY();
                moved = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) pinchDistance = spacing(event);
                moved = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Zooms only along x and only when pinchZoom is on, whereas MPAndroidChart also
                // zooms with pinchZoom off (x and y separately) and scales y as well.
                if (event.getPointerCount() >= 2 && scaleEnabled && pinchZoom && pinchDistance > 0) {
                    float distance = spacing(event);
                    if (distance > 0) {
                        float center = viewXMin + viewXRange / 2;
                        viewXRange = viewXRange * pinchDistance / distance;
                        float full = data.getXMax() - data.getXMin();
                        viewXRange = Math.max(Math.min(viewXRange, full), Math.min(full, 1e-3f));
                        viewXMin = center - viewXRange / 2;
                        fitViewport();
                        pinchDistance = distance;
                        invalidate();
                    }
                } else if (event.getPointerCount() == 1 && dragEnabled) {
                    if (Math.abs(event.getX() - downX) > dp(8) || Math.abs(event.getY() - downY) > dp(8)) moved = true;
                    if (moved && content.width() > 0 && viewXRange > 0) {
                        viewXMin -= (event.getX() - lastX) / content.width() * viewXRange;
                        fitViewport();
                        invalidate();
                    }
                    lastX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // a tap highlights the nearest entry, or clears the highlight when it is that one
                    Highlight h = highlightAt(event.getX(), event.getY());
                    boolean same = h != null && highlight != null && h.getX() == highlight.getX()
                            && h.getY() == highlight.getY() && h.getDataSetIndex() == highlight.getDataSetIndex();
                    highlight = same ? null : h;
                    invalidate();
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
