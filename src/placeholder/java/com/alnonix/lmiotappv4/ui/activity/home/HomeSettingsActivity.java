package com.alnonix.lmiotappv4.ui.activity.home;

import android.content.Context;
import android.content.Intent;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that the main screen
 * (issue [main]) compiles and runs before it. The first commit has no such class; issue [hosts] writes it in src/main/java; delete this file then.
 * Only the members the main screen calls.
 */
public class HomeSettingsActivity extends android.app.Activity {

    public static void start4(Context context, String hostId, String userRight, boolean isLogged) {
        Intent intent = new Intent(context, HomeSettingsActivity.class);
        intent.putExtra("hostId", hostId);
        intent.putExtra("userRight", userRight);
        intent.putExtra("isLogged", isLogged);
        context.startActivity(intent);
    }
}
