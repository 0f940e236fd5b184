/*
 * Replacement for MPAndroidChart 3.1 (com.github.mikephil.charting, not served by any registry):
 * Description, the chart's description text; this replacement draws none, so only
 * whether it is enabled is kept.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
