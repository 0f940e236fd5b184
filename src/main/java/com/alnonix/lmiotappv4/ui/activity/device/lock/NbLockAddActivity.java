/*
 * Binds an NB lock to the current host after checking who already administers it. The server's
 * admin reply picks one of three paths: the current user goes straight to the lock screen, a lock
 * administered by someone else gets an add request, and a lock with no admin needs its password to
 * unlock first. A successful add inserts a local DeviceDetail row in the background. On the
 * password path it then shows a detail panel where the device can be renamed and imported into an
 * area, with areas read from the local database only when first needed. The three API clients
 * register callbacks that onDestroy removes.
 */
package com.alnonix.lmiotappv4.ui.activity.device.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.AreaApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.NBLockApi;
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaAllObject;
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceAdd;
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceAdmin;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockUnlock;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.db.entity.DeviceState2;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.DateUtils;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.alnonix.lmiotappv4.util.rx.TaggedObserver;
import com.alnonix.lmiotappv4.view.SeparatedEditText;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class NbLockAddActivity extends BaseDeviceActivity {
    private TextView titleTv;
    private TextView idTv;
    private TextView notice1Tv;
    private TextView notice2Tv;
    private Button addButton;
    private LinearLayout addedLayout;

    /**
     * The password dialog, kept in a field so the completion listener can dismiss it after
     * starting the unlock.
     */
    private MaterialDialog dialog;
    private DeviceBaseApi deviceBaseApi;
    private NBLockApi nbLockApi;
    /**
     * Created on the first showDeviceDetail call and reused by later ones.
     */
    private DeviceSyncManager syncHelper;
    /**
     * Null until loadAreas delivers the host's area rows. Each row's getName is used as the area
     * id, getValue as the display name and getType as the area type.
     */
    private List<DeviceState2> areas;
    /**
     * Replaced with a new client on every area choice, so onDestroy reaches only the latest one.
     */
    private AreaApi areaApi;
    /**
     * Set in loadAreas' completion handler, so selectArea can tell "loaded but empty" apart from
     * "not loaded yet".
     */
    private boolean areaLoadComplete;

    /**
     * The device id travels in the intent under the key "deviceId".
     */
    public static void start(@NonNull Context context,
                             @NonNull String deviceId) {
        Intent starter = new Intent(context, NbLockAddActivity.class);
        starter.putExtra("deviceId", deviceId);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_lock_nb_apply;
    }

    /**
     * The API clients must exist before checkAdminUser, which calls deviceBaseApi at once.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        //init view
        Toolbar toolbar = findView(R.id.activity_device_lock_nb_apply_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        titleTv = findView(R.id.activity_device_lock_nb_apply_title_tv);
        idTv = findView(R.id.activity_device_lock_nb_apply_id_tv);
        notice1Tv = findView(R.id.activity_device_lock_nb_apply_notice_1_tv);
        notice2Tv = findView(R.id.activity_device_lock_nb_apply_notice_2_tv);
        addButton = findView(R.id.activity_device_lock_nb_apply_btn);
        addedLayout = findView(R.id.activity_device_lock_nb_apply_added_layout);

        subscribeDeviceStates();
        deviceBaseApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
        nbLockApi = new NBLockApi(getMqttServer(), getUserIdHash(), getHostId());

        checkAdminUser();
    }

    /**
     * Looks up the local row for the inherited deviceId on this host and opens the lock screen
     * with it. If the DAO returns null, RxJava's map rejects the null value, so the error branch
     * runs: it shows a toast, goes back and finishes.
     */
    @SuppressLint("CheckResult")
    private void openBoundDevice() {
        Observable.just(deviceId)
                .map((Function<String, DeviceDetail>) s -> AppDatabase.getDatabase().getDeviceDao().getDevice(getHostId(), s))
                .compose(bindToLifecycle())
                .compose(RxUtils.ioMainTransformer())
                .subscribe(device -> NbLockActivity.start(NbLockAddActivity.this, device.getDeviceId()),
                        throwable -> {
                            showToast(R.string.device_lock_nb_add_admin_is_your);
                            onBackPressed();

                            finish();
                        });
    }

    /**
     * Example of the branches: an admin id equal to getUserIdHash() opens the bound device. An
     * empty or null id gives isAdmin false, which leads to the password path. Any other id gives
     * isAdmin true, which leads to a direct add that waits for that admin. A failed request only
     * dismisses the wait dialog and lets the base callback report the error.
     */
    private void checkAdminUser() {
        showWaitDialog();
        deviceBaseApi.getWifiDeviceAdmin(deviceId, new ErrorToastCallback<WifiDeviceAdmin.Recv>() {
            @Override
            public void onSuccess(WifiDeviceAdmin.Recv data, int resultState, String message) {
                dismissLoading();

                String adminUserId = data.getAdminUserId();
                if (TextUtils.equals(adminUserId, getUserIdHash())) {
                    openBoundDevice();
                } else {
                    boolean isAdmin = !TextUtils.isEmpty(adminUserId);
                    updateStartUi(isAdmin);
                }
            }

            @Override
            public void onFailure(int resultState, String message) {
                dismissLoading();
                super.onFailure(resultState, message);
            }
        });
    }

    /**
     * Here isAdmin means the lock already has some other admin. The title, notices and button text
     * are switched to match that case. The click listener is set with the same flag, so the button
     * either adds at once or asks for the password.
     */
    private void updateStartUi(boolean isAdmin) {
        Logger.d(isAdmin + "");
        titleTv.setText(isAdmin ? getString(R.string.device_lock_nb_add_start_has_admin) : getString(R.string.device_lock_nb_add_start_config));
        idTv.setText(getString(R.string.device_lock_nb_add_id, deviceId));
        notice1Tv.setVisibility(isAdmin ? View.GONE : View.VISIBLE);
        notice2Tv.setText(isAdmin ? getString(R.string.device_lock_nb_add_start_notice_4) : getString(R.string.device_lock_nb_add_start_notice_2));

        addButton.setText(isAdmin ? getString(R.string.device_lock_nb_add_start_notice_5) : getString(R.string.device_lock_nb_add_start_notice_3));
        addButton.setOnClickListener(v -> {
            if (isAdmin) {
                addDevice(true);
            } else {
                showPwdInputDialog();
            }
        });
    }

    /**
     * Typing into the separated boxes does nothing until the view reports completion. At that
     * point the unlock request starts and the dialog closes.
     */
    private void showPwdInputDialog() {
        ConstraintLayout inputView = (ConstraintLayout) getLayoutInflater()
                .inflate(R.layout.dialog_device_lock_pwd_input, null);
        SeparatedEditText pwdInput = inputView.findViewById(R.id.dialog_device_lock_pwd_input_view);
        pwdInput.setTextChangedListener(new SeparatedEditText.TextChangedListener() {
            @Override
            public void onTextChanged(CharSequence text) {

            }

            @Override
            public void onTextComplete(CharSequence text) {
                unlockByPwd(text.toString());
                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.device_lock_nb_input_pwd);
        builder.customView(inputView, false);
        builder.negativeText(R.string.cancel);
        // Clearing the listener when the dialog closes stops the input view from calling back into
        // this activity afterwards.
        builder.dismissListener(dialog -> pwdInput.setTextChangedListener(null));
        dialog = builder.build();
        dialog.show();
    }

    /**
     * The password is passed through nbLockApi.encryptPwd before sending. A result of "0" counts
     * as success. In that case the wait dialog is left open and addDevice takes it over. Any other
     * result closes it and shows the wrong-password toast.
     */
    private void unlockByPwd(String pwd) {
        showWaitDialog();
        nbLockApi.unlock(deviceId, nbLockApi.encryptPwd(pwd), "1",
                new ErrorToastCallback<NBLockUnlock.Recv>() {
                    @Override
                    public void onSuccess(NBLockUnlock.Recv data, int resultState, String resultMessage) {
                        if (TextUtils.equals(data.getResult(), "0")) {
                            addDevice(false);
                        } else {
                            dismissLoading();
                            showToast(R.string.device_lock_nb_pwd_error);
                        }
                    }

                    @Override
                    public void onFailure(int resultState, String message) {
                        super.onFailure(resultState, message);
                        dismissLoading();
                    }
                });
    }

    /**
     * Sets the inherited deviceName and deviceType before the request. For example, a device id of
     * 123 gives the name "NB门锁123" and the type "nb_lock". The isAdmin flag selects the toast and
     * decides what happens after success.
     */
    private void addDevice(boolean isAdmin) {
        showWaitDialog();
        deviceName = "NB门锁" + deviceId;
        deviceType = "nb_lock";
        deviceBaseApi.addWifiDevice(getHostId(), deviceId, deviceName, deviceType,
                new ErrorToastCallback<WifiDeviceAdd.Recv>() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void onSuccess(WifiDeviceAdd.Recv data, int resultState, String message) {
                        dismissLoading();
                        showToast(isAdmin ? R.string.device_lock_nb_add_wait_admin : R.string.device_lock_nb_add_success);

                        // Build the local row to match the added device. The zone id is left
                        // empty, so the icon key is just the type.
                        DeviceDetail device = new DeviceDetail();
                        device.setDeviceId(deviceId);
                        device.setDeviceName(deviceName);
                        device.setDeviceType(deviceType);
                        device.setStatus("lock");
                        device.setCommunicationMode("wifi");
                        device.setZoneId("");
                        // The insert runs through the executor transformer and is bound to the
                        // activity lifecycle. The UI steps below run right after it is scheduled,
                        // without waiting for it to finish.
                        Observable.just(device).compose(bindToLifecycle()).compose(RxUtils.executorTransformer())
                                .subscribe(new TaggedObserver<DeviceDetail>("NbLockAddActivity-addNbLock") {
                                    @Override
                                    public void onValue(DeviceDetail device) {
                                        AppDatabase.getDatabase().getDeviceDao().insert(device);
                                    }
                                });

                        // With another admin, the add waits on that admin, so the screen just
                        // closes. Otherwise the detail panel is shown for the new device.
                        if (isAdmin) {
                            finish();
                        } else {
                            showDeviceDetail(device);
                        }
                    }

                    @Override
                    public void onFailure(int resultState, String message) {
                        dismissLoading();
                        super.onFailure(resultState, message);

                    }
                });
    }

    /**
     * Callbacks are removed before super.onDestroy so that replies arriving later are not
     * delivered to this activity's views.
     */
    @Override
    protected void onDestroy() {
        if (deviceBaseApi != null) {
            deviceBaseApi.removeAllCallbacks();
        }
        if (nbLockApi != null) {
            nbLockApi.removeAllCallbacks();
        }
        if (areaApi != null) {
            areaApi.removeAllCallbacks();
        }

        super.onDestroy();
    }

    /**
     * Hides the add button and fills addedLayout with a fresh detail panel. Any earlier panel is
     * removed first, so repeated calls never stack panels. It then starts a device sync for the
     * host.
     */
    @SuppressLint("InflateParams")
    private void showDeviceDetail(DeviceDetail device) {
        addButton.setVisibility(View.GONE);
        addedLayout.setVisibility(View.VISIBLE);
        if (addedLayout.getChildCount() > 0) {
            addedLayout.removeAllViews();
        }
        ConstraintLayout deviceDetailLayout = (ConstraintLayout) getLayoutInflater()
                .inflate(R.layout.layout_device_add_detail, null);
        addedLayout.addView(deviceDetailLayout);


        TextView titleTv = deviceDetailLayout.findViewById(R.id.layout_device_add_detail_title_tv);
        ImageView iconImg = deviceDetailLayout.findViewById(R.id.layout_device_add_detail_icon_iv);
        final TextView nameTv = deviceDetailLayout.findViewById(R.id.layout_device_add_detail_name_tv);
        TextView areaTv = deviceDetailLayout.findViewById(R.id.layout_device_add_detail_area_tv);
        AppCompatButton testButton = deviceDetailLayout.findViewById(R.id.layout_device_add_detail_test_btn);

        // The test button is hidden on this screen.
        testButton.setVisibility(View.GONE);

        String name = device.getDeviceName();
        // A freshly built device has no area name, so the area label keeps its layout text until
        // an area is chosen.
        String area = device.getSecondaryAreaName();
        String detailDeviceType = device.getDeviceType();
        String zoneId = device.getZoneId();

        titleTv.setText(getString(R.string.device_add_success, name));
        iconImg.setImageResource(ResourceIconUtils.getDeviceIcon(detailDeviceType + zoneId, device.getDeviceImg()));
        nameTv.setText(name);
        if (!TextUtils.isEmpty(area)) {
            areaTv.setText(area);
        }

        // The name and area labels act as buttons, and both edit the same DeviceDetail object
        // shown here.
        nameTv.setOnClickListener(v -> renameDevice(device, nameTv));
        areaTv.setOnClickListener(v -> selectArea(device, areaTv));

        View completeBtn = deviceDetailLayout.findViewById(R.id.layout_device_add_detail_complete_btn);
        // The complete button behaves like the back button.
        completeBtn.setOnClickListener(v -> onBackPressed());

        if (syncHelper == null) {
            syncHelper = new DeviceSyncManager();
        }
        syncHelper.fetchDevices(getMqttServer(), getUserIdHash(), getHostId());
    }

    /**
     * The third input argument is false, so MaterialDialogs does not accept an empty entry. The
     * entered name is trimmed before it is sent.
     */
    private void renameDevice(DeviceDetail device, TextView nameTv) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        builder.title(R.string.rename);
        builder.input(getString(R.string.input_name),
                device.getDeviceName(),
                false,
                new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

                        dialog.dismiss();

                        String name = input.toString().trim();
                        deviceBaseApi.settingWifiDeviceName(device.getDeviceId(), name,
                                new ErrorToastCallback<String>() {
                                    @Override
                                    public void onSuccess(String data, int resultState, String message) {
                                        // Only the label and the in-memory object are updated on
                                        // success. The stored database row is left as inserted.
                                        showToast(R.string.rename_success);
                                        nameTv.setText(name);
                                        device.setDeviceName(name);
                                    }

                                    @Override
                                    public void onFailure(int resultState, String message) {
                                        super.onFailure(resultState, message);
                                    }
                                });
                    }
                });
        builder.negativeText(R.string.cancel);
        builder.onNegative((dialog, which) -> dialog.dismiss());
        builder.build().show();
    }

    /**
     * Shows a single-choice list of area names, loading the areas first if needed. If the area
     * table is empty, the first load's onNext re-enters here before the completion flag is set. A
     * second load then runs, and its onNext shows the "no areas" toast.
     */
    private void selectArea(DeviceDetail device, TextView areaTv) {
        //check load stats
        if (areaLoadComplete && (areas == null || areas.isEmpty())) {
            showToast(R.string.device_area_null);
            return;
        }

        // Not loaded yet: loadAreas calls back into this method once the list arrives.
        if (areas == null || areas.isEmpty()) {
            loadAreas(device, areaTv);
            return;
        }

        List<String> areaNames = new ArrayList<>();
        for (DeviceState2 area : areas) {
            areaNames.add(area.getValue());
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.device_area_setting);
        builder.items(areaNames);
        // No item is preselected (-1). The which index matches the areas list, because areaNames
        // was built from it in the same order.
        builder.itemsCallbackSingleChoice(-1, (dialog, itemView, which, text) -> {

            final DeviceState2 area = areas.get(which);

            // The device is described as an area object: its id, its current name, the creation
            // time, status "0" and an empty remark.
            AreaAllObject.Recv.Objects.Object object = new AreaAllObject.Recv.Objects.Object();
            String areaId = area.getName();
            object.setAreaId(areaId);
            object.setId(device.getDeviceId());
            object.setName(device.getDeviceName());
            object.setCreateDate(DateUtils.getDateTime());
            object.setStatus("0");
            object.setRemark("");

            areaApi = new AreaApi(getMqttServer(), getUserIdHash(), getHostId());
            // Imports the device into the chosen area under the object kind "device", using the
            // area's type. A failure is handled by ErrorToastCallback's default reporting.
            areaApi.importObjectToArea(areaId, area.getType(), "device", object,
                    new ErrorToastCallback<String>() {
                        @Override
                        public void onSuccess(String s, int resultState, String resultMessage) {
                            // The label and the device's area name change only after the import
                            // succeeds.
                            String areaValue = area.getValue();
                            areaTv.setText(areaValue);
                            device.setSecondaryAreaName(areaValue);
                        }
                    });
            return true;
        });

        builder.negativeText(R.string.cancel);
        builder.build().show();
    }

    /**
     * Reads the host's area rows from the local database and stores them in areas, then re-runs
     * selectArea. A read error is only logged, so areas stays unset and areaLoadComplete stays
     * false.
     */
    @SuppressLint("CheckResult")
    private void loadAreas(DeviceDetail device, TextView areaTv) {
        Observable.create((ObservableOnSubscribe<List<DeviceState2>>) emitter -> {
            List<DeviceState2> list = AppDatabase.getDatabase().getAreaDao().getItems(getHostId());
            emitter.onNext(list);
            emitter.onComplete();
        })
                .compose(bindToLifecycle())
                .compose(RxUtils.ioMainTransformer())
                .subscribe(
                        list -> {
                            areas = list;
                            selectArea(device, areaTv);
                        }
                        , throwable -> Logger.e(throwable, "getArea"), () -> {
                            areaLoadComplete = true;
                        });
    }
}
