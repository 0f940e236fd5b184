package com.alnonix.lmiotappv4.ui.activity.scene;

import android.content.Context;
import android.content.Intent;

import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneList;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that the main screen
 * (issue [main]) compiles and runs before it. The real class is the first commit's src/pending/java/com/alnonix/lmiotappv4/ui/activity/scene/SceneAddActivity.java,
 * which issue [areas-scenes-autos] brings into the build; delete this file when it does.
 * Only the members the main screen calls.
 */
public class SceneAddActivity extends android.app.Activity {

    public static Intent createIntent(Context context, int flag, SceneList.Recv.Scene scene) {
        Intent intent = new Intent(context, SceneAddActivity.class);
        intent.putExtra("flag", flag);
        return intent;
    }
}
