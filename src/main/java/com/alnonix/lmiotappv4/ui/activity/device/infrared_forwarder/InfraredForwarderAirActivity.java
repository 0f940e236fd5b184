/*
 * Runs the control screen for one device reached through an infrared forwarder. It switches the
 * device on and off, shows its real-time power on a dashboard and its state as text, and lists
 * learned infrared keys in a four-column grid, with an extra "add" tile at the end. All view setup
 * waits for the device detail from loadDevice. After that, loadDevices picks the forwarder's type
 * ids and loadLearnedKeys fetches their keys one type at a time, merging each batch into the grid.
 * Tapping a key sends it. The add tile, rename, icon change and reorder all end in saveKeyChanges
 * or in a learning session, and both reload the list. The shared fields powerOn, typeId and
 * runningKeyName decide which taps are allowed.
 */
package com.alnonix.lmiotappv4.ui.activity.device.infrared_forwarder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.InfraredForwarderApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredDevice;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderDeviceList;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearing;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearnSettingKeyNamePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearnedKeys;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.ui.adapter.InfraredForwarderAirAdapter;
import com.alnonix.lmiotappv4.util.DensityUtils;
import com.alnonix.lmiotappv4.view.DashBoardView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Infrared forwarder Air activity.
 */
public class InfraredForwarderAirActivity extends BaseDeviceActivity {
    /**
     * Set by updatePowerState and by a successful power toggle. Keys can be sent and new keys
     * added only while this is true.
     */
    private boolean powerOn = false;
    /**
     * Last real-time power value that was parsed. updateStatus compares it with 10 to choose
     * between the running and on texts. It keeps its old value when a report carries no power
     * string.
     */
    private float power = 0.0f;
    /**
     * Queue of type ids containing "default_device", filled by loadDevices. loadLearnedKeys takes
     * them off with pop, one request at a time.
     */
    private LinkedList<String> typeIds = new LinkedList<>();
    /**
     * Type id of the first config entry from loadDevices. Keys created from the add tile get this
     * type, and the tile does nothing while it is empty.
     */
    private String typeId;
    /**
     * Non-empty while a key control request is in flight. It is set on tap and cleared in both
     * sendKeyControl callbacks, so a second tap during that time only shows a toast.
     */
    private String runningKeyName = "";

    private Toolbar toolbar;
    private SwipeRefreshLayout refreshLayout;
    private TextView areaTextView;
    private TextView statusTextView;
    private TextView socketTextView;
    private DashBoardView dashBoard;
    private ImageView controlImage;
    private RecyclerView recyclerView;
    private InfraredForwarderAirAdapter keyAdapter;

    /**
     * Built in initData and used for every key, learning and device-list request.
     */
    private InfraredForwarderApi infraredApi;
    /**
     * Created lazily by refreshDeviceState. The power toggle does nothing until then.
     */
    private DeviceBaseApi deviceApi;
    /**
     * Built once and reused for every learning session. Dismissing it, for any reason, sends a
     * close-learning request.
     */
    private MaterialDialog learningDialog;
    /**
     * These three fields hold the key currently being learned. The dismiss listener is created
     * only once, so it reads them here to close learning for the latest key rather than the first.
     */
    private String learningTypeId;
    private String learningKeyId;
    private String learningKeyName;

