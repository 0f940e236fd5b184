/*
 * Replacement for inline-activity-result (com.github.florent37.inlineactivityresult, not served
 * by any registry): InlineActivityResult starts an activity for a result and hands the result to
 * a listener instead of onActivityResult. A headless support fragment added to the calling
 * activity starts the activity and receives its result, then removes itself. The listener, an
 * ActivityResultListener, gets RESULT_OK in onSuccess and any other result in onFailed.
 */
package com.github.florent37.inlineactivityresult;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener;

public class InlineActivityResult {

    private static final String TAG = "InlineActivityResult";
    private static final int REQUEST_CODE = 24;

    private final FragmentActivity activity;

    public InlineActivityResult(FragmentActivity activity) {
        this.activity = activity;
    }

    public void startForResult(Intent intent, ActivityResultListener listener) {
        start(activity, intent, listener);
    }

    public static void startForResult(FragmentActivity activity, Intent intent, ActivityResultListener listener) {
        start(activity, intent, listener);
    }

    public static void startForResult(Fragment fragment, Intent intent, ActivityResultListener listener) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) throw new IllegalStateException("fragment " + fragment + " is not attached");
        start(activity, intent, listener);
    }

    private static void start(FragmentActivity activity, Intent intent, ActivityResultListener listener) {
        ResultFragment fragment = new ResultFragment();
        fragment.intent = intent;
        fragment.listener = listener;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
    }

    /** The headless fragment that starts the activity and waits for its result. */
    public static class ResultFragment extends Fragment {

        Intent intent;
        ActivityResultListener listener;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (intent == null) {
                // re-created by the system without its request: nothing waits for a result
                remove();
                return;
            }
            startActivityForResult(intent, REQUEST_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_CODE) return;
            ActivityResultListener l = listener;
            listener = null;
            remove();
            if (l == null) return;
            Result result = new Result(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK) l.onSuccess(result);
            else l.onFailed(result);
        }

        private void remove() {
            FragmentManager fm = getFragmentManager();
            if (fm != null) fm.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
