/*
 * Lets the user manage mutual-control groups for one device, identified by the deviceId extra set
 * in launch. initData builds the list UI and starts a chain: subscribeDeviceStates loads the
 * host's devices from the local database and keeps those that pass supportMutualControl,
 * fetchGroups asks the server for group memberships, applyGroupData sorts them into
 * groupedDevices, and buildDisplayList flattens that into header and device rows for the adapter.
 * Creating a group, adding devices, deleting a group and removing a device each send one server
 * request and, on success, call fetchGroups again, so the list is rebuilt from fresh server data.
 * currentGroupId is shared state: when it is empty the current device has no group, and submitting
 * opens a create-group dialog instead of adding to a group.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceMutualControl;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.adapter.MutualControlAdapter;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.DateUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Screen state is rebuilt in full on each successful fetch rather than patched locally, so the
 * fields below reflect the last server response.
 */
public class MutualControlActivity extends BaseActivity {

    /**
     * Created in initData with the MQTT server, user id hash and host id; every server call here
     * goes through it, and onDestroy releases its callbacks.
     */
    private DeviceBaseApi deviceApi;

    /** 永远表示当前设备ID */
    private String deviceId;

    /**
     * Holds the flattened row list and the user's selection; its select offset, set in
     * buildDisplayList, is also the group-size value checked in onOptionsItemSelected.
     */
    private MutualControlAdapter adapter;

    /**
     * Null until the database load in subscribeDeviceStates succeeds; fetchGroups and
     * applyGroupData read it as the full set of devices that may be shown.
     */
    private List<DeviceMutualControl.GroupsDevicesRecv.Device> supportedDevices;

    /** groupId -> 组内设备（含当前设备），未分组的设备也作为一组，key 为 UN_MUTUAL_DEVICES。*/
    private HashMap<String, List<DeviceMutualControl.GroupsDevicesRecv.Device>> groupedDevices;
    /** 当前设备所在分组ID */
    private String currentGroupId;
    /** 当前设备所在分组名 */
    private String currentGroupName;

    /**
     * Type 0 comes from the toolbar action; type 1 comes back from a successful group creation,
     * and then the current device, which only needs its id here, is sent along with the selection.
     * The create dialog sets currentGroupId before calling back, so the second pass takes the else
     * branch.
     */
    private void submitSelection(int type) {
        if (TextUtils.isEmpty(currentGroupId)) {
            // 当前设备未分组，提交只要已选中设备，就创建一个默认组，把当前设备塞进去。
            if (adapter.getSelectedDevices().isEmpty()) {
                showToast(R.string.device_switch_mutual_control_select_device);
            } else {
                // The group name is asked for first; the selection stays in the adapter until the
                // group exists and this method runs again.
                showCreateGroupDialog();
            }
        } else {
            // 当前设备已建组，提交就直接把设备塞到当前组
            HashMap<String, DeviceMutualControl.GroupsDevicesRecv.Device> selectedDevicesHashMap = adapter.getSelectedDevices();
            if (selectedDevicesHashMap.isEmpty()) {
                showToast(R.string.device_switch_mutual_control_select_device);
            } else {
                // The adapter keeps selections in a map; only its values are sent.
                List<DeviceMutualControl.GroupsDevicesRecv.Device> selectedDevices = new ArrayList<>();
                for (Map.Entry<String, DeviceMutualControl.GroupsDevicesRecv.Device> entry : selectedDevicesHashMap.entrySet()) {
                    selectedDevices.add(entry.getValue());
                }
                if (type == 1) {
                    // 新建的组还需把当前设备一并加入
                    DeviceMutualControl.GroupsDevicesRecv.Device d = new DeviceMutualControl.GroupsDevicesRecv
                            .Device();
                    d.setDeviceId(deviceId);
                    selectedDevices.add(d);
                }
                addDevicesToGroup(currentGroupId, selectedDevices);
            }
        }
    }

