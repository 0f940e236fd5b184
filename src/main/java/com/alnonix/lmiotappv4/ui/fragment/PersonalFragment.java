/*
 * Builds the personal settings screen in code: a user-info header, then grouped rows for security,
 * settings, host and about items. Each row is inflated from one common layout and given a small
 * integer view ID that the fragment's single onClick switches on. Most state lives in
 * PreferenceUtils keys (user name, avatar path, pattern, sound and vibrate flags), which the
 * dialogs write and initView reads back. mContext must be set by onAttach before initView runs,
 * because nearly every builder and dialog uses it. The presenter is created last and released in
 * onDestroyView.
 */
package com.alnonix.lmiotappv4.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andrognito.patternlockview.PatternLockView;
import com.bumptech.glide.Glide;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.ui.activity.AboutActivity;
import com.alnonix.lmiotappv4.ui.activity.BindPhoneActivity;
import com.alnonix.lmiotappv4.ui.activity.HelpCenterActivity;
import com.alnonix.lmiotappv4.ui.activity.device.DeviceListActivity;
import com.alnonix.lmiotappv4.ui.activity.message.MessageHistoryActivity;
import com.alnonix.lmiotappv4.ui.activity.scene.SceneListActivity;
import com.alnonix.lmiotappv4.ui.activity.settings.MoreSettingsActivity;
import com.alnonix.lmiotappv4.ui.base.BaseFragment;
import com.alnonix.lmiotappv4.ui.base.BaseModel;
import com.alnonix.lmiotappv4.ui.fragment.presenter.PersonalPresenter;
import com.alnonix.lmiotappv4.util.AppConfigUtils;
import com.alnonix.lmiotappv4.util.AppUpdateChecker;
import com.alnonix.lmiotappv4.util.DensityUtils;
import com.alnonix.lmiotappv4.util.DesCryptoUtils;
import com.alnonix.lmiotappv4.util.ImagePicker;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import java.util.List;

/**
 * Acts as the click listener for every row and header view, and as the ImagePicker result listener
 * for avatar changes.
 */
public class PersonalFragment extends BaseFragment implements BaseModel, View.OnClickListener, ImagePicker.PickResultListener {

    /**
     * Set in onAttach. The long-click handler checks it for null, but the view builders assume it
     * is already set.
     */
    private Context mContext;
    private TextView usernameView;
    private TextView userIdView;
    private TextView versionView;
    private TextView phoneStatusView;
    private TextView lockStatusView;
    private ImageView idVisibilityView;
    private ImageView avatarView;
    private PersonalPresenter presenter;
    /**
     * Holds the open pattern-lock dialog so the pattern callbacks can dismiss it; the other
     * dialogs use local variables and leave this field alone.
     */
    private MaterialDialog dialog;
    /**
     * Plain user ID decrypted in loadUserInfo; shown only while the visibility toggle is on, and
     * copied on long press.
     */
    private String decryptedUserId;
    private TextView settingsTitleView;
    /**
     * Resolved colorPrimary attribute, cached by the first createCommonItem call and reused to
     * tint each later row icon.
     */
    private TypedValue colorPrimaryValue;
    private Switch soundSwitch;
    private Switch vibrateSwitch;

    @Override
    protected int getLayoutId() {
        // initView looks up fragment_personal_container in this layout and appends each row to it.
        return R.layout.fragment_personal;
    }

