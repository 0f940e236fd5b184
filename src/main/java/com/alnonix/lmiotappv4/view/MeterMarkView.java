/*
 * A marker for the MPAndroidChart library that, for a highlighted entry, shows a text label looked
 * up by the entry's x position in a caller-supplied list. A second line holds the y value rounded
 * through DeviceUtils and followed by the unit, and the marker sits centered above the touched
 * point.
 */
package com.alnonix.lmiotappv4.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.util.DeviceUtils;

import java.util.List;

@SuppressLint("ViewConstructor")
public class MeterMarkView extends MarkerView {
    private TextView markText;
    private int keepDecimals = 2;
    private List<String> yValues;
    private String unit = "";

    public MeterMarkView(Context context, int layoutResource) {
        super(context, layoutResource);
        markText = findViewById(R.id.layout_device_mark_view_tv);
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        int x = (int) entry.getX();
        // x is the entry's x truncated to int, so 4.7 reads index 4; a null list or an x past its
        // end leaves the first line empty.
        String s = (!(yValues == null)) && yValues.size() > x ? yValues.get(x) : "";
        markText.setText(s + "\n" + DeviceUtils.formatWithDecimals(entry.getY(), keepDecimals) + unit);
        super.refreshContent(entry, highlight);
        markText.setTextColor(Color.WHITE);
    }

    @Override
    public MPPointF getOffset() {
        // Negative half width and full height center the marker horizontally with its bottom on
        // the point: a 120×60 marker gets (-60, -60).
        return new MPPointF(-(getWidth() >> 1), -getHeight());
    }

    public void setKeepDecimals(int keepDecimals) {
        this.keepDecimals = keepDecimals;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setYValue(List<String> yValues) {
        this.yValues = yValues;
    }
}