    /**
     * On error the failure is only logged, supportedDevices stays as it was and fetchGroups is not
     * called, so the list is never filled.
     */
    @SuppressLint("CheckResult")
    private void subscribeDeviceStates() {
        // 这里就直接从本地数据库取所有设备，然后过滤出互控设备，存到supportedDevices
        Observable.just(getHostId())
                .map(new Function<String, List<DeviceDetail>>() {
                    @Override
                    public List<DeviceDetail> apply(String s) {
                        return AppDatabase.getDatabase().getDeviceDao().getDevicesByHostId(s);
                    }
                })
                .map(new Function<List<DeviceDetail>, List<DeviceMutualControl.GroupsDevicesRecv.Device>>() {
                    @Override
                    public List<DeviceMutualControl.GroupsDevicesRecv.Device> apply(List<DeviceDetail> deviceDetails) {
                        List<DeviceMutualControl.GroupsDevicesRecv.Device> devices = new ArrayList<>();
                        for (DeviceDetail deviceDetail : deviceDetails) {

                            // Only devices whose device type passes supportMutualControl are kept.
                            // The local device id and device name are copied over as they are.
                            if (DeviceTypeUtils.getInstant().supportMutualControl(deviceDetail.getDeviceType() + deviceDetail.getZoneId())) {
                                DeviceMutualControl.GroupsDevicesRecv.Device device = new DeviceMutualControl
                                        .GroupsDevicesRecv.Device();
                                device.setDeviceName(deviceDetail.getDeviceName());
                                device.setDeviceId(deviceDetail.getDeviceId());
                                devices.add(device);
                            }
                        }
                        return devices;
                    }
                }).compose(bindToLifecycle())
                .compose(RxUtils.ioMainTransformer())
                .subscribe(new Consumer<List<DeviceMutualControl.GroupsDevicesRecv.Device>>() {
                    @Override
                    public void accept(List<DeviceMutualControl.GroupsDevicesRecv.Device> devices) {
                        // Stored before fetchGroups because that method and applyGroupData both
                        // read this list.
                        supportedDevices = devices;
                        fetchGroups();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "filterSupportDevices");
                    }
                });
    }

    /** 请求自己的所有设备组 */
    private void fetchGroups() {
        // Without any eligible device there is nothing to group, so no request is sent.
        if (supportedDevices == null || supportedDevices.isEmpty()) {
            showToast(R.string.device_switch_mutual_control_empty_device);
        } else {
            showWaitDialog();
            // The response is one flat list of devices, each carrying its own group id and group
            // name, which applyGroupData regroups.
            deviceApi.getMutualControlGroupsDevices(new ErrorToastCallback<List<DeviceMutualControl.GroupsDevicesRecv.Device>>() {
                @Override
                public void onSuccess(List<DeviceMutualControl.GroupsDevicesRecv.Device> deviceList, int code,
                                      String message) {
                    dismissLoading();
                    dismissLoading();
                    applyGroupData(deviceList);
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    dismissLoading();
                    super.onFailure(code, errorMsg);
                }
            });
        }
    }

    /** 数据处理完毕，开始展示 */
    private void buildDisplayList() {

        // Example: groups g1 = [A (current), B] and g2 = [C], with D ungrouped, give the rows
        // header g1, A, B, ungrouped header, D, header g2, C, and a select offset of 2.
        List<DeviceMutualControl.GroupsDevicesRecv.Device> allDisplayDevices = new ArrayList<>();

        // 第一个INFO：当前设备及其所在组名
        DeviceMutualControl.GroupsDevicesRecv.Device currentGroupInfo = new DeviceMutualControl.GroupsDevicesRecv
                .Device();
        currentGroupInfo.setType(3);

        // When ungrouped, the header carries an empty group id and the offset is 1, counting the
        // current device alone.
        if (TextUtils.isEmpty(currentGroupId)) {
            currentGroupInfo.setGroupName(getString(R.string
                    .device_switch_mutual_control_cur_device_disable));
            currentGroupInfo.setGroupId("");
            allDisplayDevices.add(currentGroupInfo);
            adapter.setSelectOffset(1);
        } else {
            currentGroupInfo.setGroupName(currentGroupName + getString(R.string
                    .device_switch_mutual_control_cur_device_enable));
            currentGroupInfo.setGroupId(currentGroupId);
            allDisplayDevices.add(currentGroupInfo);
            allDisplayDevices.addAll(groupedDevices.get(currentGroupId));
            // The offset is the current group's size including the current device;
            // onOptionsItemSelected compares it with 5.
            adapter.setSelectOffset(groupedDevices.get(currentGroupId).size());
        }

        // 第二个INFO：未分组的设备
        DeviceMutualControl.GroupsDevicesRecv.Device groupInfo = new DeviceMutualControl.GroupsDevicesRecv.Device();
        groupInfo.setType(4);
        allDisplayDevices.add(groupInfo);
        // applyGroupData always puts this key, possibly with an empty list, so the lookup never
        // returns null here.
        allDisplayDevices.addAll(groupedDevices.get("UN_MUTUAL_DEVICES"));

        // 其它组信息和设备列表
        for (Map.Entry<String, List<DeviceMutualControl.GroupsDevicesRecv.Device>> entry : groupedDevices.entrySet()) {
            String groupId = entry.getKey();
            if (TextUtils.equals(groupId, "UN_MUTUAL_DEVICES") || (!TextUtils.isEmpty(currentGroupId) &&
                    TextUtils.equals(groupId, currentGroupId)))
                continue;

            groupInfo = new DeviceMutualControl.GroupsDevicesRecv.Device();
            // get(0) cannot fail because a group's list is only created when its first device is
            // added; that member supplies the header's name and id.
            String groupName = entry.getValue().get(0).getGroupName();
            groupId = entry.getValue().get(0).getGroupId();

            groupInfo.setType(3);
            groupInfo.setGroupName(groupName);
            groupInfo.setGroupId(groupId);

            allDisplayDevices.add(groupInfo);
            allDisplayDevices.addAll(entry.getValue());
        }

        adapter.clearSelection();
        adapter.setDevices(allDisplayDevices);
    }

    /**
     * The false argument disallows empty input, so a group is never created without a name.
     */
    private void showCreateGroupDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.device_switch_mutual_control_hint_group_name);
        builder.input(getString(R.string.device_switch_mutual_control_hint_group_name),
                "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        // The group id is made on the client: a random UUID with its dashes
                        // stripped, giving 32 hex characters.
                        String groupId = UUID.randomUUID().toString().replace("-", "");
                        String createTime = DateUtils.getDateTime();
                        // Set before the request so that submitSelection(1) on success adds to
                        // this new group; on failure it is reset to empty so the device is treated
                        // as ungrouped again.
                        currentGroupId = groupId;
                        showWaitDialog();
                        deviceApi.createMutualControlGroup(groupId, input.toString().trim(),
                                createTime, new ErrorToastCallback<String>() {
                                    @Override
                                    public void onSuccess(String data, int code, String message) {
                                        dismissLoading();
                                        submitSelection(1);
                                    }

                                    @Override
                                    public void onFailure(int code, String errorMsg) {
                                        currentGroupId = "";
                                        super.onFailure(code, errorMsg);
                                        dismissLoading();
                                    }
                                });
                    }
                });
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.build().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.device_mutual_control, menu);
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_mutual_control;
    }

    @Override
    protected void onDestroy() {
        // deviceApi only exists once initData has run, hence the null check before releasing its
        // callbacks.
        if (deviceApi != null)
            deviceApi.removeAllCallbacks();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.device_mutual_control_action_setting) {
            // Uses the offset from buildDisplayList: a group of 5 members gives offset 5 and the
            // action is refused, while an ungrouped device has offset 1.
            if (adapter.getSelectOffset() >= 5) {
                showToast(R.string.device_switch_mutual_control_max_device_count);
                return true;
            }
            submitSelection(0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Triggered from a header row's delete control with that header's group id; on success the
     * whole list is refetched rather than edited locally.
     */
    private void deleteGroup(final String groupId) {
        showWaitDialog();
        deviceApi.deleteMutualControlGroup(groupId, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int code, String message) {
                dismissLoading();
                fetchGroups();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                dismissLoading();
                super.onFailure(code, errorMsg);
            }
        });
    }

    /**
     * The extra key must match the one initData reads back.
     */
    public static void launch(@NonNull Context context, @NonNull String deviceId) {
        Intent intent = new Intent(context, MutualControlActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The API and deviceId must be set before subscribeDeviceStates runs at the end, since the
        // whole load chain uses both.
        deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
        deviceId = getIntent().getStringExtra("deviceId");

        setSupportActionBar((Toolbar) findView(R.id.activity_device_detail_mutual_control_toolbar));
        enableHomeAsUp();

        RecyclerView rv = (RecyclerView) findView(R.id.activity_device_detail_mutual_control_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));


        adapter = new MutualControlAdapter(this, new ArrayList<>());
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@Nullable BaseQuickAdapter adapter, View view, int position) {
                // The row is looked up through the activity's adapter field, because the callback
                // parameter named adapter shadows it.
                DeviceMutualControl.GroupsDevicesRecv.Device device = MutualControlActivity.this.adapter.getItem(position);
                if (device == null) return;
                if (view.getId() == R.id.item_rv_mutual_control_group_delete_tv) {
                    deleteGroup(device.getGroupId());
                } else if (view.getId() == R.id.item_rv_mutual_control_device_remove_iv) {
                    removeDevice(device);
                }
            }
        });

        rv.setAdapter(adapter);

        subscribeDeviceStates();
    }

    /** 按组整理设备，未分组的设备存于 UN_MUTUAL_DEVICES。 */
    private void applyGroupData(List<DeviceMutualControl.GroupsDevicesRecv.Device> deviceGroups) {
        // A null list leaves the previous state and display untouched.
        if (deviceGroups == null) return;

        // Server entries take local names by device id; entries without a local match keep the
        // name the server sent. Because names are reassigned here first, the current-device suffix
        // added below is not appended twice to a matched name.
        for (DeviceMutualControl.GroupsDevicesRecv.Device device : deviceGroups) {
            for (DeviceMutualControl.GroupsDevicesRecv.Device d : supportedDevices) {
                if (TextUtils.equals(device.getDeviceId(), d.getDeviceId())) {
                    device.setDeviceName(d.getDeviceName());
                    break;
                }
            }
        }

        // Reset first so that, if the current device is in no group, both stay empty and
        // buildDisplayList shows it as ungrouped.
        currentGroupId = "";
        currentGroupName = "";

        for (DeviceMutualControl.GroupsDevicesRecv.Device device : deviceGroups) {
            String dId = device.getDeviceId();
            if (TextUtils.equals(dId, deviceId)) {
                currentGroupId = device.getGroupId();
                currentGroupName = device.getGroupName();
                break;
            }
        }

        if (groupedDevices == null) {
            groupedDevices = new HashMap<>();
        }

        groupedDevices.clear();

        for (DeviceMutualControl.GroupsDevicesRecv.Device device : deviceGroups) {
            String groupId = device.getGroupId();
            if (!groupedDevices.containsKey(groupId)) {
                groupedDevices.put(groupId, new ArrayList<DeviceMutualControl.GroupsDevicesRecv.Device>());
            }
            if (TextUtils.equals(device.getDeviceId(), deviceId)) {
                // 将当前设备放到组的第一位展示
                device.setDeviceName(device.getDeviceName() + getString(R.string
                        .device_switch_mutual_control_cur_device));
                device.setType(1);
                groupedDevices.get(groupId).add(0, device);
            } else {
                device.setType(1);
                groupedDevices.get(groupId).add(device);
            }
        }

        // The copy shares Device objects with supportedDevices, so setType(2) marks those shared
        // entries too; the current device and every device found in any group are removed, leaving
        // only devices in no group.
        List<DeviceMutualControl.GroupsDevicesRecv.Device> unMutualDevices = new ArrayList<>(supportedDevices);
        Iterator<DeviceMutualControl.GroupsDevicesRecv.Device> it = unMutualDevices.iterator();
        while (it.hasNext()) {
            DeviceMutualControl.GroupsDevicesRecv.Device deviceRemove = it.next();
            deviceRemove.setType(2);
            if (TextUtils.equals(deviceRemove.getDeviceId(), deviceId)) {
                it.remove();
            } else {
                for (DeviceMutualControl.GroupsDevicesRecv.Device groupedDevice : deviceGroups) {
                    if (TextUtils.equals(groupedDevice.getDeviceId(), deviceRemove.getDeviceId())) {
                        it.remove();
                        break;
                    }
                }
            }
        }

        groupedDevices.put("UN_MUTUAL_DEVICES", new ArrayList<DeviceMutualControl.GroupsDevicesRecv.Device>());
        groupedDevices.get("UN_MUTUAL_DEVICES").addAll(unMutualDevices);

        buildDisplayList();
    }

    /**
     * Every entry gets the same group id and user id hash plus its own timestamp from DateUtils;
     * only device ids are read from the given list. An empty list sends nothing and opens no wait
     * dialog.
     */
    private void addDevicesToGroup(String groupIdRef, List<DeviceMutualControl.GroupsDevicesRecv.Device> devices) {
        List<DeviceMutualControl.GroupAddDevicesPublish.AddDevice> addDevices = new ArrayList<>();
        for (DeviceMutualControl.GroupsDevicesRecv.Device d : devices) {
            DeviceMutualControl.GroupAddDevicesPublish.AddDevice addDevice = new
                    DeviceMutualControl.GroupAddDevicesPublish.AddDevice();
            addDevice.setGroupId(groupIdRef);
            addDevice.setDeviceId(d.getDeviceId());
            addDevice.setUserId(getUserIdHash());
            addDevice.setCreateTime(DateUtils.getDateTime());
            addDevices.add(addDevice);
        }
        if (!addDevices.isEmpty()) {
            showWaitDialog();
            deviceApi.addDevicesToMutualGroup(addDevices, new ErrorToastCallback<String>() {
                @Override
                public void onSuccess(String data, int code, String message) {
                    dismissLoading();
                    // Refetching rebuilds the list so the new members appear under their group.
                    fetchGroups();
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    super.onFailure(code, errorMsg);
                    dismissLoading();
                }
            });
        }
    }

    /**
     * Sends a one-entry removal built from the row's device and group ids, then refetches on
     * success.
     */
    private void removeDevice(DeviceMutualControl.GroupsDevicesRecv.Device device) {
        List<DeviceMutualControl.GroupRemoveDevicePublish.RemoveDevice> removeDevice = new ArrayList<>();
        DeviceMutualControl.GroupRemoveDevicePublish.RemoveDevice rd = new DeviceMutualControl
                .GroupRemoveDevicePublish.RemoveDevice();
        rd.setDeviceId(device.getDeviceId());
        rd.setGroupId(device.getGroupId());
        removeDevice.add(rd);
        if (!removeDevice.isEmpty()) {
            showWaitDialog();
            deviceApi.removeDevicesFromMutualGroup(removeDevice, new ErrorToastCallback<String>() {
                @Override
                public void onSuccess(String data, int code, String message) {
                    dismissLoading();
                    fetchGroups();
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    super.onFailure(code, errorMsg);
                    dismissLoading();
                }
            });
        }
    }

}
