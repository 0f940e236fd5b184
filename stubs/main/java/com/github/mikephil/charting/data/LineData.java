/*
 * Replacement for MPAndroidChart 3.1 (com.github.mikephil.charting, not served by any registry):
 * LineData, the data sets of a line chart and their common x and y range.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {

    private final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<ILineDataSet>() : dataSets;
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    public int getEntryCount() {
        int n = 0;
        for (ILineDataSet set : dataSets) n += set.getEntries().size();
        return n;
    }

    /** [xMin, xMax, yMin, yMax] over all entries; NaN when there is none. */
    float[] range() {
        float[] r = {Float.NaN, Float.NaN, Float.NaN, Float.NaN};
        for (ILineDataSet set : dataSets) {
            for (Entry e : set.getEntries()) {
                if (Float.isNaN(r[0]) || e.getX() < r[0]) r[0] = e.getX();
                if (Float.isNaN(r[1]) || e.getX() > r[1]) r[1] = e.getX();
                if (Float.isNaN(r[2]) || e.getY() < r[2]) r[2] = e.getY();
                if (Float.isNaN(r[3]) || e.getY() > r[3]) r[3] = e.getY();
            }
        }
        return r;
    }

    public float getXMin() { return range()[0]; }
    public float getXMax() { return range()[1]; }
    public float getYMin() { return range()[2]; }
    public float getYMax() { return range()[3]; }
}
