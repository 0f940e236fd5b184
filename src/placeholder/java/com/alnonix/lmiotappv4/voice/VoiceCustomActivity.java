package com.alnonix.lmiotappv4.voice;

import android.content.Context;
import android.content.Intent;

/*
 * Placeholder, not product code: stands for a screen of a later issue so that the main screen
 * (issue [main]) compiles and runs before it. The real class is the first commit's src/pending/java/com/alnonix/lmiotappv4/voice/VoiceCustomActivity.java,
 * which issue [voice] brings into the build; delete this file when it does.
 * Only the members the main screen calls.
 */
public class VoiceCustomActivity extends android.app.Activity {

    public static Intent createIntent(Context context, int entityId, String command) {
        Intent intent = new Intent(context, VoiceCustomActivity.class);
        intent.putExtra("entityId", entityId);
        intent.putExtra("command", command);
        return intent;
    }
}
