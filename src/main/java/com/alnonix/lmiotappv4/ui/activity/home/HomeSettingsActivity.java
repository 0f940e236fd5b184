package com.alnonix.lmiotappv4.ui.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.bean.rx_msg.HomeSettings;
import com.alnonix.lmiotappv4.bean.rx_msg.HostRemove;
import com.alnonix.lmiotappv4.bean.rx_msg.UserSettings;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.ui.activity.device.host.HostDetailActivity;
import com.alnonix.lmiotappv4.ui.activity.user.UserListActivity;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.ImagePicker;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.QrUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.github.florent37.inlineactivityresult.InlineActivityResult;
import com.github.florent37.inlineactivityresult.Result;
import com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * Settings of one stored host, opened from the home page and from the home list: the home name,
 * the home page background (camera or gallery), the host's QR code to share, the host's users
 * (admins only) and the host's detail. The name and the background are saved by the complete
 * action. When the screen closes it posts one HomeSettings on the bus: the saved home name, and
 * whether a transfer in the user list changed the admin and kept the host; HomeFragment and
 * HomeListActivity wait for it.
 */
public class HomeSettingsActivity extends BaseActivity implements View.OnClickListener, ImagePicker.PickResultListener {

    private String hostId;
    private String userRight;
    private boolean loggedIn;
    private EditText homeNameEt;
    private TextView hostNameTv;
    private ImageView backgroundIv;
    /**
     * Path of a background picked on this screen, saved for the host by the complete action.
     */
    private String bgFilePath;
    private Disposable userListDisposable;
    private final HomeSettings settings = new HomeSettings();

    /**
     * userRight and isLogged are those of hostId; the home page passes its current host's, the
     * home list an empty right and false for the other hosts.
     */
    public static void start(@NonNull Context context, @NonNull String hostId, String userRight, boolean isLogged) {
        Intent intent = new Intent(context, HomeSettingsActivity.class);
        intent.putExtra("hostId", hostId);
        intent.putExtra("userRight", userRight);
        intent.putExtra("isHostLogged", isLogged);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_settings;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initData(Bundle savedInstanceState) {
        setSupportActionBar((Toolbar) findView(R.id.activity_home_settings_toolbar));
        enableHomeAsUp();

        Intent intent = getIntent();
        hostId = intent.getStringExtra("hostId");
        userRight = intent.getStringExtra("userRight");
        loggedIn = intent.getBooleanExtra("isHostLogged", false);
        // A host other than the current one can't have its admin changed from here.
        settings.setHostAdminChanged(TextUtils.equals(hostId, getHostId()) ?
                HomeSettings.HOST_ADMIN_NOT_CHANGED : HomeSettings.HOST_ADMIN_NOT_CURRENT_HOST);

        homeNameEt = (EditText) findView(R.id.activity_home_settings_name_et);
        hostNameTv = (TextView) findView(R.id.activity_home_settings_host_name_tv);
        TextView hostIdTv = (TextView) findView(R.id.activity_home_settings_host_id_tv);
        backgroundIv = (ImageView) findView(R.id.activity_home_settings_bg_iv);
        hostIdTv.setText(hostId);
        findView(R.id.activity_home_settings_bg_capture_btn).setOnClickListener(this);
        findView(R.id.activity_home_settings_bg_gallery_btn).setOnClickListener(this);
        findView(R.id.activity_home_settings_host_layout).setOnClickListener(this);
        findView(R.id.activity_home_settings_user_list_tv).setOnClickListener(this);
        findView(R.id.activity_home_settings_share_tv).setOnClickListener(this);

        String bgPath = PreferenceUtils.getString("HOST_HEADER_BG_FILE_PATH_PREFIX_" + hostId, "");
        if (!TextUtils.isEmpty(bgPath)) {
            Glide.with(this).load(bgPath).into(backgroundIv);
        }
        loadHost();

        // The host is gone (removed in its detail, or given away in the user list): nothing is
        // left to set here.
        RxBus.getInstance().toObservable(HostRemove.class)
                .compose(this.<HostRemove>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<HostRemove>() {
                    @Override
                    public void accept(HostRemove hostRemove) {
                        if (TextUtils.equals(hostRemove.hostId, hostId))
                            finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "HomeSettings-HostRemove");
                    }
                });
    }

