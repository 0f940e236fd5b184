/*
 * Hosts a WebView page for building a new scene or editing an existing one. The page drives the
 * flow by calling JsBridge methods, and native code replies by evaluating named JavaScript
 * response functions. initData starts a background load of the host's scene-capable devices into
 * deviceList, then configures the WebView and picks a local, bundled or test URL. In edit mode,
 * loadUrl first fetches the scene detail over MQTT and only loads the page once sceneInfo is
 * built. On save, postCreateScene syncs the home-page table, publishes the scene, and then
 * importSceneToArea links or unlinks its area before the activity finishes.
 */
package com.alnonix.lmiotappv4.ui.activity.scene;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.reflect.TypeToken;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.AreaApi;
import com.alnonix.alnonix_mqtt_sdk.api.SceneApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.BackgroundMusicApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.InfraredForwarderApi;
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaAllObject;
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.BackgroundMusicWiseSongList;
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.SBKSong;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderCode;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderDeviceList;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearnedKeys;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneCreatePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneDetail;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneList;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.h5.H5InfraredForwarder;
import com.alnonix.lmiotappv4.bean.h5.H5InfraredForwarderCode;
import com.alnonix.lmiotappv4.bean.h5.H5InfraredForwarderDevices;
import com.alnonix.lmiotappv4.bean.h5.H5InfraredForwarderStudy;
import com.alnonix.lmiotappv4.bean.h5.H5InfraredForwarderStudyCode;
import com.alnonix.lmiotappv4.bean.h5.H5MusicList;
import com.alnonix.lmiotappv4.bean.h5.H5SceneAreas;
import com.alnonix.lmiotappv4.bean.h5.H5SceneDetail;
import com.alnonix.lmiotappv4.bean.h5.H5SendData;
import com.alnonix.lmiotappv4.bean.h5.H5Type;
import com.alnonix.lmiotappv4.bean.rx_msg.HomeImport;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.SceneRepository;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.db.entity.DeviceState2;
import com.alnonix.lmiotappv4.db.entity.HomeItem;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.ui.base.BaseHtmlActivity;
import com.alnonix.lmiotappv4.util.DateUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.StorageUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneAddActivity extends BaseHtmlActivity {
    /**
     * Filled only in edit mode, after getSceneDetail succeeds. While null, jsGetEditSceneInfo
     * answers errorCode "-1" and importSceneToArea never removes an old area link.
     */
    private H5SceneDetail.SceneInfo sceneInfo;
    /**
     * Copied from the "flag" extra, defaulting to 1. The value 1 loads AddScene.html and any other
     * value loads EditScene.html; 2 also fetches the scene detail before loading.
     */
    private int mode;
    /**
     * Created on the first area import and released in onDestroy.
     */
    private AreaApi areaApi;
    /**
     * Replaced by a whole new list when the device query completes, and read by bridge methods,
     * which WebView calls off the UI thread; volatile makes the new reference visible there. Until
     * the query finishes, the page receives an empty list.
     */
    private volatile List<H5SendData.H5Device> deviceList = new ArrayList<>();

    /**
     * Reads every device of the current host from the local database. It keeps those that pass the
     * curtain-switch and supportCreateScene checks and converts them to the page's device shape.
     */
    @SuppressLint("CheckResult")
    private void waitForUnzip() {
        deviceList.clear();
        // The host id is taken when this runs. The DAO query runs inside map on the scheduler
        // chosen by executorTransformer, and bindToLifecycle drops the result once the activity's
        // lifecycle ends.
        Observable.just(getHostId()).map(new Function<String, List<DeviceDetail>>() {
            @Override
            public List<DeviceDetail> apply(String s) throws Exception {
                return AppDatabase.getInstance().getDeviceDao().getAllByHostId(s);
            }
        })
                .compose(bindToLifecycle())
                .compose(RxUtils.executorTransformer())
                .subscribe(new Consumer<List<DeviceDetail>>() {
                    @Override
                    public void accept(List<DeviceDetail> deviceDetails) throws Exception {
                        List<H5SendData.H5Device> list = new ArrayList<>();
                        DeviceDetail deviceDetail;
                        for (int i = 0; i < deviceDetails.size(); i++) {
                            deviceDetail = deviceDetails.get(i);
                            // Devices for which isCurtainSwitchBound returns true are dropped
                            // before the type check.
                            if (isCurtainSwitchBound(deviceDetail)) {
                                continue;
                            }

                            // The lookup key is the device type with the zone id appended as text,
                            // so type "12" and zone "3" give "123".
                            String type = deviceDetail.getDeviceType() + deviceDetail.getZoneId();
                            if (DeviceTypeUtils.getInstant().supportCreateScene(type)) {
                                H5SendData.H5Device device = H5SendData.H5Device.device2H5Device(deviceDetail);
                                list.add(device);
                            }
                        }
                        // The filtered list is published in one assignment, so readers see either
                        // the old list or the complete new one.
                        deviceList = list;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed query is only logged, and deviceList stays empty.
                        Logger.e(throwable, "getSupportCreateSceneDevices");
                    }
                });
    }

    /**
     * Package-private and created lazily, both here and by JsBridge, so one instance is reused and
     * its callbacks are removed in onDestroy.
     */
    SceneApi sceneApi;
    SceneRepository localDb;

    /**
     * Each API may still be null if its feature was never used. Removing callbacks keeps late MQTT
     * replies from reaching a finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sceneApi != null) sceneApi.removeAllCallbacks();
        if (localDb != null) localDb.cancelRequests();
        if (areaApi != null) areaApi.removeAllCallbacks();

    }

    /**
     * Runs after createScene succeeds and always ends by finishing the activity with RESULT_OK. It
     * links the scene to its new area, unlinks it from a previous area, or does neither, depending
     * on which area ids are present.
     */
    private void importSceneToArea(SceneCreatePublish publish) {
        if (areaApi == null) {
            areaApi = new AreaApi(getMqttServer(), getUserIdHash(), getHostId());
        }

        final String primaryId = publish.getPrimaryAreaId();
        final String secondaryId = publish.getSecondaryAreaId();
        // Success and failure both show create_success and return RESULT_OK, so the area step
        // never changes the result the caller sees.
        ErrorToastCallback<String> callback = new ErrorToastCallback<String>() {

            @Override
            public void onSuccess(String s, int requestId, String code) {
                showToast(R.string.create_success);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int requestId, String code) {
                showToast(R.string.create_success);
                setResult(RESULT_OK);
                finish();
            }
        };

        // Without both new area ids, an edit (mode not 1) with loaded sceneInfo unlinks the old
        // area if both old ids were set. For example, old primary "A" and secondary "B" lead to
        // removeObjectFromArea("B", "A", sceneId, "scene", callback). Every other case finishes at
        // once.
        if (TextUtils.isEmpty(primaryId) || TextUtils.isEmpty(secondaryId)) {
            if (mode != 1 && sceneInfo != null) {
                final String oldPrimaryId = sceneInfo.getPrimaryAreaId();
                final String oldSecondaryId = sceneInfo.getSecondaryAreaId();
                if (!TextUtils.isEmpty(oldPrimaryId) && !TextUtils.isEmpty(oldSecondaryId)) {
                    areaApi.removeObjectFromArea(oldSecondaryId, oldPrimaryId, publish.getSceneId(), "scene", callback);
                } else {
                    showToast(R.string.create_success);
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                showToast(R.string.create_success);
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // Builds the area-object record for the scene under the secondary area, stamped with
            // the current date and status "0".
            AreaAllObject.Recv.Objects.Object obj = new AreaAllObject.Recv.Objects.Object();
            obj.setAreaId(secondaryId);
            obj.setId(publish.getSceneId());
            obj.setName(publish.getSceneName());
            obj.setCreateDate(DateUtils.getDateTime());
            obj.setStatus("0");
            obj.setRemark("");

            // The secondary id goes before the primary id, in the same order as
            // removeObjectFromArea above.
            areaApi.importObjectToArea(secondaryId, primaryId, "scene", obj, callback);
        }
    }

    /**
     * flag becomes mode (1 adds, 2 edits). With flag 2, the scene extra must be present, because
     * loadSceneDetail reads its id.
     */
    public static Intent createIntent(@NonNull Context context, int flag, SceneList.Recv.Scene scene) {
        Intent intent = new Intent(context, SceneAddActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("scene", scene);
        return intent;
    }

    /**
     * Also carries testUrl, which loadUrl uses only when HTML5 testing is enabled. An empty
     * testUrl falls back to a fixed development address.
     */
    public static Intent createTestIntent(@NonNull Context context, String testUrl, int flag, SceneList.Recv.Scene scene) {
        Intent intent = new Intent(context, SceneAddActivity.class);
        intent.putExtra("testUrl", testUrl);
        intent.putExtra("flag", flag);
        intent.putExtra("scene", scene);
        return intent;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initData(Bundle savedInstanceState) {
        // Started first so the device query runs while the WebView is being set up.
        waitForUnzip();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        webView = (WebView) findView(R.id.activity_scene_add_wv);
        // All setup is posted to the view, so mode is assigned only inside this runnable, before
        // any call to loadUrl that reads it.
        webView.post(new Runnable() {
            @Override
            public void run() {
                configureWebView();
                addJsBridge(new JsBridge(SceneAddActivity.this));
                // The download URL comes from a preference, with a built-in default. It is set
                // together with the zip name, subdirectory and version key that the base class's
                // update check uses.
                setDownloadUrl(PreferenceUtils.getString("SCENE_HTML_DOWNLOAD_URL", "http://downloads.example/download/SceneAndAuto/SceneH5PageDownload.json"));
                setZipFileName("SceneHtml.zip");
                setHtmlSubDir("/scene");
                setVersionPrefKey("SCENE_HTML_VERSION");

                final Intent intent = getIntent();
                // A missing flag falls back to 1, which is add mode.
                mode = intent.getIntExtra("flag", 1);

                boolean testEnabled = isHtml5TestEnabled();
                // Test mode loads the remote test page and skips the HTML update check.
                if (testEnabled) {
                    loadUrl("", true);
                } else {
                    String subStoragePath = "/web/scene";
                    String targetPath = StorageUtils.getStoragePath(SceneAddActivity.this) + subStoragePath;
                    File target = new File(targetPath);
                    // Uses unpacked pages under app storage "/web/scene" if that directory exists.
                    // Otherwise the empty path makes loadUrl fall back to the bundled assets.
                    if (!target.exists()) {
                        loadUrl("", false);
                    } else {
                        loadUrl(targetPath, false);
                    }
                    // The update check is requested after the current page has been started, so
                    // the current load uses the copy already on disk.
                    checkHtmlUpdate();
                }
            }
        });
    }

    @Override
    protected void loadUrl(String localWebUrl, boolean testEnabled) {
        String htmlPath;
        if (mode == 1) {
            htmlPath = "/AddScene.html";
        } else {
            htmlPath = "/EditScene.html";
        }

        String url;
        if (testEnabled) {
            Intent intent = getIntent();
            url = intent.getStringExtra("testUrl");
            if (TextUtils.isEmpty(url)) {
                url = "http://192.168.2.118:8082" + htmlPath;
            }
        } else {
            if (!TextUtils.isEmpty(localWebUrl)) {
                url = "file://" + localWebUrl + htmlPath;
            } else {
                url = "file:///android_asset/scene" + htmlPath;
            }
        }

        // Edit mode waits for the scene detail before loading, so jsGetEditSceneInfo can find
        // sceneInfo. Modes other than 1 and 2 load EditScene.html without any detail.
        if (mode == 2) {
            Intent intent = getIntent();
            SceneList.Recv.Scene scene = (SceneList.Recv.Scene) intent.getSerializableExtra("scene");
            loadSceneDetail(url, scene);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Combines the list-row fields of the passed scene with the config from the detail reply into
     * sceneInfo.
     */
    private void loadSceneDetail(final String url, final SceneList.Recv.Scene scene) {
        if (sceneApi == null) {
            sceneApi = new SceneApi(getMqttServer(), getUserIdHash(), getHostId());
        }
        sceneApi.getSceneDetail(scene.getId(), new ErrorToastCallback<SceneDetail.Recv>() {
            @Override
            public void onSuccess(SceneDetail.Recv recv, int requestId, String errorCode) {
                sceneInfo = new H5SceneDetail.SceneInfo();
                sceneInfo.setId(scene.getId());
                sceneInfo.setName(scene.getName());
                sceneInfo.setTypeId(scene.getTypeId());
                sceneInfo.setImg(scene.getImg());
                sceneInfo.setUserId(scene.getUserId());
                sceneInfo.setType(scene.getType());
                sceneInfo.setStatus(scene.getStatus());
                sceneInfo.setCreateDate(scene.getCreateDate());
                sceneInfo.setExecType(scene.getExecType());
                sceneInfo.setUpdateDate(scene.getUpdateDate());
                sceneInfo.setRemark(scene.getRemark());
                sceneInfo.setConfig(recv.getConfig());
                sceneInfo.setPrimaryAreaId(scene.getPrimaryAreaId());
                sceneInfo.setPrimaryAreaName(scene.getPrimaryAreaName());
                sceneInfo.setSecondaryAreaId(scene.getSecondaryAreaId());
                sceneInfo.setSecondaryAreaName(scene.getSecondaryAreaName());

                // The home-page lookup runs on the database path, and the page load is then moved
                // back to the UI thread, where WebView calls must happen. editHomePage is "1" when
                // any HomeItem references the scene id, else "0".
                RxUtils.runDbWithLifecycle(SceneAddActivity.this, new Action() {
                    @Override
                    public void run() throws Exception {
                        int count = AppDatabase.getInstance().getHomeItemDao().countByObjectId(scene.getId());
                        if (count > 0) {
                            sceneInfo.setEditHomePage("1");
                        } else {
                            sceneInfo.setEditHomePage("0");
                        }

                        RxUtils.runUiWithLifecycle(SceneAddActivity.this, new Action() {
                            @Override
                            public void run() throws Exception {
                                webView.loadUrl(url);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int requestId, String errorCode) {
                // Only the default ErrorToastCallback handling runs, and the page is never loaded.
                super.onFailure(requestId, errorCode);
            }
        });
    }

    /**
     * Posted to the WebView because jsSaveScene calls it from the bridge thread. The home-page
     * sync is started on the database path and does not block the publish.
     */
    private void postCreateScene(final SceneCreatePublish publish) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                final String editHomePage = publish.getEditHomePage();
                // An empty editHomePage leaves the home page alone. "0" deletes the scene's item,
                // "1" adds or updates it, and other values do nothing.
                if (!TextUtils.isEmpty(editHomePage)) {
                    RxUtils.runDbWithLifecycle(SceneAddActivity.this, new Action() {
                        @Override
                        public void run() throws Exception {
                            if (TextUtils.equals(editHomePage, "0")) {
                                AppDatabase.getInstance().getHomeItemDao().deleteByObjectId(publish.getSceneId());
                            } else if (TextUtils.equals(editHomePage, "1")) {
                                HomeItem item = new HomeItem(2, getHostId());
                                // The item is appended after the existing items: with 4 items its
                                // order is 5.
                                item.setOrder(AppDatabase.getInstance().getHomeItemDao().getCount() + 1);
                                item.setDescription(publish.getSceneId());
                                item.setTitle(publish.getSceneImg());
                                item.setExtra(publish.getSceneName());
                                item.setLabel(publish.getSecondaryAreaName());

                                // Inserted only when no item references this scene yet; otherwise
                                // the built item is passed to update.
                                if (AppDatabase.getInstance().getHomeItemDao().countByObjectId(publish.getSceneId()) == 0) {
                                    AppDatabase.getInstance().getHomeItemDao().insert(item);
                                } else {
                                    AppDatabase.getInstance().getHomeItemDao().update(item);
                                }
                            }
                        }
                    });
                }

                if (sceneApi == null) {
                    sceneApi = new SceneApi(getMqttServer(), getUserIdHash(), getHostId());
                }
                sceneApi = new SceneApi(getMqttServer(), getUserIdHash(), getHostId());
                // The wait dialog stays up until createScene replies.
                showWaitDialog();
                // Both user fields carry the current user hash before publishing.
                publish.setUserId(getUserIdHash());
                publish.setSceneUserId(getUserIdHash());
                sceneApi.createScene(publish, new ErrorToastCallback<String>() {

                    @Override
                    public void onSuccess(String s, int requestId, String code) {
                        dismissLoading();
                        // importSceneToArea finishes the activity, while the scene resync runs
                        // separately through localDb.
                        importSceneToArea(publish);

                        if (localDb == null) {
                            localDb = new SceneRepository();
                        }
                        localDb.syncScenes(getMqttServer(), getUserIdHash(), getHostId());
                    }

                    @Override
                    public void onFailure(int requestId, String code) {
                        super.onFailure(requestId, code);
                        dismissLoading();
                        // On failure the activity stays open with RESULT_CANCELED set.
                        setResult(RESULT_CANCELED);
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scene_add;
    }

    /**
     * Static, so it reaches the activity only through activityRef. Every method returns without
     * replying when that reference yields null. Each reply is a call to a named response function
     * through evaluateJavascript.
     */
    static class JsBridge extends BaseHtmlActivity.JsBridge {

        JsBridge(BaseHtmlActivity activity) {
            super(activity);
        }

        @JavascriptInterface
        public void jsDeleteScene(String data) {
            final SceneAddActivity activity = (SceneAddActivity) activityRef.get();
            if (activity == null) return;

            try {
                JSONObject obj = new JSONObject(data);
                final String sceneId = obj.getString("scene_id");
                if (activity.sceneApi == null) {
                    activity.sceneApi = new SceneApi(activity.getMqttServer(), activity.getUserIdHash(), activity.getHostId());
                }
                activity.sceneApi.removeScene(sceneId, new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String result, int requestId, String code) {
                        String js = String.format("jsRespondsDeleteScene('{\"errorCode\":\"%s\"}')", "0");
                        activity.evaluateJavascript(js);
                        // The local scene row is deleted before finishing with RESULT_OK, so the
                        // caller's list no longer holds it.
                        RxUtils.runDbWithLifecycle(activity, new Action() {
                            @Override
                            public void run() throws Exception {
                                if (activity.localDb == null) {
                                    activity.localDb = new SceneRepository();
                                }
                                activity.localDb.deleteScene(activity.getHostId(), sceneId);
                                RxUtils.runUiWithLifecycle(activity, new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        activity.setResult(RESULT_OK);
                                        activity.finish();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        String js = String.format("jsRespondsDeleteScene('{\"errorCode\":\"%s\"}')", "-1");
                        activity.evaluateJavascript(js);
                    }
                });
            } catch (JSONException e) {
                Logger.e(e, "jsDeleteScene");
            }
        }

        @JavascriptInterface
        public void jsEditObjToHomePage(String data) {
            final BaseActivity activity = activityRef.get();
            if (activity == null) return;

            try {
                JSONObject obj = new JSONObject(data);
                String editHomePage = obj.getString("editHomePage");
                JSONObject objInfo = obj.getJSONObject("objInfo");
                String objId = objInfo.getString("scene_id");

                if (TextUtils.equals(editHomePage, "0")) {
                    AppDatabase.getInstance().getHomeItemDao().deleteByObjectId(objId);
                    RxBus.getInstance().post(new HomeImport(activity.getHostId()));
                } else if (TextUtils.equals(editHomePage, "1")) {
                    String objName = objInfo.getString("scene_name");
                    String objImg = objInfo.getString("scene_img");

                    HomeItem item = new HomeItem(2, activity.getHostId());
                    item.setDescription(objId);
                    item.setExtra(objName);
                    item.setTitle(objImg);
                    item.setLabel("");
                    // Unlike postCreateScene, this always inserts with an empty label, at order
                    // count + 1.
                    item.setOrder(AppDatabase.getInstance().getHomeItemDao().getCount() + 1);
                    AppDatabase.getInstance().getHomeItemDao().insert(item);
                    RxBus.getInstance().post(new HomeImport(activity.getHostId()));
                }
            } catch (JSONException e) {
                Logger.e(e, "jsEditObjToHomePage");
            }
        }

        @JavascriptInterface
        public void jsGetAreaList(String data) {
            SceneAddActivity activity = (SceneAddActivity) activityRef.get();
            if (activity == null) return;

            List<DeviceState2> areas = AppDatabase.getInstance().getAreaDao().getAllByHostId(activity.getHostId());
            H5SceneAreas obj = new H5SceneAreas();
            List<H5SceneAreas.H5Area> list = new ArrayList<>();
            if (areas != null) {
                for (DeviceState2 a : areas) {
                    H5SceneAreas.H5Area area = new H5SceneAreas.H5Area();
                    area.setStatus(a.getLabel());
                    area.setRemark(a.getDescription());
                    area.setAreaId(a.getName());
                    area.setCreateDate(a.getIcon());
                    area.setAreaTypeCode(a.getUnit());
                    area.setAreaName(a.getValue());
                    area.setParentId(a.getType());
                    area.setAreaImg(a.getExtra());
                    area.setAreaLevel(a.getStatus());
                    area.setAreaLockFlag(a.getColor());
                    list.add(area);
                }
            }
            obj.setAreaList(list);
            String json = gson.toJson(obj);
            // JSONObject.quote turns the JSON into an escaped, double-quoted string literal, so
            // the page receives a string to parse rather than an object.
            String js = String.format("jsRespondsAreaList(%s)", JSONObject.quote(json));
            activity.evaluateJavascript(js);
        }

        @JavascriptInterface
        public void jsGetDevList(String data) {
            SceneAddActivity activity = (SceneAddActivity) activityRef.get();
            if (activity == null) return;

            H5Type type = parseType(data);
            H5SendData obj = new H5SendData();
            obj.setSubtype(type.getSubtype());
            obj.setType(type.getType());
            obj.setDeviceList(activity.deviceList);
            String json = gson.toJson(obj);
            String js = String.format("jsRespondsToGetSceneDevList(%s)", JSONObject.quote(json));
            activity.evaluateJavascript(js);
        }

        @JavascriptInterface
        public void jsGetEditSceneInfo() {
            SceneAddActivity activity = (SceneAddActivity) activityRef.get();
            if (activity == null) return;

            H5SceneDetail.SceneInfo detail = activity.sceneInfo;
            H5SceneDetail obj = new H5SceneDetail();
            if (detail != null) {
                obj.setErrorCode("0");
                obj.setSceneInfo(detail);
                obj.setDeviceList(activity.deviceList);
            } else {
                obj.setErrorCode("-1");
            }
            String json = gson.toJson(obj);
            String js = String.format("jsRespondsGetEditSceneInfo(%s)", JSONObject.quote(json));
            activity.evaluateJavascript(js);
        }

        @JavascriptInterface
        public void jsGetInfraredChildDevices(String data) {
            final SceneAddActivity activity = (SceneAddActivity) activityRef.get();
            if (activity == null) return;

            try {
                JSONObject obj = new JSONObject(data);
                final String deviceId = obj.getString("device_id");
                if (deviceId == null) {
                    String js = String.format("jsRespondsGetInfraredChildDevices('{\"errorCode\":\"%s\"}')", "-1");
                    activity.evaluateJavascript(js);
                    return;
                }

                InfraredForwarderApi api = new InfraredForwarderApi(activity.getMqttServer(), activity.getUserIdHash(), activity.getHostId());
                api.getDevice(deviceId, new ErrorToastCallback<InfraredForwarderDeviceList.Recv>() {
                    @Override
                    public void onSuccess(InfraredForwarderDeviceList.Recv recv, int requestId, String code) {
                        H5InfraredForwarderDevices listObj = new H5InfraredForwarderDevices();
                        listObj.setErrorCode(code);
                        listObj.setConfig(recv.getConfig());

                        String json = gson.toJson(listObj);
                        String js = String.format("jsRespondsGetInfraredChildDevices(%s)", JSONObject.quote(json));
                        activity.evaluateJavascript(js);
                    }

                    @Override
                    public void onFailure(int requestId, String errorCode) {
                        String js = String.format("jsRespondsGetInfraredChildDevices('{\"errorCode\":\"%s\"}')", "-1");
                        activity.evaluateJavascript(js);
                    }
                });
            } catch (JSONException e) {
                String js = String.format("jsRespondsGetInfraredChildDevices('{\"errorCode\":\"%s\"}')", "-1");
                activity.evaluateJavascript(js);
            }
        }

        @JavascriptInterface
        public void jsGetInfraredDevCommonKeyList(String data) {
            final SceneAddActivity activity = (SceneAddActivity) activityRef.get();
            if (activity == null) return;

            H5InfraredForwarder type = gson.fromJson(data, H5InfraredForwarder.class);

            InfraredForwarderApi api = new InfraredForwarderApi(activity.getMqttServer(), activity.getUserIdHash(), activity.getHostId());
            api.getInfraredCode(type.getTypeId(), type.getKeyId(), type.getBrandId(), type.getRemoteId(), new ErrorToastCallback<InfraredForwarderCode.Recv>() {
                @Override
                public void onSuccess(InfraredForwarderCode.Recv recv, int requestId, String code) {
                    H5InfraredForwarderCode h5Code = new H5InfraredForwarderCode();
                    if (recv.getConfig() != null && !recv.getConfig().isEmpty()) {
                        h5Code.setErrorCode(code);
                        h5Code.setConfig(recv.getConfig());
                    } else {
                        h5Code.setErrorCode("-1");
                    }

                    String json = gson.toJson(h5Code);
                    String js = String.format("jsRespondsGetInfraredDevCommonKeyList(%s)", JSONObject.quote(json));
                    activity.evaluateJavascript(js);
                }

                @Override
                public void onFailure(int requestId, String errorCode) {
                    H5InfraredForwarderCode h5Code = new H5InfraredForwarderCode();
                    h5Code.setErrorCode("-1");

                    String json = gson.toJson(h5Code);
                    // The failure payload holds only errorCode and is wrapped in single quotes
                    // directly rather than quoted.
                    String js = String.format("jsRespondsGetInfraredDevCommonKeyList('%s')", json);
                    activity.evaluateJavascript(js);
                }
            });
        }

        @JavascriptInterface
        public void jsGetInfraredDevStudyKeyList(String data) {
            final SceneAddActivity activity = (SceneAddActivity) this.activityRef.get();
            if (activity == null) return;

            H5InfraredForwarderStudy type = gson.fromJson(data, H5InfraredForwarderStudy.class);

            InfraredForwarderApi api = new InfraredForwarderApi(activity.getMqttServer(), activity.getUserIdHash(), activity.getHostId());
            api.getLearnedKeys(type.getDeviceId(), type.getTypeId(), new ErrorToastCallback<InfraredForwarderLearnedKeys.Recv>() {
                @Override
                public void onSuccess(InfraredForwarderLearnedKeys.Recv recv, int requestId, String code) {
                    H5InfraredForwarderStudyCode h5Code = new H5InfraredForwarderStudyCode();
                    if (recv.getConfig() != null && !recv.getConfig().isEmpty()) {
                        h5Code.setErrorCode(code);
                        h5Code.setConfig(recv.getConfig());
                    } else {
                        h5Code.setErrorCode("-1");
                    }

                    String json = gson.toJson(h5Code);
                    String js = String.format("jsRespondsGetInfraredDevStudyKeyList(%s)", JSONObject.quote(json));
                    activity.evaluateJavascript(js);
                }

                @Override
                public void onFailure(int requestId, String errorCode) {
                    H5InfraredForwarderStudyCode h5Code = new H5InfraredForwarderStudyCode();
                    h5Code.setErrorCode("-1");

                    String json = gson.toJson(h5Code);
                    String js = String.format("jsRespondsGetInfraredDevStudyKeyList('%s')", json);
                    activity.evaluateJavascript(js);
                }
            });
        }

        @JavascriptInterface
        public void jsGetMusicList(String data) {
            final SceneAddActivity activity = (SceneAddActivity) activityRef.get();
            if (activity == null) return;

            H5SendData.H5Device device = gson.fromJson(data, H5SendData.H5Device.class);
            final String deviceId = device.getDeviceId();

            final BackgroundMusicApi api = new BackgroundMusicApi(activity.getMqttServer(), activity.getUserIdHash(), activity.getHostId(), "NET_UDP_RAW");
            api.wiseGetSongList(deviceId, api.getRandomSeq(), new ErrorToastCallback<List<BackgroundMusicWiseSongList.Song>>() {
                @Override
                public void onSuccess(List<BackgroundMusicWiseSongList.Song> songs, int requestId, String code) {
                    H5MusicList list = new H5MusicList();
                    if (songs == null || songs.isEmpty()) {
                        list.setErrorCode("-1");
                    } else {
                        list.setErrorCode(code);
                        List<H5MusicList.Music> sList = new ArrayList<H5MusicList.Music>();
                        for (BackgroundMusicWiseSongList.Song s : songs) {
                            H5MusicList.Music m = new H5MusicList.Music();
                            m.setId(s.getId());
                            m.setName(s.getName());
                            sList.add(m);
                        }
                        list.setMusicList(sList);
                    }
                    String json = gson.toJson(list);
                    String js = String.format("jsRespondsToGetMusicList(%s)", JSONObject.quote(json));
                    activity.evaluateJavascript(js);
                }

                @Override
                public void onFailure(int requestId, String errorCode) {
                    H5MusicList list = new H5MusicList();
                    list.setErrorCode("-1");
                    String json = gson.toJson(list);
                    String js = String.format("jsRespondsToGetMusicList('%s')", json);
                    activity.evaluateJavascript(js);
                }
            });
        }

        @JavascriptInterface
        public void jsGetMusicSceneList(String data) {
            final SceneAddActivity activity = (SceneAddActivity) activityRef.get();
            if (activity == null) return;

            H5SendData.H5Device device = gson.fromJson(data, H5SendData.H5Device.class);
            final String deviceId = device.getDeviceId();

            final BackgroundMusicApi api = new BackgroundMusicApi(activity.getMqttServer(), activity.getUserIdHash(), activity.getHostId(), "NET_TCP_JSSS");
            api.sbkGetScene(deviceId, api.getRandomSeq(), new ErrorToastCallback<List<SBKSong>>() {
                @Override
                public void onSuccess(List<SBKSong> songs, int requestId, String code) {
                    H5MusicList list = new H5MusicList();
                    if (songs == null || songs.isEmpty()) {
                        list.setErrorCode("-1");
                    } else {
                        list.setErrorCode(code);
                        List<H5MusicList.Music> sList = new ArrayList<H5MusicList.Music>();
                        for (SBKSong s : songs) {
                            H5MusicList.Music m = new H5MusicList.Music();
                            m.setId(s.getId());
                            m.setName(s.getName());
                            sList.add(m);
                        }
                        list.setMusicList(sList);
                    }

                    String json = gson.toJson(list);
                    String js = String.format("jsRespondsGetMusicSceneList(%s)", JSONObject.quote(json));
                    activity.evaluateJavascript(js);
                }

                @Override
                public void onFailure(int requestId, String errorCode) {
                    H5MusicList list = new H5MusicList();
                    list.setErrorCode("-1");

                    String json = gson.toJson(list);
                    String js = String.format("jsRespondsGetMusicSceneList('%s')", json);
                    activity.evaluateJavascript(js);
                }
            });
        }

        @JavascriptInterface
        public void jsSaveScene(String json) {
            SceneAddActivity activity = (SceneAddActivity) activityRef.get();
            if (activity == null) return;

            String code = "-1";
            List<SceneCreatePublish> publish = gson.fromJson(json, new TypeToken<List<SceneCreatePublish>>() {
            }.getType());
            if (publish != null) {
                activity.postCreateScene(publish.get(0));
                code = "0";
            }
            String js = String.format("jsRespondsToSaveScene('{\"errorCode\":\"%s\"}')", code);
            activity.evaluateJavascript(js);
        }

        /**
         * Reads the type and subtype that jsGetDevList echoes back.
         */
        private H5Type parseType(String data) {
            return gson.fromJson(data, H5Type.class);
        }
    }
}
