/*
 * Replacement for MPAndroidChart 3.1 (com.github.mikephil.charting, not served by any registry):
 * YAxis, a vertical axis (the chart has one on each side).
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
