package com.alnonix.lmiotappv4.ui.activity;

import android.content.Context;
import android.content.Intent;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that the main screen
 * (issue [main]) compiles and runs before it. The real class is the first commit's src/pending/java/com/alnonix/lmiotappv4/ui/activity/PendingTaskActivity.java,
 * which issue [hosts] brings into the build; delete this file when it does.
 * Only the members the main screen calls.
 */
public class PendingTaskActivity extends android.app.Activity {

    public static void startPendingTask(Context context, int msgUnreadCount) {
        Intent intent = new Intent(context, PendingTaskActivity.class);
        intent.putExtra("msgUnreadCount", msgUnreadCount);
        context.startActivity(intent);
    }
}
