/*
 * A diagnostic settings screen that shows the stored gateway mark, a masked server address, the
 * update mark and the user id hash. Its switches write preference flags or the MQTT debug flag.
 * Most of these settings take effect only after a restart, so a change posts an indefinite
 * snackbar whose action calls restartApp. The shared tipShown flag keeps a second such snackbar
 * from being stacked on one that is still showing. Seven taps on the info text open a passphrase
 * dialog, which leads to the dialog that rewrites the encrypted USER_ID. Resetting the MQTT config
 * clears the stored server keys and restarts the app.
 */
package com.alnonix.lmiotappv4.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import network.http.request.HttpRequestFactory;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.lmiotappv4.constant.CompanyMark;
import com.alnonix.lmiotappv4.ui.activity.auto.AutoAddActivity;
import com.alnonix.lmiotappv4.ui.activity.scene.SceneAddActivity;
import com.alnonix.lmiotappv4.ui.activity.test.DeviceHistoryActivity;
import com.alnonix.lmiotappv4.ui.activity.test.DeviceReportActivity;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.AppConfigUtils;
import com.alnonix.lmiotappv4.util.AppUpdateChecker;
import com.alnonix.lmiotappv4.util.DesCryptoUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

public class ServerMarkConfigActivity extends BaseActivity {

    /**
     * Shows the mark summary; its tag also holds the tap count that opens the tester dialog.
     */
    private TextView infoText;
    /**
     * Anchor for every snackbar, so showSnackbar can only be used after initData has set it.
     */
    private CoordinatorLayout rootLayout;

