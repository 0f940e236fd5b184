package com.alnonix.lmiotappv4.ui.activity.home;

import android.content.Context;
import android.content.Intent;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that the main screen
 * (issue [main]) compiles and runs before it. The real class is the first commit's src/pending/java/com/alnonix/lmiotappv4/ui/activity/home/HomeListActivity.java,
 * which issue [hosts] brings into the build; delete this file when it does.
 * Only the members the main screen calls.
 */
public class HomeListActivity extends android.app.Activity {

    public static void start(Context context, String hostId, String userRightValue, boolean isLogged) {
        Intent intent = new Intent(context, HomeListActivity.class);
        intent.putExtra("hostId", hostId);
        intent.putExtra("userRightValue", userRightValue);
        intent.putExtra("isLogged", isLogged);
        context.startActivity(intent);
    }
}