    private void loadHost() {
        RxUtils.runDbWithLifecycle(this, new Action() {
            @Override
            public void run() {
                final SceneConfig host = AppDatabase.getDatabase().getHostDao().get(hostId);
                if (host == null)
                    return;
                RxUtils.runUiWithLifecycle(HomeSettingsActivity.this, new Action() {
                    @Override
                    public void run() {
                        String homeName = host.getSuffix();
                        homeNameEt.setText(TextUtils.isEmpty(homeName) ?
                                getString(R.string.main_home_default_home_name) : homeName);
                        homeNameEt.setSelection(homeNameEt.getText().length());
                        hostNameTv.setText(host.getScheme());
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_home_settings_bg_capture_btn:
                ImagePicker.requestCameraPermission(this);
                break;
            case R.id.activity_home_settings_bg_gallery_btn:
                ImagePicker.requestGalleryPermission(this);
                break;
            case R.id.activity_home_settings_host_layout:
                openHostDetail();
                break;
            case R.id.activity_home_settings_user_list_tv:
                openUserList();
                break;
            case R.id.activity_home_settings_share_tv:
                showShareQrDialog();
                break;
            default:
                break;
        }
    }

    /**
     * A rename there comes back as "newName"; a removal posts HostRemove, which closes this
     * screen too.
     */
    private void openHostDetail() {
        Intent intent = HostDetailActivity.createIntent(this, hostId, loggedIn);
        new InlineActivityResult(this).startForResult(intent, new ActivityResultListener() {
            @Override
            public void onSuccess(Result result) {
                Intent data = result.getData();
                if (data == null)
                    return;
                String newName = data.getStringExtra("newName");
                if (!TextUtils.isEmpty(newName))
                    hostNameTv.setText(newName);
            }

            @Override
            public void onFailed(Result result) {

            }
        });
    }

    /**
     * Admins only, as on the home page. The user list works on the current host and reports a
     * transfer of the admin right in the UserSettings it posts when it closes.
     */
    private void openUserList() {
        if (!TextUtils.equals(userRight, "admin")) {
            showToast(R.string.host_detail_permission);
            return;
        }
        RxUtils.dispose(userListDisposable);
        userListDisposable = RxBus.getInstance().toObservable(UserSettings.class)
                .subscribe(new Consumer<UserSettings>() {
                    @Override
                    public void accept(UserSettings userSettings) {
                        RxUtils.dispose(userListDisposable);
                        int keepHost = userSettings.getKeepHost();
                        if (keepHost != UserSettings.KEEP_HOST && keepHost != UserSettings.NOT_KEEP_HOST)
                            return;
                        // The admin right went to another user: the rights shown by this screen and
                        // its callers are no longer this user's, so it closes and reports it.
                        settings.setHostAdminChanged(HomeSettings.HOST_ADMIN_CHANGED);
                        settings.setKeepHost(keepHost);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "jump2UserList");
                        RxUtils.dispose(userListDisposable);
                    }
                });
        startActivity(new Intent(this, UserListActivity.class));
    }

    @SuppressLint({"InflateParams", "CheckResult"})
    private void showShareQrDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_share_qr, null);
        final ImageView imageView = view.findViewById(R.id.dialog_share_qr_iv);
        QrUtils.createDefaultQrBitmap("#Host#" + hostId)
                .compose(this.<Bitmap>bindToLifecycle())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "createQr");
                    }
                });

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.home_user_share_title);
        builder.customView(view, false);
        builder.negativeText(R.string.cancel);
        builder.build().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImagePicker.handleActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onResult(int requestCode, Uri uri) {
        // A cancelled pick keeps the previous background.
        if (uri == null)
            return;
        bgFilePath = ImagePicker.getRealPathFromUri(this, uri);
        Glide.with(this).load(uri).into(backgroundIv);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.home_settings_action_complete) {
            saveSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The home name is trimmed and must have 1 to 10 characters. It is stored in the host's row,
     * the picked background under the key the home page reads, then the screen closes.
     */
    private void saveSettings() {
        final String homeName = homeNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(homeName)) {
            showToast(R.string.home_settings_name_empty);
            return;
        }
        if (homeName.length() > 10) {
            showToast(R.string.home_settings_name_too_long);
            return;
        }
        if (!TextUtils.isEmpty(bgFilePath)) {
            PreferenceUtils.putStringAsync("HOST_HEADER_BG_FILE_PATH_PREFIX_" + hostId, bgFilePath);
        }
        RxUtils.runDbWithLifecycle(this, new Action() {
            @Override
            public void run() {
                AppDatabase.getDatabase().getHostDao().updateHomeName(hostId, homeName);
                RxUtils.runUiWithLifecycle(HomeSettingsActivity.this, new Action() {
                    @Override
                    public void run() {
                        settings.setHomeName(homeName);
                        showToast(R.string.setting_success);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        RxUtils.dispose(userListDisposable);
        // Posted once, on every close, for the screen that opened this one.
        RxBus.getInstance().post(settings);
        super.onDestroy();
    }
}
