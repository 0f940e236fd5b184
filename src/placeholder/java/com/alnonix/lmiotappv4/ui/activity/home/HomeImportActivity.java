package com.alnonix.lmiotappv4.ui.activity.home;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that the main screen
 * (issue [main]) compiles and runs before it. The real class is the first commit's src/pending/java/com/alnonix/lmiotappv4/ui/activity/home/HomeImportActivity.java,
 * which issue [hosts] brings into the build; delete this file when it does.
 * Only the members the main screen calls.
 */
public class HomeImportActivity extends android.app.Activity {

    public static Intent createIntent(Context context, int flag, ArrayList<String> areaHasObjectIds) {
        Intent intent = new Intent(context, HomeImportActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("areaHasObjectIds", areaHasObjectIds);
        return intent;
    }
}
