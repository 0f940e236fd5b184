/*
 * Replacement for MPAndroidChart 3.1 (com.github.mikephil.charting, not served by any registry):
 * Description, the text in the chart's lower right corner (empty here unless set).
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private String text = "";

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }
}
