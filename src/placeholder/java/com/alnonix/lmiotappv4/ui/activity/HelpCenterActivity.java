package com.alnonix.lmiotappv4.ui.activity;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that the main screen
 * (issue [main]) compiles and runs before it. The real class is the first commit's src/pending/java/com/alnonix/lmiotappv4/ui/activity/HelpCenterActivity.java,
 * which issue [settings] brings into the build; delete this file when it does.
 * Only the members the main screen calls.
 */
public class HelpCenterActivity extends android.app.Activity {
}
