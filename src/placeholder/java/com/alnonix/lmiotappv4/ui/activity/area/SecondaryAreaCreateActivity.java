package com.alnonix.lmiotappv4.ui.activity.area;

import android.content.Context;
import android.content.Intent;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that the main screen
 * (issue [main]) compiles and runs before it. The real class is the first commit's src/pending/java/com/alnonix/lmiotappv4/ui/activity/area/SecondaryAreaCreateActivity.java,
 * which issue [areas-scenes-autos] brings into the build; delete this file when it does.
 * Only the members the main screen calls.
 */
public class SecondaryAreaCreateActivity extends android.app.Activity {

    public static Intent createIntent(Context context, int flag, String areaId, String areaPid, String areaName, String areaIcon) {
        Intent intent = new Intent(context, SecondaryAreaCreateActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("areaId", areaId);
        intent.putExtra("areaPid", areaPid);
        intent.putExtra("areaName", areaName);
        intent.putExtra("areaIcon", areaIcon);
        return intent;
    }
}