    /**
     * Passes the id under the extra key "deviceId".
     */
    public static void start(@NonNull Context context, @NonNull String deviceId) {
        Intent intent = new Intent(context, InfraredForwarderAirActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_infrared_forwarder_air;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The API needs the MQTT server, user id hash and host id that the base activity supplies.
        infraredApi = new InfraredForwarderApi(getMqttServer(), getUserIdHash(), getHostId());
        reportApi = new HostReportMsgApi();
        subscribeDeviceStates();

        toolbar = (Toolbar) findView(R.id.activity_device_infrared_forwarder_air_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        areaTextView = (TextView) findView(R.id.activity_device_infrared_forwarder_air_status_area_tv);
        statusTextView = (TextView) findView(R.id.activity_device_infrared_forwarder_air_status_tv);
        socketTextView = (TextView) findView(R.id.activity_device_infrared_forwarder_air_socket_tv);

        // Everything that needs deviceType or the remaining views runs inside this callback, so no
        // control is wired before the device detail arrives.
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail deviceDetail) {
                deviceName = deviceDetail.getDeviceName();
                // The value sent as deviceType to controlDevice and getDeviceState is the device
                // type with the zone id appended directly after it.
                deviceType = deviceDetail.getDeviceType() + deviceDetail.getZoneId();
                setTitle(deviceName);

                String secondaryAreaName = deviceDetail.getSecondaryAreaName();
                // An empty or null secondary area is shown as "--".
                if (TextUtils.isEmpty(secondaryAreaName)) {
                    secondaryAreaName = "--";
                }
                areaTextView.setText(getString(R.string.device_infrared_forwarder_area, secondaryAreaName));

                dashBoard = (DashBoardView) findView(R.id.activity_device_infrared_forwarder_air_dbv);
                controlImage = (ImageView) findView(R.id.activity_device_infrared_forwarder_air_control);
                controlImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // deviceApi is still null until refreshDeviceState has run.
                        if (deviceApi == null) {
                            return;
                        }

                        // Requests the opposite of the current powerOn state. The local flag, icon
                        // and adapter icons change only in onSuccess, so a failed request leaves
                        // the screen as it was.
                        deviceApi.controlDevice(deviceId, deviceType, powerOn ? "off" : "on", new ErrorToastCallback<String>() {
                            @Override
                            public void onSuccess(String result, int code, String message) {
                                powerOn = !powerOn;
                                controlImage.setImageResource(powerOn ? R.drawable.ic_device_infrared_air_on : R.drawable.ic_device_infrared_air_off);
                                if (keyAdapter != null) {
                                    // Key tiles are redrawn to match the new power state.
                                    keyAdapter.setPlainIcons(powerOn);
                                }
                            }
                        });
                    }
                });

