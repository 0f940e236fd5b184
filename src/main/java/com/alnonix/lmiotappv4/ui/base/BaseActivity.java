/*
 * Base for the app's activities. onCreate applies the stored theme, locks portrait, inflates the
 * subclass layout from getLayoutId and then calls initData. Unless shouldSubscribeStates returns
 * true, it then listens to device state reports until the activity is destroyed. The host id, MQTT
 * server and decrypted user id come from PreferenceUtils, and the last two are cached in fields
 * after the first non-empty read. The loading and confirm dialogs are kept in fields so the
 * helpers and onDestroy can dismiss whatever is still showing.
 */
package com.alnonix.lmiotappv4.ui.base;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ui.activity.device.DeviceDetailActivity;
import com.alnonix.lmiotappv4.util.DesCryptoUtils;
import com.alnonix.lmiotappv4.util.DeviceUtils;
import com.alnonix.lmiotappv4.util.LanguageUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.ThemeUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.functions.Consumer;

@SuppressLint("Registered")
public abstract class BaseActivity extends RxAppCompatActivity {
    /**
     * Cache for getUserIdHash. It is checked with isEmpty, so an empty decrypt result is computed
     * again on the next call.
     */
    private String userIdHash;
    private String mqttServer;
    private Toast toast;
    private MaterialDialog loadingDialog;
    /**
     * Set only through setConfirmDialog; onDestroy dismisses it if it is still showing.
     */
    private MaterialDialog confirmDialog;
    /**
     * True only between onResume and the next onPause; onCreate, onStart and onStop also reset it
     * to false.
     */
    private boolean resumed = false;

    @SuppressLint("CheckResult")
    private void subscribeDeviceStates() {
        HostReportMsgApi hostReportMsgApi = new HostReportMsgApi();
        // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so no
        // state reports reach it after that.
        hostReportMsgApi.onDeviceStateChange()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<DeviceStateRecv>() {
                    @Override
                    public void accept(DeviceStateRecv deviceStateRecv) {
                        if (deviceStateRecv == null) {
                            return;
                        }
                        // A report whose opcode equals this literal asks DeviceUtils to confirm
                        // unbinding the reported id on the current host; processing then goes on
                        // to the detail-screen check below.
                        if (TextUtils.equals(deviceStateRecv.getOpCmd(), "01008")) {
                            String id = deviceStateRecv.getId();
                            DeviceUtils.confirmSceneSwitchUnbind(BaseActivity.this, getHostId(), id);
                        }
                        // Only a DeviceDetailActivity receives the report's date code as its
                        // status message, and an empty date code is skipped.
                        if (BaseActivity.this instanceof DeviceDetailActivity) {
                            String dateCode = deviceStateRecv.getDateCode();
                            if (TextUtils.isEmpty(dateCode)) {
                                return;
                            }
                            ((DeviceDetailActivity) BaseActivity.this).setStatusMessage(dateCode);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "registerDeviceStatesChangeEvent");
                    }
                });
    }

    public void showLoading(String message) {
        // Returns early while a loading dialog is already up, so nested calls keep the first
        // message instead of stacking dialogs.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(message);
        builder.canceledOnTouchOutside(false);
        // progress(true, 0) makes an indeterminate spinner, and touches outside don't cancel it,
        // so dismissLoading or onDestroy must close it.
        builder.progress(true, 0);
        loadingDialog = builder.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language from LanguageUtils before anything uses it, so
        // resources resolve in the app's chosen language.
        super.attachBaseContext(LanguageUtils
                .createLocalizedContext(newBase));
    }

    protected <T extends View> T findView(@IdRes int id) {
        return findViewById(id);
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void dismissConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    public String getHostId() {
        // Read fresh on every call, unlike the MQTT server and user id, so a host switch stored in
        // preferences takes effect at once.
        return PreferenceUtils.getString("CURRENT_HOST_ID", "");
    }

    public String getMqttServer() {
        // Cached after the first non-empty read; later preference changes are not seen by this
        // activity.
        if (TextUtils.isEmpty(mqttServer)) {
            mqttServer = PreferenceUtils.getString("MQTT_SERVER_IP",
                    "mqtt.example:1883");
        }
        return mqttServer;
    }

    public String getUserIdHash() {
        if (TextUtils.isEmpty(userIdHash)) {
            String userId = PreferenceUtils.getString("USER_ID", "");
            String mark = PreferenceUtils.getString("HOST_MARK", "");
            // The key is the HOST_MARK string followed by its String.hashCode in decimal; e.g.
            // mark "ab" hashes to 97*31+98 = 3105, giving key "ab3105".
            userId = DesCryptoUtils.decrypt(userId, mark + mark.hashCode());
            userIdHash = userId;
        }
        return userIdHash;
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    protected abstract void initData(@Nullable Bundle savedInstanceState);

    protected abstract int getLayoutId();

    // Returning true skips the device state subscription in onCreate.
    protected boolean shouldSubscribeStates() {
        return false;
    }

    /**
     * Does nothing when the theme has no action bar; the up arrow it enables is handled in
     * onOptionsItemSelected as a back press.
     */
    protected void enableHomeAsUp() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void showWaitDialog() {
        showLoading(getString(R.string.wait));
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks up its
        // attributes, and initData runs after it so subclasses can already find their views.
        setTheme(ThemeUtils.getTheme(this));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(getLayoutId());
        initData(savedInstanceState);
        resumed = false;
        if (!shouldSubscribeStates()) {
            subscribeDeviceStates();
        }
    }

    @Override
    protected void onDestroy() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        // Open dialogs are dismissed before super.onDestroy so they do not outlive the window they
        // are attached to.
        dismissLoading();
        dismissConfirmDialog();
        loadingDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        resumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    /** A link to pageHost stays in the WebView; any other link opens in the browser. */
    protected boolean loadLinkOnHost(WebView view, String url, String pageHost) {
        Uri uri = Uri.parse(url);
        // Only an exact host match stays in the WebView; a subdomain of pageHost does not match
        // and goes to ACTION_VIEW.
        if (uri.getHost() != null && uri.getHost().equals(pageHost)) {
            view.loadUrl(url);
            return true;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException ignored) {
        }
        return true;
    }

    public void showToast(@NonNull String message) {
        // More than 12 characters gives a long toast: a 13-character message uses LENGTH_LONG, one
        // of 12 or fewer uses LENGTH_SHORT.
        if (message.length() > 12) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(@StringRes int resId) {
        showToast(getString(resId));
    }

    public void setConfirmDialog(MaterialDialog confirmDialog) {
        this.confirmDialog = confirmDialog;
    }
}
