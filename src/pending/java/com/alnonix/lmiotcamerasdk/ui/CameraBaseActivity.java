/*
 * Base for camera screens. onCreate applies a theme from AppExecutors, inflates the layout from
 * getLayoutId and then calls setupView, so subclasses find their views inside setupView. It also
 * owns one reusable toast and one loading dialog, both released in onDestroy, and maps the action
 * bar home button to back navigation.
 */
package com.alnonix.lmiotcamerasdk.ui;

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
import com.alnonix.lmiotcamerasdk.AppExecutors;
import com.alnonix.lmiotcamerasdk.util.CameraLogger;

@SuppressLint("Registered")
public abstract class CameraBaseActivity extends AppCompatActivity {
    protected abstract int getLayoutId();

    protected abstract void setupView(Bundle savedInstanceState);

    /**
     * Generic wrapper, so the caller's view type is inferred without a cast.
     */
    protected <T extends View> T findView(@IdRes int id) {
        return findViewById(id);
    }

    private Toast toast;
    private MaterialDialog loadingDialog;

    /**
     * Posted to the main thread, so it can be called from any thread; the previous toast is
     * cancelled and only the newest shows. Text over 12 characters stays up longer: 13 characters
     * gives LENGTH_LONG, 12 gives LENGTH_SHORT.
     */
    public void showToast(@NonNull final String text) {
        AppExecutors.getInstance().executors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (null != toast) {
                    toast.cancel();
                }
                if (text.length() > 12) {
                    toast = Toast.makeText(CameraBaseActivity.this, text, Toast.LENGTH_LONG);
                } else {
                    toast = Toast.makeText(CameraBaseActivity.this, text, Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        });
    }

    /**
     * Null before the first showLoadingDialog and after onDestroy.
     */
    public MaterialDialog getLoadingDialog() {
        return loadingDialog;
    }

    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void showWaitingDialog() {
        showLoadingDialog("稍等");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with it. If the lookup
        // fails, the default theme stays and the error is only logged.
        try {
            int theme = AppExecutors.getInstance().getThemeId(this);
            setTheme(theme);
        } catch (Exception e) {
            CameraLogger.e(e, "change theme");
        }
        setContentView(getLayoutId());
        setupView(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (null != toast) {
            toast.cancel();
            toast = null;
        }
        dismissLoadingDialog();
        loadingDialog = null;
        super.onDestroy();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled by setupActionBar behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing while a dialog is already showing, so a second call keeps the old text. The
     * dialog is indeterminate and cannot be cancelled by back or an outside touch.
     */
    public void showLoadingDialog(String text) {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(text);
        builder.cancelable(false);
        builder.progress(true, 0);
        loadingDialog = builder.show();
    }

    public void dismissLoadingDialog() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
