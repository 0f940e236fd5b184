package com.alnonix.lmiotappv4.ui.activity.device;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that the host detail
 * (issue [hosts]) compiles and runs before it. The real class is the first commit's src/pending/java/com/alnonix/lmiotappv4/ui/activity/device/DeviceRSSICheckActivity.java,
 * which issue [devices] brings into the build; delete this file when it does.
 * Only the members the host detail calls.
 */
public class DeviceRSSICheckActivity extends android.app.Activity {
}
