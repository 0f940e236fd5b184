package com.alnonix.lmiotappv4.ui.activity.area;

import android.content.Context;
import android.content.Intent;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that the main screen
 * (issue [main]) compiles and runs before it. The real class is the first commit's src/pending/java/com/alnonix/lmiotappv4/ui/activity/area/SecondaryAreaDetailActivity.java,
 * which issue [areas-scenes-autos] brings into the build; delete this file when it does.
 * Only the members the main screen calls.
 */
public class SecondaryAreaDetailActivity extends android.app.Activity {

    public static void start(Context context, String areaId, String parentId, String areaName, String areaConfigIcon) {
        Intent intent = new Intent(context, SecondaryAreaDetailActivity.class);
        intent.putExtra("areaId", areaId);
        intent.putExtra("parentId", parentId);
        intent.putExtra("areaName", areaName);
        intent.putExtra("areaConfigIcon", areaConfigIcon);
        context.startActivity(intent);
    }
}