    // Relaunches the app in a fresh task and kills the current process
    private void restartApp() {
        // getLaunchIntentForPackage can return null, and in that case nothing happens and the
        // process keeps running.
        Intent intent = getPackageManager()
                .getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            // NEW_TASK together with CLEAR_TASK starts the launch activity in a fresh task, and
            // exit(0) then ends this process, so the next launch begins in a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            Runtime.getRuntime().exit(0);
        }
    }

    /**
     * The current id hash is given as the hint. The callback ignores the ids "admin" and "root"
     * and stores any other id, encrypted, under USER_ID.
     */
    private void showUserIdDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("\u4fee\u6539\u7528\u6237id");
        // allowEmptyInput is false, so an empty id cannot be submitted.
        builder.input(getUserIdHash(), "", false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                String newId = input.toString();
                if (!TextUtils.equals(newId, "admin") && !TextUtils.equals(newId, "root")) {
                    String hostMark = PreferenceUtils.getString("HOST_MARK", "");
                    // The plain text is the new id plus the userIdSuffix of the CompanyMark named
                    // by HOST_MARK. The key is the mark followed by its String hash: for a mark
                    // "AB" the hash is 65*31+66 = 2081, giving the key "AB2081". The stored id is
                    // picked up only after a restart, hence the snackbar.
                    PreferenceUtils.putString("USER_ID",
                            DesCryptoUtils.encrypt((newId + CompanyMark.valueOf(hostMark).userIdSuffix), hostMark + hostMark.hashCode()));
                    showSnackbar("\u4fee\u6539\u6210\u529f\uff0c\u91cd\u542fAPP\u624d\u80fd\u751f\u6548", Snackbar.LENGTH_INDEFINITE);
                }
            }
        });
        builder.show();
    }

    /**
     * Shared by the style and IS_WLM handlers, so a run of changes posts only one restart
     * snackbar. showSnackbar's dismiss callback sets it back to false.
     */
    private boolean tipShown = false;

    /**
     * This dialog gates the user id dialog: only an exact match of the passphrase opens it, and
     * any other entry does nothing further.
     */
    private void showTesterPasswordDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("\u8f93\u5165\u6d4b\u8bd5\u4eba\u5458\u7684\u53e3\u4ee4");
        builder.input("", "", false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                // The tester passphrase is the lower-case host mark followed by "8848"
                String password = (PreferenceUtils.getString("HOST_MARK", "").toLowerCase()) + "8848";
                if (TextUtils.equals(input.toString(), password)) {
                    showUserIdDialog();
                }
            }
        });
        builder.show();
    }

    /**
     * Prompts for a URL, then starts the scene test page for the h5 test button or the automation
     * page for the auto button; any other view starts nothing. The id is copied into a final local
     * because the callback runs after the dialog is submitted.
     */
    public void h5CustomTest(View view) {
        final int viewId = view.getId();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("\u8f93\u5165\u6d4b\u8bd5HTML\u5730\u5740");
        // The same default URL is passed as both hint and prefill.
        builder.input("http://192.168.2.118:8082", "http://192.168.2.118:8082",
                false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        String url = input.toString();
                        if (viewId == R.id.activity_server_mark_h5_test_btn) {
                            startActivity(SceneAddActivity.createTestIntent(ServerMarkConfigActivity.this, url, 1, null));
                        } else if (viewId == R.id.activity_server_mark_auto_h5_test_btn) {
                            startActivity(AutoAddActivity.createSceneIntent(ServerMarkConfigActivity.this, url, 1, null));
                        }
                    }
                });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // Asks the shared HttpRequestFactory to cancel requests for this activity before the base
        // teardown runs.
        HttpRequestFactory.getInstance().cancel(ServerMarkConfigActivity.this);
        super.onDestroy();
    }

    public void record(View view) {
        DeviceHistoryActivity.start(this);
    }

    public void report(View view) {
        DeviceReportActivity.start(this);
    }


    /**
     * After confirmation, clears the cloud-registered and user-custom flags and blanks HOST_MARK
     * and the stored MQTT address, user and password. It then restarts, so the app starts again
     * with no server config.
     */
    public void resetMqttServerConfig(final View view) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("Reset mqtt server config?");
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                PreferenceUtils.putBoolean("MQTT_SERVER_CLOUD_REGISTERED", false);
                PreferenceUtils.putBoolean("MQTT_SERVER_USER_CUSTOM", false);
                PreferenceUtils.putString("HOST_MARK", "");
                PreferenceUtils.putString("MQTT_SERVER_IP", "");
                PreferenceUtils.putString("MQTT_SERVER_USER_ID", "");
                PreferenceUtils.putString("MQTT_SERVER_USER_PWD", "");
                // The restart is posted on the clicked view 500 ms later rather than run inside
                // the button callback.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restartApp();
                    }
                }, 500);
            }
        });
        builder.show();
    }

    /**
     * Only the server address is altered; the other three values are formatted as given.
     */
    private void showMarkInfo(String mqttServer, String hostMark, String appUpdate, String userIdHash) {
        // Only the first and last parts of the server address are shown
        String[] array = mqttServer.split("\\.");
        // For "a.b.c" the split gives three parts and the text becomes "a***c". An address with no
        // dot gives one part, so "host" becomes "host***host". A string made only of dots splits
        // to an empty array and is shown unchanged.
        String newServer = mqttServer;
        if (array.length > 0) {
            newServer = array[0] + "***" + array[array.length - 1];
        }
        String mark = String.format("\u7f51\u5173\u6807\u8bc6: %s\n\u5f53\u524d\u670d\u52a1\u5668\u5730\u5740: %s\n\u5e94\u7528\u66f4\u65b0\u6807\u8bc6: %s\n\u7528\u6237id: %s",
                hostMark, newServer, appUpdate, userIdHash);
        infoText.setText(mark);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        rootLayout = (CoordinatorLayout) findView(R.id.activity_server_mark_config_container);
        Toolbar toolbar = (Toolbar) findView(R.id.activity_server_mark_config_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();
        findView(R.id.activity_server_mark_update_fab)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new checker is built on every tap and compares against the installed
                        // version.
                        AppUpdateChecker appUpdateChecker = new AppUpdateChecker(ServerMarkConfigActivity.this);
                        appUpdateChecker.checkUpdate(ServerMarkConfigActivity.this, AppConfigUtils.getAppVersion(ServerMarkConfigActivity.this));
                    }
                });

        CheckBox logCheckBox = (CheckBox) findView(R.id.activity_server_mark_log_cb);
        // The log switch reads and sets the MqttManager debug flag directly; nothing is written to
        // preferences here.
        logCheckBox.setChecked(MqttManager.getInstance().isDebug());
        logCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MqttManager.getInstance().setDebug(isChecked);
            }
        });

        CheckBox h5TestCheckBox = (CheckBox) findView(R.id.activity_server_mark_h5_test_cb);
        // HTML_5_TEST_ENABLE, like RENT_TEST_ENABLE below, is only stored, and neither switch
        // posts a snackbar.
        h5TestCheckBox.setChecked(PreferenceUtils.getBoolean("HTML_5_TEST_ENABLE", false));
        h5TestCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putBoolean("HTML_5_TEST_ENABLE", isChecked);
            }
        });

        CheckBox configCheckBox = (CheckBox) findView(R.id.activity_server_mark_config_cb);
        configCheckBox.setChecked(PreferenceUtils.getBoolean("IS_WLM_ENABLE", false));
        configCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored at once, but the restart snackbar is posted only when none is showing.
                PreferenceUtils.putBoolean("IS_WLM_ENABLE", isChecked);
                if (!tipShown) {
                    showSnackbar("\u8bbe\u7f6e\u6210\u529f, \u5173\u95ed\u5e94\u7528\u5e76\u91cd\u65b0\u6253\u5f00\n\u9700\u8981\u6ce8\u610f, \u5207\u6362\u4e4b\u540e, \u63a8\u9001\u53ef\u80fd\u65e0\u6cd5\u4f7f\u7528", Snackbar.LENGTH_INDEFINITE);
                    tipShown = true;
                }
            }
        });

        CheckBox apartmentCheckBox = (CheckBox) findView(R.id.activity_server_mark_apartment_cb);
        apartmentCheckBox.setChecked(PreferenceUtils.getBoolean("RENT_TEST_ENABLE", false));
        apartmentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putBoolean("RENT_TEST_ENABLE", isChecked);
            }
        });


        RadioGroup styleGroup = (RadioGroup) findView(R.id.activity_server_mark_config_rg);
        // A stored style other than 1 or 2 leaves both radio buttons as the layout sets them.
        int style = PreferenceUtils.getInt("HOME_SHOW_STYLE", 1);
        if (style == 1) {
            ((RadioButton) findView(R.id.activity_server_mark_config_rb_1)).setChecked(true);
            ((RadioButton) findView(R.id.activity_server_mark_config_rb_2)).setChecked(false);
        } else if (style == 2) {
            ((RadioButton) findView(R.id.activity_server_mark_config_rb_1)).setChecked(false);
            ((RadioButton) findView(R.id.activity_server_mark_config_rb_2)).setChecked(true);
        }
        styleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id that matches neither button writes nothing but can still post the
                // snackbar.
                if (checkedId == R.id.activity_server_mark_config_rb_1) {
                    PreferenceUtils.putInt("HOME_SHOW_STYLE", 1);
                } else if (checkedId == R.id.activity_server_mark_config_rb_2) {
                    PreferenceUtils.putInt("HOME_SHOW_STYLE", 2);
                }
                if (!tipShown) {
                    showSnackbar("\u8bbe\u7f6e\u6210\u529f, \u5173\u95ed\u5e94\u7528\u5e76\u91cd\u65b0\u6253\u5f00\n\u9700\u8981\u6ce8\u610f, \u5207\u6362\u4e4b\u540e, \u63a8\u9001\u53ef\u80fd\u65e0\u6cd5\u4f7f\u7528", Snackbar.LENGTH_INDEFINITE);
                    tipShown = true;
                }
            }
        });

        infoText = (TextView) findView(R.id.activity_server_mark_config_tv);
        infoText.setTag(0);
        // The tap count is kept in the tag; the tester dialog opens on the seventh tap
        infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = (int) v.getTag();
                // Taps one to six raise the tag from 0 to 6. The next tap finds 6, opens the
                // dialog and resets the tag to 0, so a further seven taps are needed to open it
                // again.
                if (i == 6) {
                    showTesterPasswordDialog();
                    v.setTag(0);
                } else {
                    v.setTag(++i);
                }
            }
        });
        showMarkInfo(getMqttServer(),
                PreferenceUtils.getString("HOST_MARK", ""),
                PreferenceUtils.getString("APP_UPDATE_MARK", ""),
                getUserIdHash());
    }

    /**
     * Posts a snackbar on rootLayout with a restart action. Dismissal clears tipShown, so the next
     * change can post a new one.
     */
    public void showSnackbar(String text, int time) {
        Snackbar.make(rootLayout, text,
                time).setAction("\u91cd\u542f\u5e94\u7528", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartApp();
            }
        }).addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                tipShown = false;
            }
        }).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_server_mark_config;
    }

    @Override
    protected boolean shouldSubscribeStates() {
        return true;
    }
}
