/*
 * Base activity for the camera screens. onCreate applies the SDK's theme, sets the layout from
 * getLayoutId and then calls initViews, so subclasses only supply those two methods. It also
 * provides typed view lookup, a single non-cancelable progress dialog, Up-button handling and
 * toasts that can be shown from any thread.
 */
package com.taltatro.camerasdk.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.taltatro.camerasdk.CameraSdk;
import com.taltatro.camerasdk.util.CameraLogger;

@SuppressLint("Registered")
public abstract class CameraBaseActivity extends AppCompatActivity {

    private Toast toast;
    private MaterialDialog progressDialog;

    /**
     * A second call while the dialog is showing does nothing, so only one spinner exists at a
     * time. It is indeterminate and cannot be cancelled by the user.
     */
    public void showProgress(String msg) {
        if (progressDialog != null && progressDialog.isShowing()) return;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(msg);
        builder.cancelable(false);
        builder.progress(true, 0);
        progressDialog = builder.show();
    }

    /**
     * The return type is inferred at the call site, so subclasses can assign views without
     * casting.
     */
    protected <T extends View> T findView(@IdRes int id) {
        return findViewById(id);
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns null before the first showProgress and after onDestroy.
     */
    public MaterialDialog getProgressDialog() {
        return progressDialog;
    }

    protected void setupActionBar() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setHomeButtonEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void showWaitingDialog() {
        showProgress("稍等");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated views pick it up. If loading
        // fails, the error is logged and the activity keeps its default theme.
        try {
            int theme = CameraSdk.getInstance().getTheme(this);
            setTheme(theme);
        } catch (Exception e) {
            CameraLogger.e(e, "change theme");
        }
        setContentView(getLayoutId());
        // initViews runs after the layout is set, so findView calls inside it can resolve ids.
        initViews(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        // The dialog is dismissed before super.onDestroy so it does not stay attached to the
        // destroyed window.
        dismissProgress();
        progressDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home (Up) button behaves exactly like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    public void showToast(@NonNull String message) {
        // The toast is posted to the main thread, so this method is safe to call from callbacks on
        // any thread. Messages longer than 12 characters use the long duration; a 12-character
        // message still uses the short one.
        CameraSdk.getInstance().getAppExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (message.length() > 12) {
                    Toast.makeText(CameraBaseActivity.this, message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(CameraBaseActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
