/*
 * Runs a WebView page for creating or editing automations, each made of trigger conditions plus
 * actions, and answers the page's requests through a JavaScript bridge. On start, two asynchronous
 * database loads fill the device lists (split into triggers, sensors and actions) and the scene
 * list, while a posted runnable reads the mode and loads the page. In edit mode the page loads
 * only after the automation detail and its first condition's detail have been fetched and combined
 * into autoDetail. Saving posts a CreateConditionTask, which creates the condition first and calls
 * publishAuto only after that succeeds.
 */
package com.alnonix.lmiotappv4.ui.activity.auto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.AutoApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.BackgroundMusicApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.InfraredForwarderApi;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoConditionCreatePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoConditionDetail;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoCreatePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoDetail;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoList;
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.BackgroundMusicWiseSongList;
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.SBKSong;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderCode;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearnedKeys;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneList;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.h5.H5AutoDetail;
import com.alnonix.lmiotappv4.bean.h5.H5AutoDetailRecv;
import com.alnonix.lmiotappv4.bean.h5.H5InfraredForwarder;
import com.alnonix.lmiotappv4.bean.h5.H5InfraredForwarderCode;
import com.alnonix.lmiotappv4.bean.h5.H5InfraredForwarderStudy;
import com.alnonix.lmiotappv4.bean.h5.H5InfraredForwarderStudyCode;
import com.alnonix.lmiotappv4.bean.h5.H5MusicList;
import com.alnonix.lmiotappv4.bean.h5.H5SendData;
import com.alnonix.lmiotappv4.bean.h5.H5Type;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;
import com.alnonix.lmiotappv4.ui.base.BaseHtmlActivity;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.StorageUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoAddActivity extends BaseHtmlActivity {

    /**
     * Created in initData, recreated in jsDeleteAuto if it is still null, and has its callbacks
     * removed in onDestroy.
     */
    AutoApi autoApi;

    /**
     * These three are volatile because loadSupportedDevices replaces them with new list references
     * on the subscriber side, while bridge methods read them on the WebView's bridge thread. Until
     * the load finishes, the page gets empty lists.
     */
    private volatile List<H5SendData.H5Device> triggerDevices = new ArrayList<>(); // 可以被用来当做触发条件的设备
    private volatile List<H5SendData.H5Device> sensorDevices = new ArrayList<>(); // 可以被用来当做传感器的设备
    private volatile List<H5SendData.H5Device> actionDevices = new ArrayList<>(); // 可以被用来当做执行动作的设备
    /**
     * Filled in place by waitForUnzip and sent only with the "auto_action" subtype.
     */
    private List<H5SendData.H5Scene> sceneList = new ArrayList<>();
    /**
     * Set only on the edit path, by loadAutoDetail and then loadConditionDetail. While it is null,
     * jsGetEditAutoInfo answers with errorCode "-1".
     */
    private H5AutoDetail autoDetail;
    /**
     * Comes from the "flag" extra and defaults to 1. With 1 the page is Automation.html and loads
     * at once. With 2 it is EditAutomation.html and loads after the detail fetch. Any other value
     * loads EditAutomation.html at once, with no detail.
     */
    private int mode;

    /**
     * When flag is 2, auto must be non-null, because loadAutoDetail reads its id.
     */
    public static Intent createIntent(@NonNull Context context, int flag, @Nullable AutoList.Recv.Auto auto){
        Intent intent = new Intent(context, AutoAddActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("auto", auto);
        return intent;
    }

    /**
     * testUrl replaces the default page address only when HTML5 test mode is enabled (see
     * loadUrl).
     */
    public static Intent createSceneIntent(@NonNull Context context, String testUrl, int flag, SceneList.Recv.Scene scene){
        Intent intent = new Intent(context, AutoAddActivity.class);
        intent.putExtra("testUrl", testUrl);
        intent.putExtra("flag", flag);
        intent.putExtra("scene", scene);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scene_add;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both database loads start here before the page exists; their results are only read later
        // by bridge calls.
        autoApi = new AutoApi(getMqttServer(), getUserIdHash(), getHostId());
        loadSupportedDevices();
        waitForUnzip();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        webView = (WebView) findView(R.id.activity_scene_add_wv);
        // Posting defers page setup to the main thread after the view is attached. mode is
        // assigned inside the runnable before loadUrl, which reads it.
        webView.post(new Runnable() {
            @SuppressLint("JavascriptInterface")
            @Override
            public void run() {
                configureWebView();
                addJsBridge(new JsInterface(AutoAddActivity.this));
                // Sets the base class's HTML package parameters: the preference key for the
                // download address (with its default), the zip name, the unpack subdirectory and
                // the preference key for the stored version.
                setDownloadUrl(PreferenceUtils.getString("SCENE_HTML_DOWNLOAD_URL", "http://appadmin.public.example/download/SceneAndAuto/SceneH5PageDownload.json"));
                setZipFileName("SceneHtml.zip");
                setHtmlSubDir("/scene");
                setVersionPrefKey("SCENE_HTML_VERSION");
                Intent intent = getIntent();
                mode = intent.getIntExtra("flag", 1);
                // In test mode the page comes from a test address. Otherwise the unpacked copy
                // under storage /web/scene is used if it exists, and the empty path makes loadUrl
                // fall back to bundled assets. Only this branch checks for an HTML update.
                if(isHtml5TestEnabled()){
                    loadUrl("", true);
                } else {
                    String path = StorageUtils.getStoragePath(AutoAddActivity.this) + "/web/scene";
                    File file = new File(path);
                    if(!file.exists()) path = "";
                    loadUrl(path, false);
                    checkHtmlUpdate();
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    private void loadSupportedDevices(){
        // These clears affect the current list objects; the subscriber later swaps in fresh lists
        // rather than refilling these.
        triggerDevices.clear();
        actionDevices.clear();
        sensorDevices.clear();
        // The DAO query runs inside map, so it follows whatever scheduler RxUtils.applySchedulers
        // sets. The subscription is also composed with the activity's lifecycle binding.
        Observable.just(getHostId()).map(new Function<String, List<DeviceDetail>>() {
            @Override
            public List<DeviceDetail> apply(String hostId) throws Exception {
                return AppDatabase.getInstance().deviceDao().getDevicesByHostId(hostId);
            }
        }).compose(bindToLifecycle()).compose(RxUtils.applySchedulers()).subscribe(new Consumer<List<DeviceDetail>>() {
            @Override
            public void accept(List<DeviceDetail> deviceDetails) throws Exception {
                List<H5SendData.H5Device> triggers = new ArrayList<>(), sensors = new ArrayList<>(), actions = new ArrayList<>();
                for(DeviceDetail detail : deviceDetails){
                    // Curtain switches that are already bound are left out of all three lists.
                    if(isCurtainSwitchBound(detail)) continue;
                    // Device type and zone id are joined as text with no separator, and the joined
                    // key drives every DeviceTypeUtils check below.
                    String type = detail.getDeviceType() + detail.getZoneId();
                    H5SendData.H5Device device = H5SendData.H5Device.device2H5Device(detail);
                    // A trigger-capable device goes to exactly one of sensors or triggers. Action
                    // support is checked separately, so one device can appear both as a trigger
                    // and as an action.
                    if(DeviceTypeUtils.getInstant().supportAutoTrigger(type)){
                        if(DeviceTypeUtils.getInstant().isSensor(type)){
                            sensors.add(device);
                        } else {
                            triggers.add(device);
                        }
                    }
                    if(DeviceTypeUtils.getInstant().supportAutoAction(type)){
                        actions.add(device);
                    }
                }
                // Filled off to the side and swapped in whole, since the JS bridge thread may
                // serialize these lists at any time.
                triggerDevices = triggers;
                sensorDevices = sensors;
                actionDevices = actions;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On a query error the lists stay as cleared, and the page receives empty device
                // lists.
                Logger.e(throwable, "getSupportCreateAutoDevices");
            }
        });
    }

    @Override
    protected void loadUrl(String url, boolean useTestAsset) {
        String childPath;
        if(mode == 1) childPath = "/Automation/Automation.html";
        else childPath = "/Automation/EditAutomation.html";
        if(useTestAsset){
            String midPath = getIntent().getStringExtra("testUrl");
            if(TextUtils.isEmpty(midPath)) midPath = "http://192.168.2.118:8082" + childPath;
            url = midPath;
        } else {
            if(!TextUtils.isEmpty(url)){
                url = "file://" + url + childPath;
            } else {
                url = "file:///android_asset/scene" + childPath;
            }
        }
        // Edit mode defers webView.loadUrl until both detail requests have succeeded, so the page
        // can find autoDetail when it asks for it.
        if(mode == 2) {
            AutoList.Recv.Auto auto = (AutoList.Recv.Auto) getIntent().getSerializableExtra("auto");
            loadAutoDetail(url, auto);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * First of two chained requests. It fetches the automation's config and uses only its first
     * content entry. It copies the list item's metadata into an H5AutoDetail, then needs the first
     * condition's id for loadConditionDetail. An empty config or condition list only shows a
     * toast, and the page is never loaded.
     */
    private void loadAutoDetail(final String url, final AutoList.Recv.Auto auto){
        autoApi.getAutoDetail(auto.getId(), new ErrorToastCallback<AutoDetail.Recv>() {
            @Override
            public void onSuccess(AutoDetail.Recv data, int code, String message) {
                final List<AutoDetail.Recv.Content> contents = data.getConfig();
                if(contents == null || contents.isEmpty()) {
                    showToast(R.string.un_know_error);
                    return;
                }
                autoDetail = new H5AutoDetail();
                autoDetail.setErrorCode("0");
                H5AutoDetail.Automation automation = new H5AutoDetail.Automation();
                automation.setXor(auto.getXor());
                automation.setExecStatus(auto.getExecStatus());
                automation.setCreateDate(auto.getCreateDate());
                automation.setName(auto.getName());
                automation.setExecType(auto.getExecType());
                automation.setId(auto.getId());
                automation.setAutoPushMsg(auto.getAutoPushMsg());
                automation.setUserId(auto.getUserId());
                automation.setType(auto.getType());
                automation.setRemark(auto.getRemark());
                automation.setStatus(auto.getStatus());
                automation.setImg(auto.getImg());
                H5AutoDetail.Automation.Config config = new H5AutoDetail.Automation.Config();
                final AutoDetail.Recv.Content content = contents.get(0);
                final List<AutoDetail.Recv.Content.Condition> conditions = content.getConditionList();
                config.setConditionList(conditions);
                config.setSceneList(content.getSceneList());
                config.setActionList(content.getActionList());
                automation.setConfig(config);
                autoDetail.setAutomation(automation);
                if(conditions == null || conditions.isEmpty()) {
                    showToast(R.string.un_know_error);
                    return;
                }
                // Only the first condition is used. Any further condition ids are never fetched.
                final String conditionId = conditions.get(0).getId();
                loadConditionDetail(url, auto.getId(), conditionId);
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
            }
        });
    }

    /**
     * Second request of the edit chain. It adds a trigger with blank name and image, the given
     * link and condition ids, and the first config's condition list. Only then does it load the
     * page.
     */
    private void loadConditionDetail(final String url, final String linkId, final String conditionId) {
        autoApi.getConditionDetail(conditionId, new ErrorToastCallback<AutoConditionDetail.Recv>() {
            @Override
            public void onSuccess(AutoConditionDetail.Recv data, int code, String message) {
                final List<AutoConditionDetail.Recv.Config> configs = data.getConfig();
                if(configs == null || configs.isEmpty()) {
                    showToast(R.string.un_know_error);
                    return;
                }
                H5AutoDetail.Trigger trigger = new H5AutoDetail.Trigger();
                trigger.setCondName("");
                trigger.setCondImg("");
                trigger.setCondId(conditionId);
                trigger.setLinkId(linkId);
                trigger.setCondDetailList(configs.get(0).getConditionList());
                autoDetail.setTrigger(trigger);
                webView.loadUrl(url);
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the callbacks registered on autoApi, so later responses do not reach this
        // destroyed activity.
        if (autoApi != null) autoApi.removeAllCallbacks();
    }

    @SuppressWarnings("unused")
    static class JsInterface extends JsBridge {
        JsInterface(BaseHtmlActivity activity) {
            super(activity);
        }

        @JavascriptInterface
        public void jsGetDevList(String json){
            // JavascriptInterface methods are invoked on the WebView's bridge thread, not the main
            // thread.
            AutoAddActivity activity = (AutoAddActivity)activityRef.get();
            if(activity == null) return;
            H5Type type = parseType(json);
            // Requests whose type is not "auto" get no response at all.
            if(!TextUtils.equals(type.getType(), "auto")) return;
            H5SendData data = new H5SendData();
            data.setSubtype(type.getSubtype());
            data.setType(type.getType());
            // Maps subtypes to lists: "auto_cond_sensor" gives sensors, "auto_cond_ccd" gives
            // triggers, and "auto_action" gives actions plus scenes. An unknown subtype still gets
            // a response, just without a device list.
            if(TextUtils.equals(type.getSubtype(), "auto_cond_sensor")){
                data.setDeviceList(activity.sensorDevices);
            } else if(TextUtils.equals(type.getSubtype(), "auto_cond_ccd")) {
                data.setDeviceList(activity.triggerDevices);
            } else if(TextUtils.equals(type.getSubtype(), "auto_action")) {
                data.setDeviceList(activity.actionDevices);
                data.setSceneList(activity.sceneList);
            }
            // Escaping is required because the JSON is placed inside '...'; an unescaped quote or
            // newline would break the injected script.
            activity.evaluateJavascript(String.format("jsRespondsToGetSceneDevList('%s')", escapeJsString(gson.toJson(data))));
        }

        @JavascriptInterface
        public void jsGetInfraredDevCommonKeyList(String json) {
            final AutoAddActivity activity = (AutoAddActivity)this.activityRef.get();
            if(activity == null) return;
            H5InfraredForwarder data = gson.fromJson(json, H5InfraredForwarder.class);
            // Uses a fresh InfraredForwarderApi for each call. An empty config or a failed request
            // both answer errorCode "-1". Otherwise the response message becomes the errorCode,
            // sent along with the codes.
            new InfraredForwarderApi(activity.getMqttServer(), activity.getUserIdHash(), activity.getHostId()).getInfraredCode(data.getTypeId(), data.getKeyId(), data.getBrandId(), data.getRemoteId(), new ErrorToastCallback<InfraredForwarderCode.Recv>() {
                @Override
                public void onSuccess(InfraredForwarderCode.Recv data, int code, String message) {
                    H5InfraredForwarderCode actual = new H5InfraredForwarderCode();
                    if(data.getConfig() == null || data.getConfig().isEmpty()){
                        actual.setErrorCode("-1");
                    } else {
                        actual.setErrorCode(message);
                        actual.setConfig(data.getConfig());
                    }
                    String json = gson.toJson(actual);
                    activity.evaluateJavascript(String.format("jsRespondsGetInfraredDevCommonKeyList('%s')", escapeJsString(json)));
                }

                @Override
                public void onFailure(int code, String message) {
                    H5InfraredForwarderCode actual = new H5InfraredForwarderCode();
                    actual.setErrorCode("-1");
                    String json = gson.toJson(actual);
                    activity.evaluateJavascript(String.format("jsRespondsGetInfraredDevCommonKeyList('%s')", escapeJsString(json)));
                }
            });
        }

        @JavascriptInterface
        public void jsGetInfraredDevStudyKeyList(String json){
            final AutoAddActivity activity = (AutoAddActivity)this.activityRef.get();
            if(activity == null) return;
            H5InfraredForwarderStudy data = gson.fromJson(json, H5InfraredForwarderStudy.class);
            // Same response scheme as the common-key lookup, but for keys learned on the given
            // device and type.
            new InfraredForwarderApi(activity.getMqttServer(), activity.getUserIdHash(), activity.getHostId()).getLearnedKeys(data.getDeviceId(), data.getTypeId(), new ErrorToastCallback<InfraredForwarderLearnedKeys.Recv>() {
                @Override
                public void onSuccess(InfraredForwarderLearnedKeys.Recv data, int code, String message) {
                    H5InfraredForwarderStudyCode actual = new H5InfraredForwarderStudyCode();
                    if(data.getConfig() == null || data.getConfig().isEmpty()){
                        actual.setErrorCode("-1");
                    } else {
                        actual.setErrorCode(message);
                        actual.setConfig(data.getConfig());
                    }
                    String json = gson.toJson(actual);
                    activity.evaluateJavascript(String.format("jsRespondsGetInfraredDevStudyKeyList('%s')", escapeJsString(json)));
                }

                @Override
                public void onFailure(int code, String message) {
                    H5InfraredForwarderStudyCode actual = new H5InfraredForwarderStudyCode();
                    actual.setErrorCode("-1");
                    String json = gson.toJson(actual);
                    activity.evaluateJavascript(String.format("jsRespondsGetInfraredDevStudyKeyList('%s')", escapeJsString(json)));
                }
            });
        }


        /**
         * Answers with the prepared edit detail, or with errorCode "-1" when none was built
         * (create mode, or a failed or pending detail fetch).
         */
        @JavascriptInterface
        public void jsGetEditAutoInfo(String deviceId){
            AutoAddActivity activity = (AutoAddActivity)this.activityRef.get();
            if(activity == null) return;
            H5AutoDetail detail;
            if(activity.autoDetail == null){
                detail = new H5AutoDetail();
                detail.setErrorCode("-1");
            } else {
                detail = activity.autoDetail;
            }
            activity.evaluateJavascript(String.format("jsRespondsGetEditAutoInfo('%s')", escapeJsString(gson.toJson(detail))));
        }

        /**
         * Reads "link_id" from the page's JSON. On success it answers "0", returns RESULT_OK and
         * closes the activity; on failure it answers "-1". Malformed JSON is only logged, and the
         * page gets no answer.
         */
        @JavascriptInterface
        public void jsDeleteAuto(String data) {
            final AutoAddActivity activity = (AutoAddActivity)this.activityRef.get();
            if(activity == null) return;
            try {
                final String linkId = new JSONObject(data).getString("link_id");
                // Recreates the API if the bridge is called before initData has run.
                if(activity.autoApi == null) activity.autoApi = new AutoApi(activity.getMqttServer(), activity.getUserIdHash(), activity.getHostId());
                activity.autoApi.removeAuto(linkId, new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String data, int code, String message) {
                        String respond = String.format("jsRespondsDeleteAuto('{\"errorCode\":\"%s\"}')", "0");
                        activity.evaluateJavascript(respond);
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        String respond = String.format("jsRespondsDeleteAuto('{\"errorCode\":\"%s\"}')", "-1");
                        activity.evaluateJavascript(respond);
                    }
                });
            } catch (JSONException e) {
                Logger.e(e, "jsRespondsDeleteAuto");
            }
        }

        /**
         * Uses the "NET_UDP_RAW" transport and returns only each song's id and name. An empty list
         * or a failure both answer errorCode "-1".
         */
        @JavascriptInterface
        public void jsGetMusicList(String deviceJson){
            final AutoAddActivity activity = (AutoAddActivity)this.activityRef.get();
            if(activity == null) return;
            H5SendData.H5Device device = gson.fromJson(deviceJson, H5SendData.H5Device.class);
            String deviceId = device.getDeviceId();
            BackgroundMusicApi api = new BackgroundMusicApi(activity.getMqttServer(), activity.getUserIdHash(), activity.getHostId(), "NET_UDP_RAW");
            api.wiseGetSongList(deviceId, api.getRandomSeq(), new ErrorToastCallback<List<BackgroundMusicWiseSongList.Song>>() {
                @Override
                public void onSuccess(List<BackgroundMusicWiseSongList.Song> songList, int code, String message) {
                    H5MusicList h5MusicList = new H5MusicList();
                    if(songList == null || songList.isEmpty()){
                        h5MusicList.setErrorCode("-1");
                    } else {
                        h5MusicList.setErrorCode(message);
                        List<H5MusicList.Music> musicList = new ArrayList<>();
                        for(BackgroundMusicWiseSongList.Song item : songList){
                            H5MusicList.Music music = new H5MusicList.Music();
                            music.setId(item.getId());
                            music.setName(item.getName());
                            musicList.add(music);
                        }
                        h5MusicList.setMusicList(musicList);
                    }
                    String json = gson.toJson(h5MusicList);
                    activity.evaluateJavascript(String.format("jsRespondsToGetMusicList('%s')", escapeJsString(json)));
                }

                @Override
                public void onFailure(int code, String message) {
                    H5MusicList h5MusicList = new H5MusicList();
                    h5MusicList.setErrorCode("-1");
                    String json = gson.toJson(h5MusicList);
                    activity.evaluateJavascript(String.format("jsRespondsToGetMusicList('%s')", escapeJsString(json)));
                }
            });
        }

        /**
         * Same answer shape as jsGetMusicList, but uses the "NET_TCP_JSSS" transport and the sbk
         * scene list.
         */
        @JavascriptInterface
        public void jsGetMusicSceneList(String deviceJson) {
            final AutoAddActivity activity = (AutoAddActivity)this.activityRef.get();
            if(activity == null) return;
            H5SendData.H5Device device = gson.fromJson(deviceJson, H5SendData.H5Device.class);
            String deviceId = device.getDeviceId();
            BackgroundMusicApi api = new BackgroundMusicApi(activity.getMqttServer(), activity.getUserIdHash(), activity.getHostId(), "NET_TCP_JSSS");
            api.sbkGetScene(deviceId, api.getRandomSeq(), new ErrorToastCallback<List<SBKSong>>() {
                @Override
                public void onSuccess(List<SBKSong> songList, int code, String message) {
                    H5MusicList h5MusicList = new H5MusicList();
                    if(songList == null || songList.isEmpty()){
                        h5MusicList.setErrorCode("-1");
                    } else {
                        h5MusicList.setErrorCode(message);
                        List<H5MusicList.Music> musicList = new ArrayList<>();
                        for(SBKSong item : songList){
                            H5MusicList.Music music = new H5MusicList.Music();
                            music.setId(item.getId());
                            music.setName(item.getName());
                            musicList.add(music);
                        }
                        h5MusicList.setMusicList(musicList);
                    }
                    String json = gson.toJson(h5MusicList);
                    activity.evaluateJavascript(String.format("jsRespondsGetMusicSceneList('%s')", escapeJsString(json)));
                }

                @Override
                public void onFailure(int code, String message) {
                    H5MusicList h5MusicList = new H5MusicList();
                    h5MusicList.setErrorCode("-1");
                    String json = gson.toJson(h5MusicList);
                    activity.evaluateJavascript(String.format("jsRespondsGetMusicSceneList('%s')", escapeJsString(json)));
                }
            });
        }

        /**
         * Only the first trigger and the first automation in the payload are published. errorCode
         * "0" means only that publishing was scheduled; the server's result shows later as a
         * toast, or as the activity finishing.
         */
        @JavascriptInterface
        public void jsSaveAuto(String data){
            AutoAddActivity activity = (AutoAddActivity)this.activityRef.get();
            if(activity == null) return;
            H5AutoDetailRecv recv = gson.fromJson(data, H5AutoDetailRecv.class);
            String result;
            if(recv == null){
                result = "-1";
            } else {
                List<AutoConditionCreatePublish> conditionList = recv.getTrigger();
                List<AutoCreatePublish> autoList = recv.getAutomation();
                activity.publishAutoWithCondition(conditionList.get(0), autoList.get(0));
                result = "0";
            }
            String respond = String.format("jsRespondsToSaveAuto('{\"errorCode\":\"%s\"}')", result);
            activity.evaluateJavascript(respond);
        }

        private H5Type parseType(String json){
            return gson.fromJson(json, H5Type.class);
        }

        /**
         * Escapes each character for a single-quoted JavaScript literal. Backslashes are doubled
         * so that escapes added here are not reinterpreted. Newline, carriage return, U+2028 and
         * U+2029 are escaped because each one ends a JavaScript string literal. For example, it's
         * becomes it\'s. Other control characters pass through unchanged.
         */
        private static String escapeJsString(String s) {
            StringBuilder sb = new StringBuilder(s.length() + 16);
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '\\': sb.append("\\\\"); break;
                    case '\'': sb.append("\\'"); break;
                    case '"': sb.append("\\\""); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\u2028': sb.append("\\u2028"); break;
                    case '\u2029': sb.append("\\u2029"); break;
                    default: sb.append(c);
                }
            }
            return sb.toString();
        }
    }

    /** 下面给条件下发 */
    private void publishAutoWithCondition(AutoConditionCreatePublish conditionPublish, AutoCreatePublish autoPublish) {
        // Posting moves the work from the bridge thread to the main thread, where
        // CreateConditionTask shows the wait dialog.
        webView.post(new CreateConditionTask(this, conditionPublish, autoPublish));
    }

    /**
     * Second step of saving, called by CreateConditionCallback after the condition exists. Both
     * outcomes close the wait dialog. Success also shows a toast, returns RESULT_OK and finishes.
     */
    void publishAuto(AutoCreatePublish autoPublish){
        autoApi.createAuto(autoPublish, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int code, String message) {
                dismissLoading();
                showToast(R.string.create_success);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                dismissLoading();
                super.onFailure(code, message);
            }
        });
    }

    /**
     * Reads this host's records from the database and turns each one into a scene for the action
     * picker: key becomes the id, type the name, online the image and dateCode the room.
     */
    private void waitForUnzip(){
        // Cleared before the asynchronous load appends, so scenes are not duplicated; errors are
        // only logged and leave the list empty.
        sceneList.clear();
        Observable.just(getHostId()).map(new Function<String, List<RecordEntity>>() {
            @Override
            public List<RecordEntity> apply(String hostId) throws Exception {
                return AppDatabase.getInstance().recordDao().getRecordsByHostId(hostId);
            }
        }).compose(bindToLifecycle()).compose(RxUtils.applySchedulers()).subscribe(new Consumer<List<RecordEntity>>() {
            @Override
            public void accept(List<RecordEntity> recordEntities) throws Exception {
                for(RecordEntity recordEntity : recordEntities){
                    H5SendData.H5Scene h5Scene = new H5SendData.H5Scene();
                    h5Scene.setSceneId(recordEntity.getKey());
                    h5Scene.setSceneName(recordEntity.getType());
                    h5Scene.setSceneImg(recordEntity.getOnline());
                    h5Scene.setRoom(recordEntity.getDateCode());
                    sceneList.add(h5Scene);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.e(throwable, "getScenes");
            }
        });
    }
}
