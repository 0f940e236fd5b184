/*
 * Replacement for BubbleSeekBar (com.xw.repo, not served by any registry): BubbleConfigBuilder,
 * got from BubbleSeekBar.getConfigBuilder() with the bar's current settings; build() applies the
 * changed range and sections to the bar.
 */
package com.xw.repo;

public class BubbleConfigBuilder {

    float min;
    float max;
    float progress;
    int sectionCount;
    int sectionTextPosition;
    private final BubbleSeekBar bar;

    BubbleConfigBuilder(BubbleSeekBar bar) {
        this.bar = bar;
    }

    public BubbleConfigBuilder min(float min) {
        this.min = min;
        this.progress = min;
        return this;
    }

    public BubbleConfigBuilder max(float max) {
        this.max = max;
        return this;
    }

    /** The number of sections the track is divided into (marks at both ends and between). */
    public BubbleConfigBuilder sectionCount(int count) {
        this.sectionCount = count;
        return this;
    }

    /** {@link BubbleSeekBar.TextPosition}: where the section texts are drawn. */
    public BubbleConfigBuilder sectionTextPosition(int position) {
        this.sectionTextPosition = position;
        return this;
    }

    public void build() {
        bar.config(this);
    }
}
