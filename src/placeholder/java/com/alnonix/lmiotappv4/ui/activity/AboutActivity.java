package com.alnonix.lmiotappv4.ui.activity;

import android.content.Context;
import android.content.Intent;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that the main screen
 * (issue [main]) compiles and runs before it. The real class is the first commit's src/pending/java/com/alnonix/lmiotappv4/ui/activity/AboutActivity.java,
 * which issue [settings] brings into the build; delete this file when it does.
 * Only the members the main screen calls.
 */
public class AboutActivity extends android.app.Activity {

    public static void start(Context context, int flag) {
        Intent intent = new Intent(context, AboutActivity.class);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }
}
