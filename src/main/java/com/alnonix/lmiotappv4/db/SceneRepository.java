/*
 * Pulls a host's scene list over MQTT through one reused SceneApi and mirrors it into the local
 * database. syncScenes sends the request, and its callback hands a list of RecordEntity rows to
 * saveScenes. saveScenes inserts the rows, lets applyScenes delete stale local rows, then
 * refreshes home items through insertScenes. The synced field carries the request outcome from the
 * callback to applyScenes, which deletes rows only after a successful reply. Completion is posted
 * on RxBus as GetScenesComplete, read through observeScenesComplete, and home item changes are
 * posted as HomeImport.
 */
package com.alnonix.lmiotappv4.db;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.SceneApi;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneList;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.rx_msg.GetScenesComplete;
import com.alnonix.lmiotappv4.bean.rx_msg.HomeImport;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SceneRepository {

    /**
     * Created on the first syncScenes call and reused afterwards, so cancelRequests before any
     * sync does nothing.
     */
    private SceneApi sceneApi;

    /**
     * Set false at the start of each sync and true only in the success callback. applyScenes reads
     * this field at the moment it runs, not a copy taken in the callback.
     */
    private boolean synced = false;

    public void cancelRequests() {
        if (sceneApi != null) {
            sceneApi.removeAllCallbacks();
        }
    }

    /**
     * insertFromFields is an UPDATE on home_item keyed by id, so only home items whose id equals a
     * scene key change, and no row is added. Traced through toEntity, a scene named "Night" with
     * img "n.png" and primary area name "Hall" gives its home item the name "Night", icon "n.png"
     * and area name "Hall", and sets online and onNet to empty strings. HomeImport is posted once
     * after the loop, even for an empty list.
     */
    @WorkerThread
    private void insertScenes(@NonNull String hostId, @NonNull List<RecordEntity> entities) {
        for (RecordEntity entity : entities) {
            AppDatabase.getDatabase().getHomeItemDao().insertFromFields(
                    entity.getKey(),
                    entity.getType(),
                    entity.getOnline(),
                    entity.getDeviceId(),
                    "",
                    ""
            );
        }
        RxBus.getInstance().post(new HomeImport(hostId));
    }

    /**
     * Emits each GetScenesComplete posted by applyScenes, which happens after every save that
     * reaches it, whether the reply was full, empty or a failure.
     */
    public Observable<GetScenesComplete> observeScenesComplete() {
        return RxBus.getInstance().toObservable(GetScenesComplete.class);
    }

    public void syncScenes(@NonNull String mqttServerIp,
                           @NonNull String userId,
                           @NonNull String hostId) {
        synced = false;
        if (sceneApi == null) {
            sceneApi = new SceneApi(mqttServerIp, userId, hostId);
        } else {
            sceneApi.setMqttServerIp(mqttServerIp);
            sceneApi.setUserId(userId);
            sceneApi.setHostId(hostId);
        }
        sceneApi.getSceneList(new ErrorToastCallback<SceneList.Recv>() {
            @Override
            public void onSuccess(SceneList.Recv result, int msgId, String type) {
                synced = true;
                // A null config and an empty one both save an empty list. Because synced is now
                // true, applyScenes then deletes every local scene of the host.
                if (result.getConfig() == null || result.getConfig().isEmpty()) {
                    saveScenes(hostId, new ArrayList<>());
                } else {
                    saveScenes(hostId, toEntities(result.getConfig(), hostId));
                }
            }

            @Override
            public void onFailure(int errorCode, String what) {
                super.onFailure(errorCode, what);
                synced = false;
                // A failed request also saves an empty list. This takes the same path as an empty
                // reply, but with synced false the host's local scenes are kept.
                saveScenes(hostId, new ArrayList<>());
            }
        });
    }

    /**
     * Keeps the reply order, and toEntity turns each scene into one entity tagged with the host
     * id.
     */
    private static List<RecordEntity> toEntities(List<SceneList.Recv.Scene> scenes, String hostId) {
        List<RecordEntity> entities = new ArrayList<>();
        for (SceneList.Recv.Scene scene : scenes) {
            entities.add(toEntity(scene, hostId));
        }
        return entities;
    }

    /**
     * Reverses the field pairing used by toEntity, field for field: for example, the entity's key
     * becomes the scene id and its type becomes the scene name. The room field that toEntity sets
     * is not read back.
     */
    @NonNull
    public static SceneList.Recv.Scene toScene(RecordEntity entity) {
        SceneList.Recv.Scene existScene = new SceneList.Recv.Scene();
        existScene.setPrimaryAreaId(entity.getHostId());
        existScene.setPrimaryAreaName(entity.getDeviceId());
        existScene.setSecondaryAreaId(entity.getZoneCode());
        existScene.setSecondaryAreaName(entity.getDateCode());
        existScene.setId(entity.getKey());
        existScene.setName(entity.getType());
        existScene.setTypeId(entity.getMac());
        existScene.setImg(entity.getOnline());
        existScene.setUserId(entity.getStatus());
        existScene.setType(entity.getName());
        existScene.setStatus(entity.getIp());
        existScene.setExecType(entity.getSceneId());
        existScene.setCreateDate(entity.getOnNet());
        existScene.setUpdateDate(entity.getAddress());
        existScene.setRemark(entity.getPort());
        return existScene;
    }

    /**
     * Stores scene fields in entity fields of other names: primaryAreaId goes to hostId, name to
     * type, img to online, and so on, and the host id argument goes to room. insertScenes and
     * toScene read this exact pairing, so changing one side means changing all three.
     */
    @NonNull
    private static RecordEntity toEntity(SceneList.Recv.Scene scene, String hostId) {
        RecordEntity entity = new RecordEntity(scene.getId());

        entity.setHostId(scene.getPrimaryAreaId());
        entity.setDeviceId(scene.getPrimaryAreaName());
        entity.setZoneCode(scene.getSecondaryAreaId());
        entity.setDateCode(scene.getSecondaryAreaName());
        entity.setKey(scene.getId());
        entity.setType(scene.getName());
        entity.setMac(scene.getTypeId());
        entity.setOnline(scene.getImg());
        entity.setStatus(scene.getUserId());
        entity.setName(scene.getType());
        entity.setIp(scene.getStatus());
        entity.setSceneId(scene.getExecType());
        entity.setOnNet(scene.getCreateDate());
        entity.setAddress(scene.getUpdateDate());
        entity.setPort(scene.getRemark());
        entity.setRoom(hostId);

        return entity;
    }

    /**
     * Runs the database steps inside the subscriber, after RxUtils.executorTransformer, in a fixed
     * order: read the host's current rows, insert the new ones, prune through applyScenes, then
     * update home items. If a step throws, the error consumer only logs it, and the later steps,
     * including the GetScenesComplete and HomeImport posts, are skipped.
     */
    private Disposable saveScenes(String hostId, List<RecordEntity> entities) {
        return Observable.just(entities)
                .compose(RxUtils.<List<RecordEntity>>executorTransformer())
                .subscribe(new Consumer<List<RecordEntity>>() {
                    @Override
                    public void accept(List<RecordEntity> entities) {
                        // Read before the inserts below, so this snapshot holds only rows that
                        // existed before, never the rows this save adds.
                        List<RecordEntity> existEntities = AppDatabase.getDatabase().getSceneDao().findByHost(hostId);

                        // 新插入
                        Set<String> freshKeys = new HashSet<>();
                        for (RecordEntity entity : entities) {
                            AppDatabase.getDatabase().getSceneDao().insert(new RecordEntity[]{entity});
                            // Only the keys are kept for the stale check, and duplicate keys in
                            // the reply collapse to one entry.
                            freshKeys.add(entity.getKey());
                        }

                        applyScenes(hostId, existEntities, freshKeys);

                        insertScenes(hostId, entities);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "insertScene");
                    }
                });
    }

    /**
     * 返回的场景列表为空时，删除本地的全部场景；
     * 否则在同步成功时，删除本地有而返回列表中没有的场景。
     * 最后发送 GetScenesComplete 消息
     */
    @WorkerThread
    private void applyScenes(String hostId, List<RecordEntity> entities, Set<String> freshKeys) {
        // No fresh keys means an empty reply or a failure: every existing row is removed only
        // while synced holds.
        if (freshKeys.isEmpty()) {
            if (entities != null && synced) {
                for (RecordEntity entity : entities) {
                    AppDatabase.getDatabase().getSceneDao().delete(entity);
                }
            }
            RxBus.getInstance().post(new GetScenesComplete(hostId));
            return;
        }
        // New scenes arrived but the host had no rows before, so there is nothing to prune.
        if (entities == null || entities.isEmpty()) {
            RxBus.getInstance().post(new GetScenesComplete(hostId));
            return;
        }
        // Example: with existing keys a, b and c and fresh keys b and d, a and c are deleted when
        // synced is true. b stays, and d was already inserted by saveScenes.
        for (RecordEntity entity : entities) {
            if (freshKeys.contains(entity.getKey())) {
                continue;
            }
            // When synced is false, this check lets the loop delete nothing.
            if (!synced) {
                continue;
            }
            AppDatabase.getDatabase().getSceneDao().delete(entity);
        }
        RxBus.getInstance().post(new GetScenesComplete(hostId));
    }

    @WorkerThread
    public void deleteScene(@NonNull String hostId, @NonNull String sceneId) {
        // A null or empty id returns before any delete, and no HomeImport is posted.
        if (TextUtils.isEmpty(sceneId)) {
            return;
        }
        AppDatabase.getDatabase().getSceneDao().deleteById(sceneId);
        // hostId is used only to tag this message.
        RxBus.getInstance().post(new HomeImport(hostId));
    }
}
