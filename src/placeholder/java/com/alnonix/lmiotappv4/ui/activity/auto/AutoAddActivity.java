package com.alnonix.lmiotappv4.ui.activity.auto;

import android.content.Context;
import android.content.Intent;

import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoList;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that the main screen
 * (issue [main]) compiles and runs before it. The real class is the first commit's src/pending/java/com/alnonix/lmiotappv4/ui/activity/auto/AutoAddActivity.java,
 * which issue [areas-scenes-autos] brings into the build; delete this file when it does.
 * Only the members the main screen calls.
 */
public class AutoAddActivity extends android.app.Activity {

    public static Intent createIntent(Context context, int flag, AutoList.Recv.Auto auto) {
        Intent intent = new Intent(context, AutoAddActivity.class);
        intent.putExtra("flag", flag);
        return intent;
    }
}
