package com.alnonix.lmiotappv4.ui.activity.user;

import android.content.Context;
import android.content.Intent;

import com.alnonix.lmiotappv4.bean.user.UserUDPConfig;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that the main screen
 * (issue [main]) compiles and runs before it. The real class is the first commit's src/pending/java/com/alnonix/lmiotappv4/ui/activity/user/UserListActivity.java,
 * which issue [hosts] brings into the build; delete this file when it does.
 * Only the members the main screen calls.
 */
public class UserListActivity extends android.app.Activity {

    public static void start(Context context, int flag, UserUDPConfig config) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }
}