                refreshLayout = (SwipeRefreshLayout) findView(R.id.activity_device_infrared_forwarder_air_srl);
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull to refresh re-reads the device state and reloads the key list.
                        // stopRefreshing ends the spinner from the list callbacks.
                        refreshDeviceState();
                        loadDevices();
                    }
                });
                recyclerView = (RecyclerView) findView(R.id.activity_device_infrared_forwarder_air_rv);
                // Four tiles per row. The footer tile takes part in this grid.
                recyclerView.setLayoutManager(new GridLayoutManager(InfraredForwarderAirActivity.this, 4));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setHasFixedSize(true);

                // Starts empty. It is filled only through mergeKeys in loadLearnedKeys.
                keyAdapter = new InfraredForwarderAirAdapter(InfraredForwarderAirActivity.this, new ArrayList<InfraredForwarderLearnedKeys.Recv.Key>());
                // The footer is added before bindToRecyclerView attaches the adapter.
                addFooterView(keyAdapter);

                keyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        InfraredForwarderLearnedKeys.Recv.Key learnedKey = keyAdapter.getItem(position);
                        if (learnedKey == null) {
                            return;
                        }

                        final String keyId = learnedKey.getKeyId();
                        // While powered off, a tap only shows a toast. While on, only one key can
                        // be in flight at a time, as runningKeyName tracks.
                        if (powerOn) {
                            if (!TextUtils.isEmpty(runningKeyName)) {
                                showToast(R.string.device_infrared_forwarder_air_control_next);
                                return;
                            }

                            runningKeyName = learnedKey.getKeyName();
                            // This local variable hides the typeId field, so each key is sent with
                            // its own type rather than the default one.
                            String typeId = learnedKey.getTypeId();
                            sendKeyControl(typeId, keyId, position);
                        } else {
                            showToast(R.string.device_infrared_forwarder_air_control_off);
                        }
                    }
                });
                keyAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                        InfraredForwarderLearnedKeys.Recv.Key learnedKey = keyAdapter.getItem(position);
                        if (learnedKey == null) {
                            return true;
                        }

                        // A key whose id is "-1" gets no menu. The event is still consumed, so no
                        // normal click follows.
                        if (!TextUtils.equals(learnedKey.getKeyId(), "-1")) {
                            showKeyMenu(position, view, learnedKey);
                        }
                        return true;
                    }
                });
                keyAdapter.bindToRecyclerView(recyclerView);

                // Loading the devices sets typeId and fills the grid. The state refresh creates
                // deviceApi. After that, device state reports and learn reports are subscribed.
                loadDevices();
                refreshDeviceState();
                registerStateChange();
                observeLearnState();
            }
        });
    }

    @SuppressLint("CheckResult")
    private void observeLearnState() {
        new HostReportMsgApi().onInfraredForwarderLearnStateChange()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<InfraredForwarderLearing.Recv>() {
                    @Override
                    public void accept(InfraredForwarderLearing.Recv recv) {
                        // This runs before any filtering, so a report for another device, or a
                        // null report, still hides the loading indicator.
                        dismissLoading();

                        if (recv == null) {
                            return;
                        }

                        String deviceId = recv.getDeviceId();
                        // The reported device id is compared with this screen's field, which the
                        // local variable above hides.
                        if (!TextUtils.equals(deviceId, InfraredForwarderAirActivity.this.deviceId)) {
                            return;
                        }
                        String result = recv.getResult();
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        switch (result) {
                            case "-3":
                                showToast(recv.getKeyName() + " " + getString(R.string.device_infrared_forwarder_learn_key_learning));
                                break;
                            case "-2":
                                showToast(recv.getKeyName() + " " + getString(R.string.device_infrared_forwarder_learn_key_timeout));
                                break;
                            case "0":
                                showToast(recv.getKeyName() + " " + getString(R.string.device_infrared_forwarder_learn_key_success));
                                break;
                            default:
                                break;
                        }
                        // Reached for every non-empty result, including codes that show no toast,
                        // so the grid picks up a newly learned key.
                        loadDevices();
                        // Dismissing the dialog fires its dismiss listener, which sends
                        // openOrCloseLearning with false for the key being learned.
                        if (learningDialog != null && learningDialog.isShowing()) {
                            learningDialog.dismiss();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Errors in the report stream are only logged, and the subscription ends.
                        Logger.e(throwable.toString());
                    }
                });
    }

    @SuppressLint("InflateParams")
    private void addFooterView(InfraredForwarderAirAdapter keyAdapter) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, so the view has no layout params until addFooterView attaches
        // it.
        CardView view = (CardView) inflater.inflate(R.layout.item_rv_device_infrared_forwarder_air, null);
        view.setCardElevation(DensityUtils.dp2px(2.0F));
        ImageView itemImage = (ImageView) view.findViewById(R.id.item_rv_device_infrared_forward_air_iv);
        itemImage.setImageResource(R.drawable.ic_device_infrared_forwarder_kukong_add);
        TextView itemText = (TextView) view.findViewById(R.id.item_rv_device_infrared_forward_air_tv);
        itemText.setText(R.string.add);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding needs the power on and a typeId from loadDevices. An empty typeId is
                // ignored without a message.
                if (!powerOn) {
                    showToast(R.string.device_infrared_forwarder_air_control_off);
                    return;
                }

                if (TextUtils.isEmpty(typeId)) {
                    return;
                }

                // The new key carries only its type. The name comes from the dialog, and
                // startLearning generates the id.
                InfraredForwarderLearnedKeys.Recv.Key key = new InfraredForwarderLearnedKeys.Recv.Key();
                key.setTypeId(typeId);
                showKeyNameDialog(true, key);
            }
        });

        keyAdapter.setFooterViewAsFlow(true);
        keyAdapter.addFooterView(view);
        // Read only after addFooterView, because the footer container supplies these params. The
        // cast expects that container to give LinearLayout params.
        LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) view.getLayoutParams());
        // 4 dp on every side.
        layoutParams.topMargin = DensityUtils.dp2px(4.0F);
        layoutParams.leftMargin = DensityUtils.dp2px(4.0F);
        layoutParams.bottomMargin = DensityUtils.dp2px(4.0F);
        layoutParams.rightMargin = DensityUtils.dp2px(4.0F);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Builds the key list shown in the grid by merging the current list with a newly loaded one,
     * matched by key id. Current keys not in the new list keep their order, and the new list's
     * keys follow in that list's order, each replacing the current key of its id. For example,
     * current [A, B] merged with [B', C] gives [A, B', C], and with [B', A'] gives [B', A']. Keys
     * are never removed here, and a null list returns a copy of the current one.
     */
    private List<InfraredForwarderLearnedKeys.Recv.Key> mergeKeys(List<InfraredForwarderLearnedKeys.Recv.Key> newKeys) {
        LinkedHashMap<String, InfraredForwarderLearnedKeys.Recv.Key> keyMap = new LinkedHashMap<>();
        // Takes the adapter's current list. The map reads it but does not change it.
        List<InfraredForwarderLearnedKeys.Recv.Key> originalKeys = keyAdapter.getData();
        for (InfraredForwarderLearnedKeys.Recv.Key originalKey : originalKeys) {
            keyMap.put(originalKey.getKeyId(), originalKey);
        }
        if (newKeys != null) {
            for (InfraredForwarderLearnedKeys.Recv.Key key : newKeys) {
                // Removing before putting moves the id to the end of the LinkedHashMap's insertion
                // order. A plain put would keep the old position and lose the new list's order.
                keyMap.remove(key.getKeyId());
                keyMap.put(key.getKeyId(), key);
            }
        }
        // Returns a fresh list, so setNewData gets its own list rather than the adapter's backing
        // one.
        return new ArrayList<>(keyMap.values());
    }

    /**
     * Applies a state and a power value. An "on" or "off" status sets the power state, any
     * positive power forces it on, and the status text is then chosen from both. Example: status
     * "off" with power "12.5" first sets off, then 12.5 > 0 sets on. The dashboard shows progress
     * 12, and since 12.5 ≥ 10 the running text is shown.
     */
    private void updateStatus(String status, String powerStr) {
        if (!TextUtils.isEmpty(status)) {
            updatePowerState(status);
        }
        if (!TextUtils.isEmpty(powerStr)) {
            try {
                // A string that cannot be parsed becomes 0, so the dashboard drops to 0 and the
                // power state is left alone.
                power = Float.parseFloat(powerStr);
            } catch (NumberFormatException e) {
                power = 0.0f;
            }
            // The cast truncates, so 9.9 shows as 9.
            dashBoard.setProgress((int) power);
            dashBoard.setTitle(getString(R.string.device_electric_box_power, String.valueOf(power)));
            if (power > 0) {
                updatePowerState("on");
            }
        }
        // On with 10 or more shows running, and on with less than 10 shows on. Off shows off
        // whatever the power is.
        if (powerOn && power >= 10) {
            statusTextView.setText(getString(R.string.device_infrared_forwarder_air_status, getString(R.string.device_infrared_forwarder_air_status_running)));
        } else if (powerOn && power < 10) {
            statusTextView.setText(getString(R.string.device_infrared_forwarder_air_status, getString(R.string.device_infrared_forwarder_air_status_on)));
        } else if (!powerOn) {
            statusTextView.setText(getString(R.string.device_infrared_forwarder_air_status, getString(R.string.device_infrared_forwarder_air_status_off)));
        } else {
            statusTextView.setText(getString(R.string.device_infrared_forwarder_air_status, getString(R.string.device_infrared_forwarder_air_status_off)));
        }
    }

    @Override
    protected void onDeviceStateChanged(DeviceStateRecv stateRecv) {
        // Only reports for this screen's device are applied.
        if (TextUtils.equals(stateRecv.getId(), deviceId)) {
            String onOrOff = stateRecv.getOnOrOff();
            // onOrOff takes priority. The status field is used only when onOrOff is empty.
            updateStatus(TextUtils.isEmpty(onOrOff) ? stateRecv.getStatus() : onOrOff, stateRecv.getRealTimePower());
        }
    }

    /**
     * Only the exact strings "on" and "off" change powerOn, the control icon and the socket text.
     * Any other value keeps the current state, but the key icons are still refreshed.
     */
    private void updatePowerState(String status) {
        if (TextUtils.equals(status, "on")) {
            powerOn = true;
            controlImage.setImageResource(R.drawable.ic_device_infrared_air_on);
            socketTextView.setText(R.string.device_infrared_forwarder_air_socket_on);
        } else if (TextUtils.equals(status, "off")) {
            powerOn = false;
            controlImage.setImageResource(R.drawable.ic_device_infrared_air_off);
            socketTextView.setText(R.string.device_infrared_forwarder_air_socket_off);
        }
        if (keyAdapter != null) {
            keyAdapter.setPlainIcons(powerOn);
        }
    }

    /**
     * Creates deviceApi on first use. It then asks for the device state and stores the first
     * state's RSSI through DeviceSyncManager. The on/off display is not touched here. It changes
     * through onDeviceStateChanged and the toggle.
     */
    private void refreshDeviceState() {
        if (deviceApi == null) {
            deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
        }
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv deviceState, int code, String message) {
                // A null or empty state list leaves the stored RSSI as it was.
                if (deviceState.getStateList() == null || deviceState.getStateList().isEmpty()) return;

                DeviceState.State state = deviceState.getStateList().get(0);
                String rssi = String.valueOf(state.getRssi());
                if (!TextUtils.isEmpty(rssi)) {
                    DeviceSyncManager.updateRssi(deviceId, rssi);
                }
            }
        });
    }

    /**
     * Asks the forwarder for its configured devices. The first entry's type id becomes the default
     * typeId, and every type id containing "default_device" is queued. The chain of key loads then
     * starts with the first queued id.
     */
    private void loadDevices() {
        infraredApi.getDevice(deviceId, new ErrorToastCallback<InfraredForwarderDeviceList.Recv>() {
            @Override
            public void onSuccess(InfraredForwarderDeviceList.Recv devicesRecv, int code, String message) {
                // With no config, there are no types to load, so only the spinner is stopped.
                if (devicesRecv == null || devicesRecv.getConfig().isEmpty()) {
                    stopRefreshing();
                    return;
                }
                typeId = devicesRecv.getConfig().get(0).getTypeId();
                for (InfraredDevice device : devicesRecv.getConfig()) {
                    if (!TextUtils.isEmpty(device.getTypeId())) {
                        if (device.getTypeId().contains("default_device")) {
                            typeIds.add(device.getTypeId());
                        }
                    }
                }
                // An empty queue means no keys are requested, so the spinner must be stopped here.
                if (!typeIds.isEmpty()) {
                    loadLearnedKeys(typeIds.pop());
                } else {
                    stopRefreshing();
                }
            }

            @Override
            public void onFailure(int resultCode, String failure) {
                stopRefreshing();
                super.onFailure(resultCode, failure);
            }
        });
    }

    /**
     * Loads the learned keys of one type and merges them into the grid. It then schedules the next
     * queued type after 100 ms, so the requests run one after another rather than together.
     */
    private void loadLearnedKeys(String keyTypeId) {
        infraredApi.getLearnedKeys(deviceId, keyTypeId, new ErrorToastCallback<InfraredForwarderLearnedKeys.Recv>() {
            @Override
            public void onSuccess(InfraredForwarderLearnedKeys.Recv learnedKeysRecv, int code, String message) {
                stopRefreshing();
                // A null response or config leaves the grid unchanged, but the chain still goes
                // on.
                if (learnedKeysRecv != null && learnedKeysRecv.getConfig() != null) {
                    keyAdapter.setNewData(mergeKeys(learnedKeysRecv.getConfig()));
                }
                // Posted on the RecyclerView's handler, so onDestroy can cancel a pending step by
                // clearing that handler.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!typeIds.isEmpty()) {
                            loadLearnedKeys(typeIds.pop());
                        }
                    }
                }, 100);
            }

            @Override
            public void onFailure(int resultCode, String failure) {
                stopRefreshing();
                super.onFailure(resultCode, failure);
            }
        });
    }

    /**
     * Offers rename, icon change and delete for the long-pressed key. The position is captured now
     * and used later by delete.
     */
    private void showKeyMenu(final int position, View view, final InfraredForwarderLearnedKeys.Recv.Key learnedKey) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.device_infrared_forwarder_air_item, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.device_infrared_forwarder_action_rename:
                        showKeyNameDialog(false, learnedKey);
                        return true;
                    case R.id.device_infrared_forwarder_action_icon:
                        chooseKeyIcon(learnedKey);
                        return true;
                    case R.id.device_infrared_forwarder_action_delete:
                        confirmDeleteKey(position, learnedKey);
                        return true;
                    default:
                        return false;
                }
            }
        });
        popupMenu.show();
    }

    /**
     * Asks for a key name. The field is pre-filled with the key's current name and cannot be
     * submitted empty. For a new key the name starts learning under the key's type. Otherwise it
     * is sent as a rename.
     */
    private void showKeyNameDialog(final boolean isNewKey, final InfraredForwarderLearnedKeys.Recv.Key learnedKey) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.device_infrared_forwarder_learn_key_input_name);
        builder.input(getString(R.string.device_infrared_forwarder_learn_key_input_name), learnedKey.getKeyName(), false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                String keyName = input.toString();
                if (isNewKey) {
                    startLearning(learnedKey.getTypeId(), keyName);
                } else {
                    renameKey(learnedKey, keyName);
                }
            }
        });
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.build().show();
    }

    /**
     * Records which key is being learned, builds the dialog on first use and shows it unless it is
     * already showing. The learn-state report or the cancel button closes it, and both send the
     * close request.
     */
    private void showLearningDialog(final String typeId, final String keyId, final String keyName) {
        learningTypeId = typeId;
        learningKeyId = keyId;
        learningKeyName = keyName;
        if (learningDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.device_infrared_forwarder_learn_key_learning);
            builder.content(R.string.device_infrared_forwarder_learn_key_notice);
            builder.negativeText(R.string.cancel);
            builder.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    infraredApi.openOrCloseLearning(deviceId, learningTypeId, learningKeyId, learningKeyName, false, new ErrorToastCallback<InfraredForwarderLearing.Recv>());
                }
            });
            learningDialog = builder.build();
        }
        if (!learningDialog.isShowing()) {
            learningDialog.show();
        }
    }

    /**
     * Opens learning for a new key. The id takes the first 16 of the 32 hex digits that remain
     * after removing the four dashes from a random UUID string. The learning dialog opens only
     * after the open request succeeds.
     */
    private void startLearning(String typeId, String keyName) {
        String keyId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        showLoading(getString(R.string.device_infrared_forwarder_learn_key_start));
        // typeId and keyId are passed on to showLearningDialog, so its dismiss listener can close
        // this same session.
        infraredApi.openOrCloseLearning(deviceId, typeId, keyId, keyName, true, new ErrorToastCallback<InfraredForwarderLearing.Recv>() {
            @Override
            public void onSuccess(InfraredForwarderLearing.Recv learningRecv, int code, String message) {
                dismissLoading();
                showLearningDialog(typeId, keyId, keyName);
            }

            @Override
            public void onFailure(int resultCode, String failure) {
                dismissLoading();
                super.onFailure(resultCode, failure);
            }
        });
    }

    /**
     * Sends a single-key change. Only device, type, key id and the new name are set. Image and
     * sequence are not copied from learnedKey.
     */
    private void renameKey(InfraredForwarderLearnedKeys.Recv.Key learnedKey, String newKeyName) {
        List<InfraredForwarderLearnedKeys.Recv.Key> keys = new ArrayList<>();
        InfraredForwarderLearnedKeys.Recv.Key key = new InfraredForwarderLearnedKeys.Recv.Key();
        key.setDeviceId(deviceId);
        key.setTypeId(learnedKey.getTypeId());
        key.setKeyId(learnedKey.getKeyId());
        key.setKeyName(newKeyName);
        keys.add(key);
        saveKeyChanges(keys);
    }

    /**
     * Asks for confirmation, then removes the key on the device.
     */
    private void confirmDeleteKey(final int position, final InfraredForwarderLearnedKeys.Recv.Key learnedKey) {
        final MaterialDialog.Builder confirm = new MaterialDialog.Builder(this);
        confirm.title(R.string.notice);
        confirm.content(getString(R.string.delete_content, learnedKey.getKeyName()));
        confirm.positiveText(R.string.delete);
        confirm.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                showWaitDialog();

                infraredApi.removeLearnedKey(deviceId, learnedKey.getTypeId(), learnedKey.getKeyId(), new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String result, int code, String message) {
                        dismissLoading();
                        showToast(R.string.delete_success);

                        if (keyAdapter != null) {
                            // On success the key is removed from the adapter's own list at the
                            // position captured at long-press. No reload follows.
                            keyAdapter.getData().remove(learnedKey);
                            keyAdapter.notifyItemRemoved(position);
                        }
                    }

                    @Override
                    public void onFailure(int resultCode, String failure) {
                        super.onFailure(resultCode, failure);
                        dismissLoading();
                    }
                });
            }
        });

        confirm.negativeText(R.string.cancel);
        confirm.show();
    }

    /**
     * Opens the icon picker and reads the chosen code from the "iconCode" extra. A change carrying
     * only the key identity and the new image id is then sent through saveKeyChanges. A cancelled
     * or failed pick does nothing.
     */
    private void chooseKeyIcon(final InfraredForwarderLearnedKeys.Recv.Key learnedKey) {
        com.github.florent37.inlineactivityresult.InlineActivityResult.startForResult(this,
                InfraredForwarderIconSelectActivity.getStartIntent(this),
                new com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener() {
                    @Override
                    public void onFailed(com.github.florent37.inlineactivityresult.Result result) {
                    }

                    @Override
                    public void onSuccess(com.github.florent37.inlineactivityresult.Result result) {
                        if (result.getData() == null) return;
                        String iconCode = result.getData().getStringExtra("iconCode");
                        List<InfraredForwarderLearnedKeys.Recv.Key> keys = new ArrayList<>();
                        InfraredForwarderLearnedKeys.Recv.Key key = new InfraredForwarderLearnedKeys.Recv.Key();
                        key.setDeviceId(deviceId);
                        key.setTypeId(learnedKey.getTypeId());
                        key.setKeyId(learnedKey.getKeyId());
                        key.setImgId(iconCode);
                        keys.add(key);
                        saveKeyChanges(keys);
                    }
                });
    }

    /**
     * Passes a copy of the current keys to the sort screen. The "newKeys" list that comes back is
     * sent through saveKeyChanges as it is.
     */
    private void showSortActivity() {
        com.github.florent37.inlineactivityresult.InlineActivityResult.startForResult(this,
                InfraredForwarderAirSortActivity.createIntent(this, new ArrayList<>(keyAdapter.getData())),
                new com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener() {
                    @Override
                    public void onFailed(com.github.florent37.inlineactivityresult.Result result) {
                    }

                    @Override
                    public void onSuccess(com.github.florent37.inlineactivityresult.Result result) {
                        if (result == null || result.getData() == null) {
                            return;
                        }

                        ArrayList<InfraredForwarderLearnedKeys.Recv.Key> keys = result.getData().getParcelableArrayListExtra("newKeys");
                        saveKeyChanges(keys);
                    }
                });
    }

    /**
     * Turns each key into a publish parameter stamped with the user id hash and host id, and sends
     * them all in one request. On success it reloads, so the grid gets the saved values through
     * mergeKeys. A null list sends nothing.
     */
    private void saveKeyChanges(List<InfraredForwarderLearnedKeys.Recv.Key> keys) {
        if (keys == null) return;
        List<InfraredForwarderLearnSettingKeyNamePublish> publishParams = new ArrayList<>();
        for (InfraredForwarderLearnedKeys.Recv.Key key : keys) {
            InfraredForwarderLearnSettingKeyNamePublish param = new InfraredForwarderLearnSettingKeyNamePublish(getUserIdHash(), getHostId());
            param.setDeviceId(key.getDeviceId());
            param.setTypeId(key.getTypeId());
            param.setKeyId(key.getKeyId());
            param.setKeyName(key.getKeyName());
            param.setImgId(key.getImgId());
            param.setKeySeq(key.getKeySeq());
            publishParams.add(param);
        }
        showWaitDialog();
        infraredApi.setKeysAttribute(publishParams, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int code, String message) {
                dismissLoading();
                loadDevices();
            }

            @Override
            public void onFailure(int resultCode, String failure) {
                dismissLoading();
                super.onFailure(resultCode, failure);
            }
        });
    }

    /**
     * Shows the tile as pressed while the infrared code is sent. Both outcomes clear the pressed
     * state and runningKeyName, so the next tap is accepted.
     */
    private void sendKeyControl(String typeId, String keyId, final int position) {
        keyAdapter.setItemPressed(position, true);
        infraredApi.control(deviceId, typeId, keyId, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String result, int code, String message) {
                keyAdapter.setItemPressed(position, false);
                runningKeyName = "";
            }

            @Override
            public void onFailure(int resultCode, String failure) {
                keyAdapter.setItemPressed(position, false);
                runningKeyName = "";
                super.onFailure(resultCode, failure);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_infrared_forwarder_air, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings opens the base detail screen, and sort opens the reorder screen. Any other item
        // goes to the base class.
        if (item.getItemId() == R.id.device_common_setting_action_settings) {
            startDetailForResult(toolbar);
            return true;
        }
        if (item.getItemId() == R.id.device_common_setting_action_sort) {
            showSortActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * refreshLayout is assigned only inside the loadDevice callback, so it may still be null here.
     */
    private void stopRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Drops pending API callbacks so late responses do not reach destroyed views. It then detaches
     * the adapter and clears posted runnables, including the 100 ms step of the key-load chain,
     * before the base teardown.
     */
    @Override
    protected void onDestroy() {
        if (infraredApi != null) {
            infraredApi.removeAllCallbacks();
        }
        if (deviceApi != null) {
            deviceApi.removeAllCallbacks();
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            if (recyclerView.getHandler() != null) {
                recyclerView.getHandler().removeCallbacksAndMessages(null);
            }
        }
        if (socketTextView != null) {
            if (socketTextView.getHandler() != null) {
                socketTextView.getHandler().removeCallbacksAndMessages(null);
            }
        }
        super.onDestroy();
    }
}
