/*
 * Shows the contents of one secondary area. The id, parent id, name and icon code come from the
 * launch intent. A background image is loaded: a custom file path saved in preferences for this
 * area if there is one, otherwise the default picture for the icon code. The area API is then
 * asked for every object in the area, and the devices and scenes that have local database records
 * are sorted into four pager tabs. Objects are added through an import picker and sent to the API,
 * devices first and then scenes. Objects are removed after a confirm dialog. Each time the device
 * loader reports that its fetch is complete, the area query runs again and the tabs are rebuilt.
 * onDestroy drops the API callbacks, releases the loader and disposes that subscription.
 */
package com.alnonix.lmiotappv4.ui.activity.area;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.AreaApi;
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaAllObject;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.rx_msg.GetDevicesComplete;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.db.entity.HomeItem;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;
import com.alnonix.lmiotappv4.ui.activity.home.HomeImportActivity;
import com.alnonix.lmiotappv4.ui.adapter.SecondaryAreaDetailPagerAdapter;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.DateUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class SecondaryAreaDetailActivity extends BaseActivity {

    /**
     * Supplies the devices-complete stream that triggers a fresh area query, and is asked to fetch
     * devices again after every successful import or removal.
     */
    private DeviceSyncManager itemLoader;
    private AreaApi areaApi;
    private String areaId;
    private String parentId;
    private String areaName;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The subscription to the loader's devices-complete events; it is disposed in onDestroy.
     */
    private Disposable subscription;

    /**
     * Holds the ids from the latest area query. The picker receives them so it can tell which
     * objects are already in this area. Both lists are cleared when each query starts, so until
     * the response arrives the picker sees no existing ids.
     */
    private List<AreaAllObject.Recv.Objects.Object> devices = new ArrayList<>();
    private List<AreaAllObject.Recv.Objects.Object> scenes = new ArrayList<>();

    /**
     * Writes the extras under the keys that initData reads back; the icon code is stored under
     * "iconCode".
     */
    public static void start(@NonNull Context context,
                             @NonNull String areaId,
                             @NonNull String parentId,
                             @NonNull String areaName,
                             @NonNull String areaConfigIcon) {
        Intent intent = new Intent(context, SecondaryAreaDetailActivity.class);
        intent.putExtra("areaId", areaId);
        intent.putExtra("parentId", parentId);
        intent.putExtra("areaName", areaName);
        intent.putExtra("iconCode", areaConfigIcon);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // One AreaApi serves the whole activity; every query, import and removal goes through it,
        // and onDestroy removes its callbacks.
        areaApi = new AreaApi(getMqttServer(), getUserIdHash(), getHostId());

        Intent intent = getIntent();
        areaId = intent.getStringExtra("areaId");
        parentId = intent.getStringExtra("parentId");
        areaName = intent.getStringExtra("areaName");
        String areaConfigIcon = intent.getStringExtra("iconCode");

        CollapsingToolbarLayout barLayout = findView(R.id.area_detail_bar_layout);
        Toolbar toolbar = findView(R.id.area_detail_toolbar);

        setSupportActionBar(toolbar);
        enableHomeAsUp();
        setTitle(areaName);
        barLayout.setTitle(areaName);

        ImageView bgIv = findView(R.id.area_detail_bar_bg_iv);
        // The preference key ends with the area id, so each area keeps its own custom background;
        // an empty result means no custom image has been set.
        String path = PreferenceUtils.getString("SECONDARY_AREA_BG_FILE_PATH_PREFIX_" + areaId, "");

        // either the default area background or a custom image file path
        Object model;
        if (TextUtils.isEmpty(path)) {
            model = getResources().getDrawable(ResourceIconUtils.getAreaBackground(this, areaConfigIcon));
        } else {
            model = path;
        }
        // The placeholder is whatever the view already shows. If a custom path fails to load, the
        // error drawable falls back to the default area background.
        Glide.with(this)
                .load(model)
                .apply(new RequestOptions().placeholder(bgIv.getDrawable()).centerCrop().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).error(ResourceIconUtils.getAreaBackground(this, areaConfigIcon)))
                .into(bgIv);

        tabLayout = findView(R.id.area_detail_tab);
        viewPager = findView(R.id.area_detail_vp);

        itemLoader = new DeviceSyncManager();
        // The subscription is made before the first query, so a devices-complete event that
        // arrives later still rebuilds the tabs with fresh data.
        subscription = itemLoader.observeDevicesComplete().subscribe((GetDevicesComplete complete) -> subscribeDeviceStates());
        subscribeDeviceStates();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_common_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.main_common_add_action_add) {
            pickObjectsToAdd();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Queries every object type with "all" and uses only the first config entry. If config is null
     * or empty, the lists stay empty and the tabs are left as they were. Both outcomes close the
     * loading dialog.
     */
    private void subscribeDeviceStates() {
        devices = new ArrayList<>();
        scenes = new ArrayList<>();
        areaApi.getAllObjectsFromArea(areaId, "all", new ErrorToastCallback<AreaAllObject.Recv>() {
            @Override
            public void onSuccess(AreaAllObject.Recv object, int code, String msg) {
                dismissLoading();
                if (object.getConfig() != null && !object.getConfig().isEmpty()) {
                    devices = object.getConfig().get(0).getDevice();
                    scenes = object.getConfig().get(0).getScene();
                    setupTabs(devices, scenes);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissLoading();
                super.onFailure(code, msg);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_area_detail;
    }

    @Override
    protected void onDestroy() {
        if (areaApi != null) {
            areaApi.removeAllCallbacks();
        }
        if (itemLoader != null) {
            itemLoader.release();
        }
        if (subscription != null) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    /**
     * Launches the import picker with the ids already in this area and mode 2, and turns its
     * "objects" result into area objects. Each HomeItem's description becomes the object id and
     * its extra becomes the object name.
     */
    private void pickObjectsToAdd() {
        ArrayList<String> list = new ArrayList<>();
        for (AreaAllObject.Recv.Objects.Object object : devices) {
            list.add(object.getId());
        }
        for (AreaAllObject.Recv.Objects.Object object : scenes) {
            list.add(object.getId());
        }
        com.github.florent37.inlineactivityresult.InlineActivityResult.startForResult(
                this,
                HomeImportActivity.createIntent(SecondaryAreaDetailActivity.this, 2, list),
                new com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener() {
                    @Override
                    public void onFailed(com.github.florent37.inlineactivityresult.Result result) {

                    }

                    @Override
                    public void onSuccess(com.github.florent37.inlineactivityresult.Result result) {
                        Intent intent = result.getData();
                        // A cancelled or empty pick ends here without sending anything to the API.
                        if (intent == null) {
                            return;
                        }
                        ArrayList<HomeItem> list = intent.getParcelableArrayListExtra("objects");
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        // These locals shadow the fields, so the fields keep the old query result
                        // until the area query runs again.
                        ArrayList<AreaAllObject.Recv.Objects.Object> devices = new ArrayList<>();
                        ArrayList<AreaAllObject.Recv.Objects.Object> scenes = new ArrayList<>();
                        for (HomeItem item : list) {
                            int itemType = item.getItemType();
                            AreaAllObject.Recv.Objects.Object object = new AreaAllObject.Recv.Objects.Object();
                            object.setAreaId(areaId);
                            object.setId(item.getDescription());
                            object.setName(item.getExtra());
                            object.setCreateDate(DateUtils.getDateTime());
                            object.setStatus("0");
                            object.setRemark("");
                            // Type 0x01 is a device, which also gets its local area fields
                            // updated; type 0x02 is a scene. Any other type is skipped.
                            if (itemType == 0x01) {
                                devices.add(object);
                                setWifiDeviceArea(item);
                            }
                            if (itemType == 0x02) {
                                scenes.add(object);
                            }
                        }
                        importObjects(devices, scenes);
                    }
                });
    }

    /**
     * Turns the ids from the query into HomeItems by looking each one up in the local database;
     * ids with no local record are dropped. The lookups run inside runDbWithLifecycle, and the
     * pager is built inside runUiWithLifecycle.
     */
    private void setupTabs(List<AreaAllObject.Recv.Objects.Object> deviceInfos, List<AreaAllObject.Recv.Objects.Object> sceneInfos) {
        RxUtils.runDbWithLifecycle(this, () -> {
            List<HomeItem> devices = new ArrayList<>();
            for (AreaAllObject.Recv.Objects.Object info : deviceInfos) {
                String infoId = info.getId();
                DeviceDetail detail = AppDatabase.getDatabase().getDeviceDao().findDevice(getHostId(), infoId);
                if (detail != null) {
                    HomeItem item = new HomeItem(0x01, getHostId());
                    item.setDescription(detail.getDeviceId());
                    // The title is the device type with the zone id appended, and this
                    // concatenated string is what DeviceTypeUtils classifies below.
                    item.setTitle(detail.getDeviceType() + detail.getZoneId());
                    item.setExtra(detail.getDeviceName());
                    item.setLabel(detail.getSecondaryAreaName());
                    item.setIcon(detail.getStatus());
                    item.setImage(detail.getOnline());
                    item.setBackground(detail.getOnNet());
                    item.setHint(detail.getDeviceImg());
                    item.setDevice(detail);
                    devices.add(item);
                }
            }

            List<HomeItem> scenes = new ArrayList<>();
            for (AreaAllObject.Recv.Objects.Object info : sceneInfos) {
                String infoId = info.getId();
                RecordEntity entity = AppDatabase.getDatabase().getSceneDao().findRecord(getHostId(), infoId);
                if (entity != null) {
                    HomeItem item = new HomeItem(0x02, getHostId());
                    item.setDescription(entity.getKey());
                    item.setTitle(entity.getOnline());
                    item.setExtra(entity.getType());
                    item.setLabel(entity.getDateCode());
                    item.setData(entity);
                    scenes.add(item);
                }
            }

            RxUtils.runUiWithLifecycle(this, () -> {
                String[] titles = {getString(R.string.area_create_detail_tab_title_device), getString(R.string.area_create_detail_tab_title_scene), getString(R.string.area_create_detail_tab_title_device_sensor), getString(R.string.area_create_detail_tab_title_device_other)};
                final SecondaryAreaDetailPagerAdapter adapter = new SecondaryAreaDetailPagerAdapter(titles, getMqttServer(), getUserIdHash(), getHostId());
                // A long press asks to delete the item. The extra is shown in the dialog, the
                // description is the key sent for removal, and the item type chooses "device" or
                // "scene". Returning true consumes the press.
                adapter.setOnItemLongClickListener((view, item, position) -> {
                    if (item.getItemType() == 0x01) {
                        confirmDelete(item.getExtra(), item.getDescription(), "device");
                    } else if (item.getItemType() == 0x02) {
                        confirmDelete(item.getExtra(), item.getDescription(), "scene");
                    }
                    return true;
                });

                List<HomeItem> firstPageItems = new ArrayList<>();
                List<HomeItem> thirdPageItems = new ArrayList<>();
                List<HomeItem> fourthPageItems = new ArrayList<>();
                for (HomeItem device : devices) {
                    // The sensor check comes first, so a title that also counts as a scene switch
                    // or a meter still lands on the third tab. Scene switches and meters go to the
                    // fourth tab, all other devices to the first, and scenes to the second.
                    if (DeviceTypeUtils.getInstant().isSensor(device.getTitle())) {
                        thirdPageItems.add(device);
                    } else if (DeviceTypeUtils.getInstant().isSceneSwitch(device.getTitle()) || DeviceTypeUtils.getInstant().isMeter(device.getTitle())) {
                        fourthPageItems.add(device);
                    } else {
                        firstPageItems.add(device);
                    }
                }
                adapter.setFirstPageItems(firstPageItems);
                adapter.setThirdPageItems(thirdPageItems);
                adapter.setFourthPageItems(fourthPageItems);
                adapter.setSecondPageItems(scenes);

                // The offscreen limit equals the four titles, so no tab page is destroyed while
                // the user swipes between them.
                viewPager.setOffscreenPageLimit(titles.length);
                viewPager.setAdapter(adapter);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setupWithViewPager(viewPager);
            });
        });
    }

    /**
     * Called when the device import finishes and carries the scenes still waiting to be imported.
     * If that list is empty, success closes the dialog and refetches, and failure shows the error.
     * If scenes remain, the scene import runs 500 ms later on either outcome. In that case the
     * device failure skips the error toast.
     */
    private static class ImportCallback extends ErrorToastCallback<String> {

        private final SecondaryAreaDetailActivity activity;
        private final ArrayList list;

        ImportCallback(SecondaryAreaDetailActivity activity, ArrayList list) {
            this.activity = activity;
            this.list = list;
        }

        @Override
        public void onSuccess(String object, int code, String msg) {
            if (list.isEmpty()) {
                activity.dismissLoading();
                activity.itemLoader.fetchDevices(activity.getMqttServer(), activity.getUserIdHash(), activity.getHostId());
            } else {
                // the scenes are imported shortly after the devices
                activity.getWindow().getDecorView().postDelayed(new SuccessRefreshTask(this), 500);
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            if (list.isEmpty()) {
                activity.dismissLoading();
                super.onFailure(code, msg);
            } else {
                activity.getWindow().getDecorView().postDelayed(new FailureRefreshTask(this), 500);
            }
        }

        /**
         * Both runnables call importScenes with the pending list, so success and failure continue
         * the same way.
         */
        private static class SuccessRefreshTask implements Runnable {

            private final ImportCallback importCallback;

            SuccessRefreshTask(ImportCallback importCallback) {
                this.importCallback = importCallback;
            }

            @Override
            public void run() {
                importCallback.activity.importScenes(importCallback.list);
            }
        }

        private static class FailureRefreshTask implements Runnable {

            private final ImportCallback importCallback;

            FailureRefreshTask(ImportCallback importCallback) {
                this.importCallback = importCallback;
            }

            @Override
            public void run() {
                importCallback.activity.importScenes(importCallback.list);
            }
        }
    }

    /**
     * Only an empty device list with at least one scene skips the device call. Example: 2 devices
     * and 1 scene send a device import, then a scene import 500 ms later. With both lists empty,
     * an empty device import is still sent, and its callback refetches on success.
     */
    private void importObjects(ArrayList<AreaAllObject.Recv.Objects.Object> devices, ArrayList<AreaAllObject.Recv.Objects.Object> scenes) {
        showWaitDialog();
        if (devices.isEmpty() && !scenes.isEmpty()) {
            importScenes(scenes);
        } else {
            areaApi.importObjectsToArea(areaId, parentId, "device", devices, new ImportCallback(this, scenes));
        }
    }

    @SuppressLint("CheckResult")
    private void setWifiDeviceArea(HomeItem item) {
        // The lookup runs through executorTransformer and is bound to the lifecycle. If no device
        // record exists, the mapper returns null, RxJava 2 signals an error, and that error is
        // only logged.
        Observable.just(item.getDescription())
                .map(deviceId -> AppDatabase.getDatabase().getDeviceDao().findDevice(getHostId(), deviceId))
                .compose(RxUtils.executorTransformer())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<DeviceDetail>() {
                               @Override
                               public void accept(DeviceDetail detail) throws Exception {
                                   // Only wifi_cloud devices carry their area locally. The parent
                                   // id goes in primaryAreaId, the area id in secondaryAreaId and
                                   // the area name in secondaryAreaName.
                                   if (!TextUtils.equals(detail.getCommunicationMode(), "wifi_cloud")) {
                                       return;
                                   }
                                   detail.setPrimaryAreaId(parentId);
                                   detail.setSecondaryAreaId(areaId);
                                   detail.setSecondaryAreaName(areaName);
                                   AppDatabase.getDatabase().getDeviceDao().update(detail);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                Logger.e(e, "setWifiDeviceArea");
                            }
                        });
    }

    /**
     * Both outcomes close the wait dialog that importObjects opened; success also refetches
     * devices so the tabs can refresh.
     */
    private void importScenes(ArrayList<AreaAllObject.Recv.Objects.Object> scenes) {
        areaApi.importObjectsToArea(areaId, parentId, "scene", scenes, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String object, int code, String msg) {
                dismissLoading();
                itemLoader.fetchDevices(getMqttServer(), getUserIdHash(), getHostId());
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissLoading();
                super.onFailure(code, msg);
            }
        });
    }

    /**
     * The item is used only in the dialog text; the key and the prefix ("device" or "scene") go to
     * removeObject. Cancel just dismisses the dialog.
     */
    private void confirmDelete(String item, String key, String prefix) {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(SecondaryAreaDetailActivity.this);
        dialog.title(R.string.notice);
        dialog.content(getString(R.string.delete_content, item));
        dialog.positiveText(R.string.delete);
        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@android.support.annotation.NonNull MaterialDialog dialog, @android.support.annotation.NonNull DialogAction which) {
                showWaitDialog();
                removeObject(prefix, key);
            }
        });
        dialog.negativeText(R.string.cancel);
        dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@android.support.annotation.NonNull MaterialDialog dialog, @android.support.annotation.NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * An empty key closes the wait dialog without sending a request. On success the dialog is not
     * closed here; subscribeDeviceStates closes it when a later area query answers.
     */
    private void removeObject(String prefix, String key) {
        if (TextUtils.isEmpty(key)) {
            dismissLoading();
            return;
        }
        areaApi.removeObjectFromArea(areaId, parentId, key, prefix, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String object, int code, String msg) {
                itemLoader.fetchDevices(getMqttServer(), getUserIdHash(), getHostId());
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissLoading();
                super.onFailure(code, msg);
            }
        });
    }
}
