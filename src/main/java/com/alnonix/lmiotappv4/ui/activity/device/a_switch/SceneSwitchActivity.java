/*
 * Shows a scene-switch device with its icon, its name, an optional battery level and one row per
 * physical button, each row naming the scene or switch device bound to that button. initData loads
 * the device record, derives the combined device type and creates sceneApi. It then calls
 * loadScenes, which fills sceneList, sceneMap and switchMap from the local database before
 * loadBindScene asks for the current bindings. applySwitchBind turns the reply into adapter rows
 * and writes the binding keys and electricity back into the cached device state. Tapping an
 * unbound row opens a picker that calls bindScene, tapping a bound row runs it, and the unbind
 * view calls unbindScene; bind and unbind both reload the bindings on success.
 */
package com.alnonix.lmiotappv4.ui.activity.device.a_switch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.SceneApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneSwitchBind;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.ui.adapter.SceneSwitchAdapter;
import com.alnonix.lmiotappv4.ui.adapter.SceneSwitchBindAdapter;
import com.alnonix.lmiotappv4.util.DeviceUtils;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneSwitchActivity extends BaseDeviceActivity {

    /**
     * Scenes of the current host in database order; loadScenes replaces the reference wholesale
     * and showBindDialog lists them first in the picker.
     */
    private List<RecordEntity> sceneList = new ArrayList<>();
    /**
     * Scene records keyed by scene key, used by findScene to resolve a bound key; entries are only
     * ever added, so a repeated load overwrites same-key entries but keeps old ones.
     */
    private final HashMap<String, RecordEntity> sceneMap = new HashMap<>();
    /**
     * Switch-type devices on the same host keyed by device id; findScene checks this map before
     * sceneMap, and the picker lists them after the scenes with flag 1.
     */
    private final HashMap<String, DeviceDetail> switchMap = new HashMap<>();

    /**
     * Derived from the combined device type in the loadDevice callback; when true, loadBindScene
     * reveals electricityIv.
     */
    private boolean supportsElectricity;
    /**
     * Number of button rows applySwitchBind builds; it stays 0 until loadDevice delivers, and 0
     * yields an empty list.
     */
    private int switchCount;

    private TextView sceneNameTv;
    private ImageView electricityIv;
    private SceneSwitchAdapter sceneAdapter;
    /**
     * Built on the first showBindDialog call and reused afterwards, so its item list is a snapshot
     * of sceneList and switchMap taken at that moment.
     */
    private MaterialDialog bindDialog;
    /**
     * Created only in the loadDevice callback, so it is null until the device record arrives.
     */
    private SceneApi sceneApi;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.device_common_setting, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The null check covers an activity closed before loadDevice delivered; removing callbacks
        // keeps replies from reaching a destroyed activity.
        if (sceneApi != null)
            sceneApi.removeAllCallbacks();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.device_common_setting_action_settings) {
            // Hands the name view to the inherited detail-screen launcher.
            startDetailForResult(sceneNameTv);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * port is the adapter row position, so the first button is port 0. On success loadBindScene
     * rebuilds the rows and dismisses the wait dialog; on failure the inherited failure handling
     * runs and only the dialog is dismissed.
     */
    private void unbindScene(int port) {
        showWaitDialog();
        sceneApi.unbindScene(port, deviceId, deviceType, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String s, int status, String message) {
                loadBindScene();
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                dismissLoading();
            }
        });
    }

    /**
     * Reads this host's scenes, fills sceneList and sceneMap, then loads the host's devices and
     * keeps only switch types in switchMap, all through RxUtils.ioMainTransformer and bound to the
     * lifecycle. loadBindScene runs only after both maps are filled, so bound keys can be
     * resolved; any error is only logged and the rows stay empty.
     */
    @SuppressLint("CheckResult")
    private void loadScenes() {
        Observable.just(getHostId())
                .map(new Function<String, List<RecordEntity>>() {
                    @Override
                    public List<RecordEntity> apply(@NonNull String recordId) {
                        return AppDatabase.getDatabase().getSceneDao().getByHostId(recordId);
                    }
                })
                .map(new Function<List<RecordEntity>, HashMap<String, RecordEntity>>() {
                    @Override
                    public HashMap<String, RecordEntity> apply(@NonNull List<RecordEntity> entities) {
                        // The list reference is kept as returned, not copied; showBindDialog reads
                        // it later.
                        sceneList = entities;
                        for (RecordEntity item : entities) {
                            sceneMap.put(item.getKey(), item);
                        }
                        return sceneMap;
                    }
                })
                .map(new Function<HashMap<String, RecordEntity>, HashMap<String, DeviceDetail>>() {
                    @Override
                    public HashMap<String, DeviceDetail> apply(@NonNull HashMap<String, RecordEntity> stringRecordEntityHashMap) {
                        List<DeviceDetail> deviceDetails = AppDatabase.getDatabase().getDeviceDao().getDevicesByHostId(getHostId());
                        // A null device list leaves switchMap as it is, and the chain still
                        // continues to loadBindScene.
                        if (deviceDetails == null) return switchMap;
                        for (DeviceDetail item : deviceDetails) {
                            if (DeviceTypeUtils.getInstant().isSwitch(item.getDeviceType())) {
                                switchMap.put(item.getDeviceId(), item);
                            }
                        }
                        return switchMap;
                    }
                })
                .compose(RxUtils.ioMainTransformer())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<HashMap<String, DeviceDetail>>() {
                    @Override
                    public void accept(HashMap<String, DeviceDetail> stringDeviceDetailHashMap) {
                        // The map itself is unused here; its arrival only signals that local
                        // lookups are ready.
                        loadBindScene();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable.toString());
                    }
                });
    }


    /**
     * Only the first config entry of the reply is used. A null or empty config returns after
     * dismissing the wait dialog, leaving the rows as they were.
     */
    private void loadBindScene() {
        sceneApi.getBindScene(deviceId, new ErrorToastCallback<SceneSwitchBind.BindSceneRecv>() {
            @Override
            public void onSuccess(SceneSwitchBind.BindSceneRecv scene, int status, String message) {
                dismissLoading();
                List<SceneSwitchBind.BindSceneRecv.Scene> customScenes = scene.getConfig();
                if (customScenes == null || customScenes.isEmpty()) return;
                // electricityIv becomes visible only here, when the type supports electricity and
                // the reply has at least one config entry.
                if (supportsElectricity) {
                    electricityIv.setVisibility(View.VISIBLE);
                    showElectricity(scene.getConfig().get(0).getElectQuantity());
                }
                applySwitchBind(switchCount, scene.getConfig().get(0));
            }


            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                dismissLoading();
            }
        });
    }

    /**
     * The raw value is converted for this device type into a level code: "0" shows the full icon,
     * "1" the 60 icon and "2" the 30 icon. Any other code falls to the empty icon; for example, a
     * converted "1" shows ic_device_power_60.
     */
    private void showElectricity(String electricity) {
        String electricityValue = DeviceUtils.convertElectricityValue(electricity, deviceType);
        // Mapping empty to "-1" also covers null, which a switch on a String would reject with a
        // NullPointerException, and sends it to the default branch.
        if (TextUtils.isEmpty(electricityValue)) electricityValue = "-1";
        @DrawableRes int res;
        switch (electricityValue) {
            case "0":
                res = R.drawable.ic_device_power_100;
                break;
            case "1":
                res = R.drawable.ic_device_power_60;
                break;
            case "2":
                res = R.drawable.ic_device_power_30;
                break;
            default:
                res = R.drawable.ic_device_power_0;
        }
        electricityIv.setImageResource(res);
    }

    /**
     * Runs the bound scene or switch key; either reply only dismisses the wait dialog, and the
     * rows are not reloaded.
     */
    private void controlScene(String key) {
        showWaitDialog();
        sceneApi.controlScene(key, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String s, int status, String message) {
                dismissLoading();
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                dismissLoading();
            }
        });
    }


    /**
     * Switch devices, keyed by device id, are checked before scenes. When a key matches a switch,
     * a new record is built and the device name is carried in its online field. A key found in
     * neither map becomes a record with key "-1", and the click handler treats that as an unbound
     * button.
     */
    private RecordEntity findScene(String key) {
        DeviceDetail deviceDetail = switchMap.get(key);
        if (deviceDetail != null) {
            RecordEntity recordEntity = new RecordEntity(key);
            recordEntity.setOnline(deviceDetail.getDeviceName());
            return recordEntity;
        }
        RecordEntity recordEntity = sceneMap.get(key);
        return recordEntity != null ? recordEntity : new RecordEntity("-1");
    }


    /**
     * The homeId argument is stored under the "deviceId" extra; the deviceType field is later
     * overwritten in initData with the stored type plus zone id.
     */
    public static void start(@NonNull Context context, @NonNull String homeId, @NonNull String deviceType) {
        Intent intent = new Intent(context, SceneSwitchActivity.class);
        intent.putExtra("deviceId", homeId);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }

    /**
     * position is the button row to bind. The dialog and its list are built once, with scenes
     * flagged 0 carrying key, type and online, and switch devices flagged 1 carrying id, name,
     * type, zone and image.
     */
    private void showBindDialog(final int position) {
        if (bindDialog == null) {
            @SuppressLint("InflateParams")
            FrameLayout root = (FrameLayout) getLayoutInflater().inflate(R.layout.dialog_device_scene_switch, null);
            RecyclerView rv = root.findViewById(R.id.dialog_device_scenes_switch_rv);
            rv.setLayoutManager(new LinearLayoutManager(this));
            rv.setItemAnimator(new DefaultItemAnimator());
            rv.setHasFixedSize(true);
            List<SceneSwitchBindAdapter.BindItem> items = new ArrayList<>();
            for (RecordEntity item : sceneList)
                items.add(new SceneSwitchBindAdapter.BindItem(item.getKey(), item.getType(), item.getOnline(), "", "", 0));
            for (Map.Entry<String, DeviceDetail> entry : switchMap.entrySet()) {
                DeviceDetail item = entry.getValue();
                items.add(new SceneSwitchBindAdapter.BindItem(item.getDeviceId(), item.getDeviceName(), item.getDeviceType(), item.getZoneId(), item.getDeviceImg(), 1));
            }
            SceneSwitchBindAdapter adapter = new SceneSwitchBindAdapter(items);
            rv.setAdapter(adapter);

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                    .title(R.string.device_scene_switch_bind_notice)
                    .customView(root, false)
                    .negativeText(R.string.cancel);
            bindDialog = builder.build();
        }

        // The click listener is replaced on every call so that it captures the current position;
        // otherwise a later pick would bind the first row the dialog was opened for.
        RecyclerView rv = (RecyclerView) bindDialog.findViewById(R.id.dialog_device_scenes_switch_rv);
        if (rv != null && rv.getAdapter() != null) {
            ((SceneSwitchBindAdapter) rv.getAdapter()).setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int itemPosition) {
                    SceneSwitchBindAdapter.BindItem item = (SceneSwitchBindAdapter.BindItem) adapter.getItem(itemPosition);
                    if (item == null) return;
                    // The picker is dismissed before bindScene so that only the wait dialog
                    // remains on screen.
                    bindDialog.dismiss();
                    bindScene(position, item.key);
                }
            });
        }
        bindDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_switch_scene;
    }

    /**
     * Sets up the toolbar, views, list and listeners, subscribes to device states and then loads
     * the device record; everything that depends on the combined device type waits for the
     * loadDevice callback.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        //初始化ToolBar
        @SuppressLint("CutPasteId")
        Toolbar toolbar = findViewById(R.id.activity_device_switch_scene_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        //获取控件
        ImageView imageView = findViewById(R.id.activity_device_switch_scene_icon_iv);
        sceneNameTv = findViewById(R.id.activity_device_switch_scene_name_tv);
        electricityIv = findViewById(R.id.activity_device_switch_scene_electricity_iv);

        //初始化RecyclerView
        RecyclerView rv = findViewById(R.id.activity_device_switch_scene_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rv.setHasFixedSize(true);

        subscribeDeviceStates();

        // The adapter receives deviceType as it stands here, before the loadDevice callback
        // rebuilds it.
        sceneAdapter = new SceneSwitchAdapter(deviceType);
        sceneAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RecordEntity recordEntity = (RecordEntity) sceneAdapter.getItem(position);
                if (recordEntity == null) return;
                // "-1" is the marker findScene returns for a key found in neither map, so tapping
                // such a row opens the picker for that button index.
                if (TextUtils.equals(recordEntity.getKey(), "-1")){
                    showBindDialog(position);
                } else controlScene(recordEntity.getKey());
            }
        });
        sceneAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.item_rv_device_scene_switch_unbind_tv) {
                    RecordEntity record = (RecordEntity) sceneAdapter.getItem(position);
                    if (record == null) return;
                    // The row position doubles as the device port to unbind.
                    unbindScene(position);
                }
            }
        });
        rv.setAdapter(sceneAdapter);

        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail deviceEntity) {
                //设置DeviceDetail
                deviceName = deviceEntity.getDeviceName();
                // The device type is rebuilt from the stored device type and zone id. Electricity
                // support, button count and icon are all derived from this combined value.
                deviceType = deviceEntity.getDeviceType()+deviceEntity.getZoneId();
                supportsElectricity = DeviceTypeUtils.getInstant().supportElectricity(deviceType);
                switchCount = DeviceTypeUtils.getInstant().supportSwitchCount(deviceType);
                imageView.setImageResource(ResourceIconUtils.getDeviceIcon(deviceType, deviceEntity.getDeviceImg()));
                sceneNameTv.setText(deviceName);
                // sceneApi is created before loadScenes because loadScenes ends in loadBindScene,
                // which calls it.
                sceneApi = new SceneApi(getMqttServer(), getUserIdHash(), getHostId());
                loadScenes();
            }
        });

    }

    /**
     * All eight keys are resolved whatever the button count. The fall-through inserts each record
     * at the head, so the rows come out in button order: with a count of 3, entry starts at case 3
     * and adds record2, then inserts record1 and record0 ahead of it, giving [record0, record1,
     * record2]. A count outside 1 to 8 matches no case and gives an empty list.
     */
    private void applySwitchBind(int buttonApply, SceneSwitchBind.BindSceneRecv.Scene scene) {
        String key0 = scene.getSceneId0();
        RecordEntity recordEntity0 = findScene(key0);
        String key1 = scene.getSceneId1();
        RecordEntity recordEntity1 = findScene(key1);
        String key2 = scene.getSceneId2();
        RecordEntity recordEntity2 = findScene(key2);
        String key3 = scene.getSceneId3();
        RecordEntity recordEntity3 = findScene(key3);
        String key4 = scene.getSceneId4();
        RecordEntity recordEntity4 = findScene(key4);
        String key5 = scene.getSceneId5();
        RecordEntity recordEntity5 = findScene(key5);
        String key6 = scene.getSceneId6();
        RecordEntity recordEntity6 = findScene(key6);
        String key7 = scene.getSceneId7();
        RecordEntity recordEntity7 = findScene(key7);
        List<RecordEntity> scenes = new ArrayList<>();
        // Intentional fall-through: one entry per supported switch button
        switch (buttonApply) {
            case 8:
                scenes.add(0, recordEntity7);
            case 7:
                scenes.add(0, recordEntity6);
            case 6:
                scenes.add(0, recordEntity5);
            case 5:
                scenes.add(0, recordEntity4);
            case 4:
                scenes.add(0, recordEntity3);
            case 3:
                scenes.add(0, recordEntity2);
            case 2:
                scenes.add(0, recordEntity1);
            case 1:
                scenes.add(0, recordEntity0);
        }
        // Replaces all rows, so a row's position always equals its button index.
        sceneAdapter.setNewData(scenes);
        RxUtils.runDbWithLifecycle(this, new Action() {
            @Override
            public void run() {
                // The cached state JSON is read, all eight binding keys and the electricity are
                // overwritten, even for buttons beyond switchCount, and the result is written back
                // under the same device id.
                String data = AppDatabase.getDatabase().getDeviceDao().getState(deviceId);
                DeviceStateRecv deviceStateRecv = GsonUtil.getGson().fromJson(data, DeviceStateRecv.class);
                deviceStateRecv.setSwitchBind0(key0);
                deviceStateRecv.setSwitchBind1(key1);
                deviceStateRecv.setSwitchBind2(key2);
                deviceStateRecv.setSwitchBind3(key3);
                deviceStateRecv.setSwitchBind4(key4);
                deviceStateRecv.setSwitchBind5(key5);
                deviceStateRecv.setSwitchBind6(key6);
                deviceStateRecv.setSwitchBind7(key7);
                deviceStateRecv.setElectricQuantity(scene.getElectQuantity());
                String newData = GsonUtil.newGson().toJson(deviceStateRecv);
                AppDatabase.getDatabase().getDeviceDao().updateState(deviceId, newData);
            }
        });
    }


    /**
     * port is the row position of the button being bound and key is the chosen scene key or switch
     * device id; on success loadBindScene refreshes the rows and dismisses the wait dialog.
     */
    private void bindScene(int port, String key) {
        showWaitDialog();
        sceneApi.bindScene(port, key, deviceId, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String s, int status, String message) {
                loadBindScene();
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                dismissLoading();
            }
        });
    }
}