    private View createDivider() {
        View view = new View(mContext);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(1)));
        view.setBackgroundColor(getResources().getColor(R.color.line));
        return view;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initView() {
        // Rows are appended in display order, so the order of the addView calls below is the
        // on-screen order.
        LinearLayout fragmentContainer = (LinearLayout) rootView.findViewById(R.id.fragment_personal_container);
        LayoutInflater inflater = getLayoutInflater();
        ConstraintLayout userInfoLayout = (ConstraintLayout) inflater.inflate(R.layout.item_fragment_personal_user_info, null);
        usernameView = (TextView) userInfoLayout.findViewById(R.id.personal_user_info_username_tv);
        usernameView.setOnClickListener(this);
        userIdView = (TextView) userInfoLayout.findViewById(R.id.personal_user_info_id_tv);
        // Tag 0 means the ID is masked; the visibility case in onClick flips it between 0 and 1.
        userIdView.setTag(0);
        userIdView.setTextSize(12);
        userIdView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Each guard returns true, consuming the long press without copying when there is
                // no context, no clipboard service or no decrypted ID.
                if (mContext == null) {
                    return true;
                }
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb == null) {
                    return true;
                }
                if (TextUtils.isEmpty(decryptedUserId)) {
                    return true;
                }
                cmb.setPrimaryClip(ClipData.newPlainText("copy", decryptedUserId));
                showToast("已复制");
                return false;
            }
        });
        avatarView = (ImageView) userInfoLayout.findViewById(R.id.personal_user_info_avatar_iv);
        avatarView.setOnClickListener(this);
        // An avatar path saved by onResult is reloaded here; with none saved, the layout's own
        // image stays.
        String avatarUrl = PreferenceUtils.getString("USER_AVATAR", "");
        if (!TextUtils.isEmpty(avatarUrl)) {
            Glide.with(this).load(avatarUrl).into(avatarView);
        }
        idVisibilityView = (ImageView) userInfoLayout.findViewById(R.id.personal_user_info_id_visibility);
        idVisibilityView.setOnClickListener(this);
        fragmentContainer.addView(userInfoLayout);
        // Must run after usernameView and userIdView are assigned, since it writes into both.
        loadUserInfo();
        fragmentContainer.addView(createDivider());
        fragmentContainer.addView(createGroupTitle(getString(R.string.main_personal_group_title_security)));
        // The integer passed as the second argument becomes the row's view ID and is matched by
        // onClick's case labels. The switch rows (3 and 4) have no case, so tapping them matches
        // nothing.
        View phoneItem = createCommonItem(inflater, 1, R.drawable.ic_fragment_personal_phone, getString(R.string.main_personal_item_bind), getString(R.string.main_personal_unbind), false);
        // Kept so setPhoneStatus can replace the default unbound subtitle later.
        phoneStatusView = (TextView) phoneItem.findViewById(R.id.personal_common_subtitle_tv);
        fragmentContainer.addView(phoneItem);
        View lockItem = createCommonItem(inflater, 2, R.drawable.ic_fragment_personal_lock, getString(R.string.main_personal_item_lock), "", false);
        lockStatusView = (TextView) lockItem.findViewById(R.id.personal_common_subtitle_tv);
        fragmentContainer.addView(lockItem);
        // Called only after lockStatusView is assigned; the pattern dialog's dismiss listener
        // calls it again to refresh the label.
        updateLockStatus();
        fragmentContainer.addView(createDivider());
        settingsTitleView = createGroupTitle(getString(R.string.main_personal_group_title_setting));
        // The tag counts taps on the settings header. Taps one to six raise it from 0 to 6, and
        // the seventh tap sees 6, opens the remove-all-devices dialog and resets the count to 0.
        settingsTitleView.setTag(0);
        settingsTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clickCount = (int) settingsTitleView.getTag();
                if (clickCount == 6) {
                    showRemoveDevicesDialog();
                    settingsTitleView.setTag(0);
                } else {
                    clickCount++;
                    settingsTitleView.setTag(clickCount);
                }
            }
        });
        fragmentContainer.addView(settingsTitleView);
        View soundItem = createCommonItem(inflater, 3, R.drawable.ic_fragment_personal_sound, getString(R.string.main_personal_item_sound), "", true);
        soundSwitch = (Switch) soundItem.findViewById(R.id.personal_common_switch);
        fragmentContainer.addView(soundItem);
        View vibrateItem = createCommonItem(inflater, 4, R.drawable.ic_fragment_personal_vibrate, getString(R.string.main_personal_item_vibrate), "", true);
        vibrateSwitch = (Switch) vibrateItem.findViewById(R.id.personal_common_switch);
        // Both switch fields must be assigned before this call, since it posts to each and
        // attaches listeners to each.
        initSwitches();
        fragmentContainer.addView(vibrateItem);
        fragmentContainer.addView(createCommonItem(inflater, 14, R.drawable.ic_fragment_personal_setting, getString(R.string.main_personal_item_settings), "", false));
        fragmentContainer.addView(createDivider());
        fragmentContainer.addView(createGroupTitle(getString(R.string.main_personal_group_title_host)));
        fragmentContainer.addView(createCommonItem(inflater, 6, R.drawable.ic_fragment_personal_device, getString(R.string.main_personal_item_devices), "", false));
        fragmentContainer.addView(createCommonItem(inflater, 7, R.drawable.ic_fragment_personal_scene, getString(R.string.main_personal_item_scenes), "", false));
        fragmentContainer.addView(createCommonItem(inflater, 8, R.drawable.ic_fragment_personal_message, getString(R.string.main_personal_item_message), "", false));
        fragmentContainer.addView(createDivider());
        fragmentContainer.addView(createGroupTitle(getString(R.string.main_personal_group_title_about)));
        // The host mark decides which about-group rows exist. ID 10 is the about row in the first
        // two branches and the download row in the others, so onClick's ID 10 case runs for
        // whichever label is shown.
        String hostMark = AppConfigUtils.getHostMark(mContext);
        if (TextUtils.equals(hostMark, "zzyzn")) {
            fragmentContainer.addView(createCommonItem(inflater, 10, R.drawable.ic_fragment_personal_about, getString(R.string.main_personal_item_about), "", false));
            fragmentContainer.addView(createCommonItem(inflater, 11, R.drawable.ic_fragment_personal_update, getString(R.string.main_personal_item_apk_download), "", false));
            fragmentContainer.addView(createCommonItem(inflater, 12, R.drawable.ic_fragment_personal_help, getString(R.string.act_label_help_center), "", false));
        } else if (TextUtils.equals(hostMark, "xstk2")) {
            fragmentContainer.addView(createCommonItem(inflater, 10, R.drawable.ic_fragment_personal_about, getString(R.string.main_personal_item_about), "", false));
            fragmentContainer.addView(createCommonItem(inflater, 12, R.drawable.ic_fragment_personal_help, getString(R.string.act_label_help_center), "", false));
        } else if (TextUtils.equals(hostMark, "tianqin")
                || TextUtils.equals(hostMark, "shisheng")) {
            fragmentContainer.addView(createCommonItem(inflater, 10, R.drawable.ic_fragment_personal_update, getString(R.string.main_personal_item_apk_download), "", false));
        } else {
            fragmentContainer.addView(createCommonItem(inflater, 10, R.drawable.ic_fragment_personal_update, getString(R.string.main_personal_item_apk_download), "", false));
            fragmentContainer.addView(createCommonItem(inflater, 12, R.drawable.ic_fragment_personal_help, getString(R.string.act_label_help_center), "", false));
        }
        // The subtitle starts as v1.0.0, and showVersionName replaces it with the installed
        // package's versionName, or with -.-.- if the package lookup fails.
        View versionItem = createCommonItem(inflater, 9, R.drawable.ic_fragment_personal_about, getString(R.string.main_personal_item_version), "v1.0.0", false);
        versionView = (TextView) versionItem.findViewById(R.id.personal_common_subtitle_tv);
        showVersionName();
        fragmentContainer.addView(versionItem);
        // Created last, after the views it is given exist, and released in onDestroyView.
        presenter = new PersonalPresenter(mContext, this);
        presenter.observeUserEvents();
    }

    private void initSwitches() {
        // The saved flags are applied 500 ms later. The change listeners below are attached at
        // once, so when a restored value differs from the switch's current state, the listener
        // fires and writes that same value back asynchronously.
        soundSwitch.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean checked = PreferenceUtils.getBoolean("PERSONAL_SOUND", false);
                soundSwitch.setChecked(checked);
            }
        }, 500);
        vibrateSwitch.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean checked = PreferenceUtils.getBoolean("PERSONAL_VIBRATE", false);
                vibrateSwitch.setChecked(checked);
            }
        }, 500);
        // Each user toggle is persisted under its key asynchronously; onDestroyView detaches these
        // listeners.
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putBooleanAsync("PERSONAL_SOUND", isChecked);
            }
        });
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putBooleanAsync("PERSONAL_VIBRATE", isChecked);
            }
        });
    }

    private void showAvatarDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        builder.title(R.string.main_personal_avatar_select);
        builder.items(mContext.getString(R.string.take_photo), mContext.getString(R.string.gallery));
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // Position 0 is the camera item and any other position the gallery item, following
                // the order passed to items. Each asks for the matching permission through
                // ImagePicker.
                if (position == 0) {
                    ImagePicker.requestCameraPermissionFromFragment(PersonalFragment.this);
                } else {
                    ImagePicker.requestGalleryPermissionFromFragment(PersonalFragment.this);
                }
            }
        });
        builder.negativeText(R.string.cancel);
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    private void showPatternLockDialog() {
        ConstraintLayout alterLockSettings = (ConstraintLayout) getLayoutInflater().inflate(R.layout.dialog_pattern_lock_setting, null);
        final SwitchCompat lockSwitch = (SwitchCompat) alterLockSettings.findViewById(R.id.pattern_lock_setting_sw);
        final PatternLockView patternView = (PatternLockView) alterLockSettings.findViewById(R.id.pattern_lock_setting_view);
        // Two tags keyed by view IDs hold the setup state. Under the switch ID is the step: 0
        // while awaiting the first drawing, 1 while awaiting confirmation. Under the pattern view
        // ID is the first drawing.
        patternView.setTag(R.id.pattern_lock_setting_sw, 0);
        patternView.setTag(R.id.pattern_lock_setting_view, "");
        // Read once when the dialog opens, so the dialog stays in set mode or in cancel mode for
        // its whole life, even after the preference changes inside it.
        final String savedPattern = PreferenceUtils.getString("PERSONAL_PATTERN", "");
        // The switch starts on exactly when a pattern is stored.
        lockSwitch.setChecked(!TextUtils.isEmpty(savedPattern));
        final com.andrognito.patternlockview.listener.PatternLockViewListener patternListener = new com.andrognito.patternlockview.listener.PatternLockViewListener() {
            @Override
            public void onStarted() {
            }
            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {
            }
            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                // The drawn dots are turned into the library's string form, which is what gets
                // compared and stored.
                String patternString = com.andrognito.patternlockview.utils.PatternLockUtils.patternToString(patternView, pattern);
                if (TextUtils.isEmpty(savedPattern)) {
                    // 保存
                    int step = (int) patternView.getTag(R.id.pattern_lock_setting_sw);
                    if (step == 0) {
                        // Drawings shorter than four characters are rejected with a toast, and the
                        // step stays 0.
                        if (patternString.length() < 4) {
                            showToast(R.string.main_personal_pattern_less_4);
                            return;
                        }
                        showToast(R.string.main_personal_pattern_confirm);
                        // Moves to step 1 and remembers the first drawing. Input is blocked for
                        // 300 ms, then the grid is cleared for the confirming draw.
                        patternView.setTag(R.id.pattern_lock_setting_sw, 1);
                        patternView.setTag(R.id.pattern_lock_setting_view, patternString);
                        patternView.setInputEnabled(false);
                        patternView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                patternView.clearPattern();
                                patternView.setInputEnabled(true);
                            }
                        }, 300);
                    } else if (step == 1) {
                        String firstPattern = (String) patternView.getTag(R.id.pattern_lock_setting_view);
                        // A matching second drawing is saved and closes the dialog; the dismiss
                        // listener then refreshes the lock label.
                        if (TextUtils.equals(patternString, firstPattern)) {
                            // 校验
                            PreferenceUtils.putStringAsync("PERSONAL_PATTERN", patternString);
                            showToast(R.string.main_personal_pattern_setting_success);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        } else {
                            showToast(R.string.main_personal_pattern_not_same);
                            // A mismatch resets to step 0 with no remembered drawing, so the user
                            // starts over. Mode 2 with input disabled holds for 1500 ms before the
                            // grid clears back to mode 0.
                            patternView.setTag(R.id.pattern_lock_setting_sw, 0);
                            patternView.setTag(R.id.pattern_lock_setting_view, "");
                            patternView.setViewMode(2);
                            patternView.setInputEnabled(false);
                            patternView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    patternView.clearPattern();
                                    patternView.setViewMode(0);
                                    patternView.setInputEnabled(true);
                                }
                            }, 1500);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(savedPattern)) {
                        // Cancel mode: drawing the stored pattern waits 300 ms, then turns the
                        // switch off, stores an empty pattern and dismisses. updateLockStatus then
                        // reports the lock as off.
                        if (TextUtils.equals(patternString, savedPattern)) {
                            lockSwitch.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lockSwitch.setChecked(false);
                                    showToast(R.string.main_personal_pattern_canceled);
                                    PreferenceUtils.putStringAsync("PERSONAL_PATTERN", "");
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }, 300);
                        } else {
                            // A wrong drawing leaves the stored pattern untouched and shows mode 2
                            // for 1500 ms before input resumes.
                            showToast(R.string.main_personal_pattern_error);
                            patternView.setViewMode(2);
                            patternView.setInputEnabled(false);
                            patternView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    patternView.clearPattern();
                                    patternView.setViewMode(0);
                                    patternView.setInputEnabled(true);
                                }
                            }, 1500);
                        }
                    }
                }
            }
            @Override
            public void onCleared() {
            }
        };
        patternView.addPatternLockListener(patternListener);
        // The switch only changes what is shown; the pattern is stored or cleared solely in
        // onComplete. Turning it on shows the grid. Turning it off hides the grid when nothing is
        // stored, or keeps it shown so the stored pattern can be drawn to cancel.
        lockSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                patternView.clearPattern();
                if (lockSwitch.isChecked()) {
                    patternView.setVisibility(View.VISIBLE);
                    showToast(R.string.main_personal_pattern_setting_notice);
                } else {
                    if (TextUtils.isEmpty(savedPattern)) {
                        patternView.setVisibility(View.GONE);
                    } else {
                        patternView.setVisibility(View.VISIBLE);
                        showToast(R.string.main_personal_pattern_cancel_notice);
                    }
                }
            }
        });
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        // The title follows the same mode chosen by savedPattern.
        builder.title(TextUtils.isEmpty(savedPattern) ? getString(R.string.main_personal_pattern_setting) : getString(R.string.main_personal_pattern_cancel));
        builder.customView(alterLockSettings, false);
        builder.negativeText(R.string.cancel);
        // On any dismissal, success or cancel, the pattern listener is removed and the lock label
        // refreshed.
        builder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                patternView.removePatternLockListener(patternListener);
                updateLockStatus();
            }
        });
        // Assigned to the field so onComplete can dismiss this instance.
        dialog = builder.build();
        dialog.show();
    }

    private void updateLockStatus() {
        // An empty stored pattern means the lock is off; any non-empty value means it is on.
        String patternString = PreferenceUtils.getString("PERSONAL_PATTERN", "");
        String lockStatus;
        if (TextUtils.isEmpty(patternString)) {
            lockStatus = getString(R.string.main_personal_item_lock_unable);
        } else {
            lockStatus = getString(R.string.main_personal_item_lock_enable);
        }
        lockStatusView.setText(lockStatus);
    }

    private void showUsernameDialog() {
        String savedUserName = PreferenceUtils.getString("PERSONAL_USER_NAME", "");
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        builder.title(R.string.main_personal_input_user_name_title);
        // Input must be 1 to 12 characters and not empty. It is trimmed after that check, so
        // surrounding spaces are dropped from the saved and displayed name.
        builder.inputRange(1, 12);
        builder.input((CharSequence) null, savedUserName, false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                String inputString = input.toString().trim();
                PreferenceUtils.putStringAsync("PERSONAL_USER_NAME", inputString);
                usernameView.setText(inputString);
            }
        });
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    private void showRemoveDevicesDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        builder.title(R.string.notice);
        builder.content(R.string.main_personal_remove_all_devices);
        // No prefilled text; the typed value must equal DELETE exactly, case included, before any
        // request is sent.
        builder.input("", "", false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull final MaterialDialog dialog, CharSequence input) {
                String inputString = input.toString();
                if (TextUtils.equals(inputString, "DELETE")) {
                    // While the request runs, the positive button shows a busy label and both
                    // buttons are disabled, so the request cannot be resent or the dialog
                    // cancelled midway.
                    TextView positiveView = dialog.getActionButton(DialogAction.POSITIVE);
                    positiveView.setText("正在删除");
                    positiveView.setEnabled(false);
                    TextView negativeView = dialog.getActionButton(DialogAction.NEGATIVE);
                    negativeView.setEnabled(false);
                    new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId())
                            .removeAllDevices(new ErrorToastCallback<String>() {
                                @Override
                                public void onSuccess(String s, int code, String error) {
                                    dialog.dismiss();
                                    showToast(R.string.delete_success);
                                    // After a successful removal, the device list is fetched again
                                    // with the same server, user hash and host ID.
                                    new DeviceSyncManager().fetchDevices(getMqttServer(), getUserIdHash(), getHostId());
                                }

                                @Override
                                public void onFailure(int code, String error) {
                                    dialog.dismiss();
                                    // The dialog closes first, then the base callback handles the
                                    // failure code and message.
                                    super.onFailure(code, error);
                                }
                            });
                } else {
                    showToast(R.string.main_personal_remove_all_devices_input_error);
                }
            }
        });
        // With auto-dismiss off, a wrong entry leaves the dialog open for another try, and the
        // cancel button needs the explicit onNegative below to close it.
        builder.autoDismiss(false);
        builder.negativeText(R.string.cancel);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    private TextView createGroupTitle(String title) {
        TextView textView = new TextView(mContext);
        // Padding is 16 dp horizontally and 8 dp vertically, converted to pixels by DensityUtils.
        textView.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        textView.setPadding(DensityUtils.dpToPx(16), DensityUtils.dpToPx(8), DensityUtils.dpToPx(16), DensityUtils.dpToPx(8));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setText(title);
        return textView;
    }

    private ConstraintLayout createCommonItem(LayoutInflater inflater, int id, int iconRes, String title, String subtitle, boolean hasSwitch) {
        @SuppressLint("InflateParams") ConstraintLayout inflate = (ConstraintLayout) inflater.inflate(R.layout.item_fragment_personal_common, null);
        // The small integer ID becomes the row's view ID, which onClick switches on.
        inflate.setId(id);
        // Resolved only on the first call and cached in the field for later rows.
        if (colorPrimaryValue == null) {
            colorPrimaryValue = new TypedValue();
            mContext.getTheme().resolveAttribute(R.attr.colorPrimary, colorPrimaryValue, true);
        }
        ImageView iconView = (ImageView) inflate.findViewById(R.id.personal_common_icon_iv);
        // mutate gives this row its own drawable state, so tinting it does not change other
        // drawables loaded from the same resource.
        Drawable icon = DrawableCompat.wrap(mContext.getResources().getDrawable(iconRes)).mutate();
        DrawableCompat.setTint(icon, ContextCompat.getColor(mContext, colorPrimaryValue.resourceId));
        iconView.setImageDrawable(icon);
        TextView titleView = (TextView) inflate.findViewById(R.id.personal_common_title_tv);
        titleView.setText(title);
        Switch switchView = (Switch) inflate.findViewById(R.id.personal_common_switch);
        TextView subtitleView = (TextView) inflate.findViewById(R.id.personal_common_subtitle_tv);
        ImageView rightMarkView = (ImageView) inflate.findViewById(R.id.personal_common_right_mark_iv);
        // Switch rows hide the subtitle and right arrow; other rows show both and take the given
        // subtitle text.
        if (hasSwitch) {
            switchView.setVisibility(View.VISIBLE);
            subtitleView.setVisibility(View.GONE);
            rightMarkView.setVisibility(View.GONE);
        }else {
            switchView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.VISIBLE);
            rightMarkView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
        // Every row, switch rows included, reports taps to onClick.
        inflate.setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onClick(View v) {
        // Row IDs set by createCommonItem are matched first. Anything else falls to the default
        // branch, which matches the header views' resource IDs.
        int id = v.getId();
        switch (id) {
            case 1:
                Context context = mContext;
                context.startActivity(new Intent(context, BindPhoneActivity.class));
                return;
            case 2:
                showPatternLockDialog();
                return;
            case 6:
                startActivity(new Intent(mContext, DeviceListActivity.class));
                break;
            case 7:
                startActivity(new Intent(mContext, SceneListActivity.class));
                break;
            case 8:
                startActivity(new Intent(mContext, MessageHistoryActivity.class));
                break;
            case 9:
                checkUpdate();
                break;
            case 10:
                // The host mark from preferences picks the AboutActivity argument: the first
                // listed mark passes 2, and any other value passes 1, the same argument ID 11
                // uses.
                String hostMark = PreferenceUtils.getString("HOST_MARK", "");
                if (TextUtils.equals(hostMark, "zzyzn")) {
                    AboutActivity.start(mContext, 2);
                } else {
                    AboutActivity.start(mContext, 1);
                }
                break;
            case 11:
                AboutActivity.start(mContext, 1);
                break;
            case 12:
                startActivity(new Intent(mContext, HelpCenterActivity.class));
                break;
            case 14:
                MoreSettingsActivity.launch(mContext);
                break;
            default:
                switch (id) {
                    case R.id.personal_user_info_avatar_iv:
                        showAvatarDialog();
                        break;
                    case R.id.personal_user_info_id_visibility:
                        // Tapping toggles between showing decryptedUserId and six asterisks, and swaps
                        // the eye icon to match.
                        int isVisible = (int) userIdView.getTag();
                        if (isVisible == 0) {
                            userIdView.setText(decryptedUserId);
                            userIdView.setTag(1);
                            idVisibilityView.setImageResource(R.drawable.ic_visibility_off);
                        } else if (isVisible == 1) {
                            userIdView.setText("******");
                            userIdView.setTag(0);
                            idVisibilityView.setImageResource(R.drawable.ic_visibility);
                        }
                        break;
                    case R.id.personal_user_info_username_tv:
                        showUsernameDialog();
                        break;
                }
                break;
        }
    }

    private void checkUpdate() {
        // mContext is cast to Activity, so this relies on the fragment being attached to one. With
        // no stored update mark, the method returns before any check starts.
        AppUpdateChecker checker = new AppUpdateChecker((Activity) mContext);
        String updateMark = PreferenceUtils.getString("APP_UPDATE_MARK", "");
        if (TextUtils.isEmpty(updateMark)) {
            return;
        }
        checker.checkAppUpdate(updateMark, true);
    }

    private void showVersionName() {
        try {
            String packageName = mContext.getPackageName();
            // Flag 0 requests only the basic package info, which includes versionName.
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
            String versionName = packageInfo.versionName;
            versionView.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            versionView.setText("-.-.-");
        }
    }

    private void loadUserInfo() {
        // The stored user ID is encrypted. The key is the host mark followed by the decimal form
        // of its String.hashCode.
        String userIdHash = PreferenceUtils.getString("USER_ID", "");
        String hostMark = PreferenceUtils.getString("HOST_MARK", "");
        decryptedUserId = DesCryptoUtils.decrypt(userIdHash, hostMark + hostMark.hashCode());
        // The ID is shown masked at first, matching the tag 0 set in initView.
        userIdView.setText("******");
        String userName = PreferenceUtils.getString("PERSONAL_USER_NAME", "");
        // Without a saved name, the device model is shown instead.
        usernameView.setText(TextUtils.isEmpty(userName) ? Build.MODEL : userName);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the view builders and dialogs, all of which run after attachment.
        mContext = context;
    }

    @Override
    public void onResult(int requestCode, Uri uri) {
        // A null URI leaves the avatar and the saved path unchanged.
        if (uri == null) {
            return;
        }
        // The resolved file path, not the URI, is both displayed and saved, so initView can reload
        // it from USER_AVATAR later.
        String path = ImagePicker.getRealPathFromUri(mContext, uri);
        Glide.with(this).load(path).into(avatarView);
        PreferenceUtils.putStringAsync("USER_AVATAR", path);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each result to ImagePicker with this fragment as its PickResultListener.
        ImagePicker.handleActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the presenter created in initView and detaches the switch listeners, so a
        // delayed restore posted by initSwitches no longer writes preferences.
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (soundSwitch != null) {
            soundSwitch.setOnCheckedChangeListener(null);
        }
        if (vibrateSwitch != null) {
            vibrateSwitch.setOnCheckedChangeListener(null);
        }
    }

    public void setPhoneStatus(String bindPhone) {
        // A null or empty number falls back to the unbound label.
        if (!TextUtils.isEmpty(bindPhone)) {
            phoneStatusView.setText(bindPhone);
        } else {
            phoneStatusView.setText(R.string.main_personal_unbind);
        }
    }
}
