/*
 * Replacement for MPAndroidChart 3.1 (com.github.mikephil.charting, not served by any registry):
 * LineDataSet, the entries of one line and how it is drawn. Sizes are in dp.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds one line's entries, sorted by x in place in the list passed in, and its drawing settings,
 * which the chart reads back through ILineDataSet. Line width, circle radius and dash lengths are
 * kept in dp as given, whereas the library's LineDataSet converts them to pixels when they are
 * set.
 */
public class LineDataSet implements ILineDataSet {

    private final List<Entry> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = Color.rgb(140, 234, 255);
    private float lineWidth = 2.5f;
    private float circleRadius = 8f;
    private boolean drawCircleHole = true;
    private DashPathEffect dashPathEffect;
    private float formLineWidth = Float.NaN;
    private DashPathEffect formLineDashEffect;
    private float formSize = Float.NaN;
    private float valueTextSize = 9f;
    private int valueTextColor = Color.BLACK;
    private boolean drawValues = true;
    private boolean drawFilled;
    private boolean drawIcons = true;
    private Drawable fillDrawable;

    public LineDataSet(List<Entry> yVals, String label) {
        this.entries = yVals == null ? new ArrayList<Entry>() : yVals;
        this.label = label;
        // the chart walks the entries from left to right
        Collections.sort(entries, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return Float.compare(a.getX(), b.getX());
            }
        });
    }

    @Override public List<Entry> getEntries() { return entries; }
    @Override public String getLabel() { return label; }

    public void setColor(int color) { this.color = color; }
    @Override public int getColor() { return color; }

    public void setCircleColor(int color) { this.circleColor = color; }
    @Override public int getCircleColor() { return circleColor; }

    /** Line width in dp, 0.2 to 10. */
    public void setLineWidth(float width) { this.lineWidth = Math.max(0.2f, Math.min(10f, width)); }
    @Override public float getLineWidth() { return lineWidth; }

    /** Circle radius in dp, at least 1. */
    public void setCircleRadius(float radius) { if (radius >= 1f) this.circleRadius = radius; }
    @Override public float getCircleRadius() { return circleRadius; }

    public void setDrawCircleHole(boolean enabled) { this.drawCircleHole = enabled; }
    @Override public boolean isDrawCircleHoleEnabled() { return drawCircleHole; }

    /** Draws the line dashed: lineLength and spaceLength in dp. */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }
    @Override public DashPathEffect getDashPathEffect() { return dashPathEffect; }

    public void setFormLineWidth(float width) { this.formLineWidth = width; }
    @Override public float getFormLineWidth() { return formLineWidth; }

    public void setFormLineDashEffect(DashPathEffect effect) { this.formLineDashEffect = effect; }
    @Override public DashPathEffect getFormLineDashEffect() { return formLineDashEffect; }

    public void setFormSize(float size) { this.formSize = size; }
    @Override public float getFormSize() { return formSize; }

    public void setValueTextSize(float size) { this.valueTextSize = size; }
    @Override public float getValueTextSize() { return valueTextSize; }

    public void setValueTextColor(int color) { this.valueTextColor = color; }
    @Override public int getValueTextColor() { return valueTextColor; }

    public void setDrawValues(boolean enabled) { this.drawValues = enabled; }
    @Override public boolean isDrawValuesEnabled() { return drawValues; }

    public void setDrawFilled(boolean filled) { this.drawFilled = filled; }
    @Override public boolean isDrawFilledEnabled() { return drawFilled; }

    public void setFillDrawable(Drawable drawable) { this.fillDrawable = drawable; }
    @Override public Drawable getFillDrawable() { return fillDrawable; }

    /** No entry of this replacement carries an icon; kept as the flag the app sets. */
    public void setDrawIcons(boolean enabled) { this.drawIcons = enabled; }
}
