/*
 * Keeps an area screen in step with a home host's areas. A SceneConfig event selects the host, and
 * loadAreasFromDb shows the cached map of primary areas to their secondary areas. It then calls
 * loadPrimaryAreas, which fetches the area list over MQTT through AreaApi. A successful reply goes
 * to saveAreaConfig on a database thread, which replaces primary rows, fills device counts,
 * deletes secondary areas the reply no longer names, copies groups to the home item table, posts
 * HomeImport and redraws the view. Rename, remove and control calls share the same lazily created
 * AreaApi.
 */
package com.alnonix.lmiotappv4.ui.fragment.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.AreaApi;
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaCreatePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaPrimaryList;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.rx_msg.GetDevicesComplete;
import com.alnonix.lmiotappv4.bean.rx_msg.HomeImport;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceState2;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.ui.base.BasePresenter;
import com.alnonix.lmiotappv4.ui.fragment.AreaFragment;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AreaPresenter extends BasePresenter<AreaFragment> {

    /**
     * Current host id, set only by a non-empty SceneConfig; package-private because
     * RenameSecondaryAction reads it.
     */
    String hostId;
    /**
     * True after each host change and cleared by every network load that passes its checks, so the
     * first load for a new host skips the 60-second throttle.
     */
    private boolean hostReady = false;
    /**
     * Time of the last network load attempt in milliseconds; the initial 0 means the first call is
     * never throttled.
     */
    private long lastLoadTime = 0;

    /**
     * Created on first need, pointed at a new host through setHostId, and dropped when the host
     * name becomes empty.
     */
    private AreaApi areaApi;

    /**
     * Secondary areas read in loadAreasFromDb. Each database load clears and refills it.
     * deleteStaleAreas checks it against secondaryAreaIds.
     */
    private List<DeviceState2> areas = Collections.synchronizedList(new ArrayList<DeviceState2>());
    /**
     * Secondary area ids seen in server replies; saveAreaConfig only adds to it, and
     * deleteStaleAreas keeps any cached area whose id is in it.
     */
    private Set<String> secondaryAreaIds = new HashSet<>();
    /**
     * True only after a successful reply; reset at the start of every load and on failure, and
     * stale rows are deleted only while it is true.
     */
    private boolean primaryLoaded = false;

    /**
     * Read once in the constructor: only a HOME_SHOW_STYLE value of 2 selects list style, and the
     * default 1 does not; in list style the cached load skips the device count queries.
     */
    private boolean listStyle;

    public AreaPresenter(Context context, AreaFragment view) {
        super(context, view);
        listStyle = PreferenceUtils.getInt(context, "HOME_SHOW_STYLE", 1) == 2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (areaApi != null) {
            areaApi.removeAllCallbacks();
        }
    }

    /**
     * Subscribes to host and device-sync events and must run before any load, since hostId and
     * hostReady are only set here; the view starts in its no-host state until a SceneConfig
     * arrives.
     */
    public void observeHostChange() {
        if (view != null) {
            view.updateEmptyState(false, false);
        }
        disposables.add(RxBus.getInstance()
            .toObservable(SceneConfig.class)
            .subscribe(new Consumer<SceneConfig>() {
                @Override
                public void accept(SceneConfig config) {
                    // Clears the shown areas first so the previous host's list does not stay on
                    // screen while the new one loads.
                    view.showAreas(null);
                    // An empty name means no host, so the API is released and a later host gets a
                    // fresh AreaApi.
                    if (TextUtils.isEmpty(config.getName())) {
                        view.updateEmptyState(false, false);
                        hostReady = false;
                        if (areaApi != null) {
                            areaApi.removeAllCallbacks();
                        }
                        areaApi = null;
                    } else {
                        view.updateEmptyState(true, false);
                        hostReady = true;
                        hostId = config.getName();
                        // An existing AreaApi is pointed at the new host instead of being
                        // recreated, and hostReady lets the load that follows bypass the throttle.
                        if (areaApi != null) {
                            areaApi.setHostId(hostId);
                        }
                        loadAreasFromDb();
                    }
                }
            })
        );
        // The room counts are read from the device table (not in list style): read them again
        // when the host's device sync has filled it.
        disposables.add(RxBus.getInstance()
            .toObservable(GetDevicesComplete.class)
            .subscribe(new Consumer<GetDevicesComplete>() {
                @Override
                public void accept(GetDevicesComplete complete) {
                    if (!listStyle && TextUtils.equals(complete.hostId, hostId)) {
                        loadAreasFromDb();
                    }
                }
            }));
    }

    /**
     * Shows the cached areas of the current host, then starts a network refresh without waiting
     * for the database read to finish.
     */
    private void loadAreasFromDb() {
        disposables.add(Observable.create(new ObservableOnSubscribe<List<DeviceState2>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DeviceState2>> emitter) {
                // Runs on the scheduler chosen by ioMainTransformer, so these queries and those in
                // the map step stay off the main thread.
                final List<DeviceState2> areasSimple = AppDatabase.getDatabase()
                    .getAreaDao()
                    .getPrimaryAreas(hostId);
                emitter.onNext(areasSimple);
                emitter.onComplete();
            }
        })
            .map(new Function<List<DeviceState2>, HashMap<String, List<DeviceState2>>>() {
                @Override
                public HashMap<String, List<DeviceState2>> apply(List<DeviceState2> list) {
                    HashMap<String, List<DeviceState2>> areaMap = new HashMap<>();
                    // The shared list is cleared and refilled during this load, so afterwards it
                    // holds the secondary areas of this read for deleteStaleAreas.
                    AreaPresenter.this.areas.clear();
                    for (DeviceState2 area : list) {
                        // Primary rows keep the area id in name and the display name in value (see
                        // toPrimaryEntity), so the id selects children and the display name keys
                        // the map.
                        String primaryAreaId = area.getName();
                        // 查询所有的子区域
                        List<DeviceState2> areas = AppDatabase.getDatabase()
                            .getAreaDao()
                            .getSecondaryAreas(hostId, primaryAreaId);
                        // Primaries with no children are left out of the map, so a host whose
                        // primaries are all empty shows the empty state.
                        if (areas != null && !areas.isEmpty()) {
                            if (!listStyle) {
                                // 区域显示样式时，需要填充设备个数信息
                                fillAreaDeviceCounts(areas);
                            }
                            areaMap.put(area.getValue(), areas);
                            AreaPresenter.this.areas.addAll(areas);
                        }
                    }
                    return areaMap;
                }
            }).compose(RxUtils.ioMainTransformer())
            .subscribe(new Consumer<HashMap<String, List<DeviceState2>>>() {
                @Override
                public void accept(HashMap<String, List<DeviceState2>> map) {
                    if (view != null) {
                        // An empty map means a host is present but has nothing to show; otherwise
                        // the filled state is shown.
                        if (map.isEmpty()) {
                            view.updateEmptyState(true, false);
                        } else {
                            view.updateEmptyState(true, true);
                        }
                        view.showAreas(map);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable t) {
                    Logger.e(t, "getAreaDataFromDb");
                }
            }));

        // Called right after subscribing; hostReady is true after a host change, so this fetch is
        // not throttled.
        loadPrimaryAreas(false);
    }

    /**
     * Without force, a call is skipped when no host change happened and the last attempt is under
     * 60 seconds old: after a load at time T, a plain call at T+30 s returns early, while force
     * sets lastLoadTime to 0 so the gap is far over 60000 ms.
     */
    public void loadPrimaryAreas(boolean force) {
        // 重置
        primaryLoaded = false;
        if (force) {
            lastLoadTime = 0;
        }
        if (!hostReady && System.currentTimeMillis() - lastLoadTime < 60 * 1000) {
            return;
        }
        // With no host selected nothing is sent, and primaryLoaded stays false.
        if (TextUtils.isEmpty(hostId)) {
            return;
        }
        if (areaApi == null) {
            areaApi = new AreaApi(mqttServer, userId, hostId);
        }
        areaApi.getPrimaryAreaList(new ErrorToastCallback<AreaPrimaryList.Recv>() {

            @Override
            public void onSuccess(final AreaPrimaryList.Recv recv, int code, String message) {
                // Set before the database work starts, so deleteStaleAreas inside saveAreaConfig
                // may delete.
                primaryLoaded = true;
                if (view != null) {
                    view.stopRefreshing();
                }
                // A null or empty reply only updates the view; no cached row is deleted or
                // replaced.
                if (recv.getConfig() == null || recv.getConfig().isEmpty()) {
                    if (view != null) {
                        view.updateEmptyState(true, false);
                    }
                    return;
                }
                // saveAreaConfig reads and writes the database, so it is handed to runDb rather
                // than run in the MQTT callback.
                disposables.add(RxUtils.runDb(new Action() {
                    @Override
                    public void run() {
                        saveAreaConfig(recv);
                    }
                }));
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                super.onFailure(errorCode, errMsg);
                primaryLoaded = false;
                if (view != null) {
                    view.stopRefreshing();
                }
            }
        });
        // Consumed after the request is sent, so only the first load per host change bypasses the
        // throttle.
        hostReady = false;
        lastLoadTime = System.currentTimeMillis();
    }

    /**
     * Writes one reply into the database, then the view. Each primary area replaces its old rows,
     * and its secondaries are converted, counted against the local device table and grouped by
     * primary display name. Stale areas are then deleted, each group is copied into the home item
     * table, and the grouped map is shown on the main thread.
     */
    @WorkerThread
    private void saveAreaConfig(
        AreaPrimaryList.Recv recv) {
        HashMap<String, List<DeviceState2>> groups = new HashMap<>();
        List<DeviceState2> areas;
        int curr = 0;
        List<DeviceState2> tmp;
        boolean isLast;
        for (AreaPrimaryList.Recv.PrimaryArea primaryArea : recv.getConfig()) {
            // The count and delete of old primary rows use the host id from each reply entry, not
            // the field.
            String hostId = primaryArea.getHostId();
            String primaryAreaId = primaryArea.getName();
            // 如果该区域已经存在，删除已经存在的该区域
            int database = AppDatabase.getDatabase()
                .getAreaDao()
                .countPrimaryAreas(hostId, primaryAreaId);
            if (database > 0) {
                AppDatabase.getDatabase().getAreaDao().deletePrimaryAreas(hostId, primaryAreaId);
            }
            // 添加一级区域
            AppDatabase.getDatabase().getAreaDao().insert(toPrimaryEntity(primaryArea));

            List<AreaPrimaryList.Recv.PrimaryArea.SecondaryArea> secondaryAreaList = primaryArea
                .getSecondaryAreaList();
            // A primary with no secondaries is still saved as a row but gets no group, so it is
            // not shown and adds no home items.
            if (secondaryAreaList == null || secondaryAreaList.isEmpty()) {
                continue;
            }
            areas = new ArrayList<>();
            for (AreaPrimaryList.Recv.PrimaryArea.SecondaryArea secondaryArea : secondaryAreaList) {
                // Ids are recorded before the stale check, so every secondary in this reply
                // survives it.
                secondaryAreaIds.add(secondaryArea.getId());
                areas.add(toSecondaryEntity(secondaryArea));
                // 填充设备数量
                fillAreaDeviceCounts(areas);
            }
            // Groups are keyed by display name; two primaries with the same name share one key,
            // and the later group replaces the earlier one.
            groups.put(primaryArea.getName(), areas);
        }

        // 删除所有可以被删除掉的区域
        deleteStaleAreas();

        // HomeImport is posted once, after the last group is saved, so it follows every home item
        // insert; with no groups it is not posted.
        int size = groups.values().size();
        for (List<DeviceState2> tmpList : groups.values()) {
            curr++;
            tmp = tmpList;
            isLast = curr == size;

            saveAreas(tmp);

            if (isLast) {
                RxBus.getInstance().post(new HomeImport(areaApi.getHostId()));
            }
        }

        // The view update runs on the main thread and reads groups after every write above has
        // finished.
        disposables.add(RxUtils.runUi(new Action() {
            @Override
            public void run() {
                if (view != null) {
                    view.updateEmptyState(true, true);
                    view.showAreas(groups);
                }
            }
        }));
    }

    @WorkerThread
    private static void saveAreas(@NonNull List<DeviceState2> list) {
        for (DeviceState2 tmp : list) {
            AppDatabase.getDatabase().getHomeItemDao()
                .insert(tmp.getName(), tmp.getValue(), tmp.getExtra(), tmp.getType(), "", "");
        }
    }

    /**
     * 删除失效的区域
     */
    @WorkerThread
    private void deleteStaleAreas() {
        // 本地没有区域数据，不需要删除无效的区域数据
        if (areas.isEmpty()) {
            return;
        }

        // 无论什么情况，如果没有获取到数据，都不需要删除区域数据
        if (secondaryAreaIds.isEmpty()) {
            return;
        }

        // 删除失效的区域
        synchronized (areas) {
            // Holds the list's own lock while iterating, as synchronizedList requires for
            // iteration, so loadAreasFromDb's clear and addAll cannot run mid-loop.
            for (DeviceState2 area : areas) {
                String found = area.getName();
                // Example: cached areas a1 and a2 with reply ids {a1} delete a2 for the current
                // hostId, but only if the last network load succeeded.
                if (!secondaryAreaIds.contains(found) && primaryLoaded) {
                    // 删除该区域
                    AppDatabase.getDatabase().getAreaDao().deleteById(hostId, found);
                }
            }
        }
    }

    /**
     * Primary rows get the fixed type "-99", two zero counts and the reply's host id, while
     * secondary rows store their parent id in type.
     */
    private DeviceState2 toPrimaryEntity(AreaPrimaryList.Recv.PrimaryArea area) {
        DeviceState2 state = new DeviceState2();
        state.setName(area.getId());
        state.setCode(area.getHostId());
        state.setType("-99");
        state.setValue(area.getName());
        state.setUnit("");
        state.setStatus(area.getLevel());
        state.setExtra(area.getImg());
        state.setIcon(area.getCreateDate());
        state.setLabel(area.getStatus());
        state.setColor(area.getLockFlag());
        state.setDescription(area.getRemark());
        state.setMinValue(0);
        state.setPriority(0);
        return state;
    }

    /**
     * Both count columns start from the server's online count and are later replaced by
     * fillAreaDeviceCounts; the host comes from the field, not the reply.
     */
    private DeviceState2 toSecondaryEntity(AreaPrimaryList.Recv.PrimaryArea.SecondaryArea area) {
        DeviceState2 state = new DeviceState2();
        state.setName(area.getId());
        state.setType(area.getParentId());
        state.setValue(area.getName());
        state.setUnit(area.getTypeCode());
        state.setStatus(area.getLevel());
        state.setExtra(area.getImg());
        state.setIcon(area.getCreateDate());
        state.setLabel(area.getStatus());
        state.setColor(area.getLockFlag());
        state.setDescription(area.getRemark());
        state.setMinValue(area.getOnlineDeviceCount());
        state.setPriority(area.getOnlineDeviceCount());
        state.setCode(hostId);
        return state;
    }

    /**
     * Sets minValue to the area's device total and priority to its online device count from the
     * local device table, then writes each row back, so cached counts follow the last device sync;
     * the passed objects change in place.
     */
    @WorkerThread
    private void fillAreaDeviceCounts(List<DeviceState2> areas) {
        if (areas == null || areas.isEmpty()) {
            return;
        }
        for (DeviceState2 area : areas) {
            String name = area.getName();
            // 填充设备数量信息
            area.setMinValue(AppDatabase.getDatabase().getDeviceDao().getDeviceCount(hostId, name));
            area.setPriority(AppDatabase.getDatabase().getDeviceDao().getOnlineDeviceCount(hostId, name));
            // 填充完成后，再重新插入数据
            AppDatabase.getDatabase().getAreaDao().insert(area);
        }
    }

    /**
     * Creates AreaApi on demand for callers that arrive before any load; success only shows a
     * toast.
     */
    public void controlAllDevices(String secondaryAreaId, String type, String action) {
        if (areaApi == null) {
            areaApi = new AreaApi(mqttServer, userId, hostId);
        }
        areaApi.controlAllDevicesInArea(secondaryAreaId, type, action,
            new ErrorToastCallback<String>() {
                @Override
                public void onSuccess(String s, int code, String message) {
                    if (view != null) {
                        view.showToast(R.string.control_success);
                    }
                }
            });
    }

    /**
     * The local name update and the forced reload happen in RenameSecondaryCallback once the host
     * confirms.
     */
    public void renameSecondaryArea(AreaCreatePublish.AreaSecondary area) {
        if (areaApi == null) {
            areaApi = new AreaApi(mqttServer, userId, hostId);
        }
        String areaId = area.getId();
        String areaName = area.getName();
        areaApi.settingSecondaryAreaName(area, new RenameSecondaryCallback(this, areaId, areaName));
    }

    public void removeSecondaryArea(final String areaId) {
        if (areaApi == null) {
            areaApi = new AreaApi(mqttServer, userId, hostId);
        }
        // On success the local row is deleted on a database thread, and a forced reload skips the
        // 60-second throttle.
        areaApi.removeSecondaryArea(areaId, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String s, int code, String message) {
                if (view != null) {
                    view.showToast(R.string.delete_success);
                }
                // 删除区域
                disposables.add(RxUtils.runDb(new Action() {
                    @Override
                    public void run() {
                        AppDatabase.getDatabase().getAreaDao().deleteById(hostId, areaId);
                    }
                }));
                loadPrimaryAreas(true);
            }
        });
    }
}
