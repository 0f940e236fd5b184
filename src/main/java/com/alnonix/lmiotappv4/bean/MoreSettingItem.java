/*
 * Fixed setting entry pairing a title, an int drawable and a Runnable kept for callers to run.
 */
package com.alnonix.lmiotappv4.bean;

public class MoreSettingItem {
    public final String title;
    public final int drawable;
    public final Runnable activityRunnable;

    public MoreSettingItem(String title, int drawable, Runnable activityRunnable) {
        this.title = title;
        this.drawable = drawable;
        this.activityRunnable = activityRunnable;
    }
}
