/*
 * Drives a voice-control screen. Speech recognized by SpeechManager is shown as a chat message,
 * matched against stored commands, and turned into scene or device control calls. Recognition
 * results arrive through speechListener, are joined into text by onResult, and pass to
 * processVoiceText. That method first looks the text up as a custom command and, on any error
 * there, falls back to keyword parsing in handleCommand. The active host id comes from SceneConfig
 * events on RxBus; every database lookup filters by it, and the lazily built SceneApi and
 * DeviceBaseApi are dropped whenever it changes.
 */
package com.alnonix.lmiotappv4.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.SceneApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.VoiceResult;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.db.entity.ListItemEntity;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.ui.activity.MainActivity;
import com.alnonix.lmiotappv4.ui.adapter.MainVoiceAdapter;
import com.alnonix.lmiotappv4.ui.base.BaseFragment;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.alnonix.lmiotappv4.view.RippleBackground;
import com.alnonix.lmiotappv4.voice.VoiceCustomActivity;
import com.alnonix.lmiotappv4.voice.VoiceCustomListActivity;
import com.alnonix.lmiotappv4.voice.VoiceRecognizerListener;
import com.alnonix.lmiotappv4.voice.SpeechManager;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class VoiceFragment extends BaseFragment {

    /**
     * Id of the current host, taken from the name of the latest SceneConfig posted on RxBus. It
     * stays null until one arrives, and while it is empty processVoiceText answers with the
     * no-host message instead of looking anything up.
     */
    private String hostId;
    private Gson gson;

    /**
     * True until the fragment is first shown, so onHiddenChanged starts listening automatically
     * only once; later sessions are started through resumeListening.
     */
    private boolean needsInit = true;

    /**
     * Both APIs are created on first use and reset to null by subscribeHostLogin when the host id
     * changes, so the next call rebuilds them for the new host.
     */
    private DeviceBaseApi deviceApi;
    private SceneApi sceneApi;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding only resets the listening indicator; it does not call stopListening on
        // SpeechManager.
        if (hidden) {
            setListeningState(false);
        } else {
            if (needsInit) {
                startListening();
                needsInit = false;
            }
        }
    }

    @SuppressLint("CheckResult")
    private void processVoiceText(final String text) {
        // Recognition is stopped before anything else, so a session ends on every result handed
        // here, whether or not the text is usable.
        SpeechManager.getInstance().stopListening();

        if (TextUtils.isEmpty(text)) {
            addMessage(2, "您好像没有说话哦");
            return;
        }

        if (TextUtils.isEmpty(hostId)) {
            addMessage(2, getString(R.string.no_host));
            return;
        }

        // The lookup runs through RxUtils.applySchedulers and is bound to the fragment lifecycle.
        // A text with no stored custom command makes map return null, which RxJava 2 rejects as an
        // error. The error consumer below is therefore the normal route for every utterance that
        // is not a custom command.
        Observable.just(text)
                .map(new Function<String, ListItemEntity>() {
                    @Override
                    public ListItemEntity apply(String s) {
                        return AppDatabase.getInstance().listItemDao().findByText(s);
                    }
                })
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(new Consumer<ListItemEntity>() {
                    @Override
                    public void accept(ListItemEntity listItemEntity) throws Exception {
                        // A matched command that is disabled is reported and spoken but not run.
                        if (!listItemEntity.isEnabled()) {
                            String msg = getString(R.string.main_voice_not_enable);
                            addMessage(2, msg);
                            SpeechManager.getInstance().speak(context, msg);
                        } else {
                            // The reply uses the entity's icon field as its format argument, and
                            // its address field serves as the scene id.
                            String msg = getString(R.string.main_voice_command_success, listItemEntity.getIcon());
                            String sceneId = listItemEntity.getAddress();

                            runScene(sceneId);

                            addMessage(2, msg);
                            SpeechManager.getInstance().speak(context, msg);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure of the custom-command lookup, including no match, falls back
                        // to keyword parsing of the same text.
                        handleCommand(text);
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void subscribeHostLogin() {
        // The subscription lives until the fragment's DESTROY event, so host changes are tracked
        // even while the fragment is hidden.
        RxBus.getInstance()
                .toObservable(SceneConfig.class)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<SceneConfig>() {
                    @Override
                    public void accept(SceneConfig sceneConfig) throws Exception {
                        // A different host name invalidates both cached APIs, because each was
                        // built with the old host id; a repeated event for the same host keeps
                        // them.
                        if (!TextUtils.equals(hostId, sceneConfig.getName())) {
                            sceneApi = null;
                            deviceApi = null;
                        }
                        hostId = sceneConfig.getName();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(throwable, "registerHostLoginEvent");
                    }
                });
    }


    private void startListening() {
        // Guard so that a second call while a session is running does not restart the recognizer.
        if (SpeechManager.getInstance().isListening()) return;
        SpeechManager.getInstance().startListening(context, speechListener);
    }

    /**
     * Callbacks from the recognizer. The begin and end events only drive the ripple indicator,
     * while results and errors add chat messages.
     */
    private final VoiceRecognizerListener speechListener = new VoiceRecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            setListeningState(true);
        }

        @Override
        public void onEndOfSpeech() {
            setListeningState(false);
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            try {
                // Gson is built on the first result and reused for later ones.
                if (gson == null) {
                    gson = GsonUtil.newGson();
                }
                VoiceResult voiceResult = gson.fromJson(results.getResultString(), VoiceResult.class);
                if (voiceResult == null) return;

                StringBuilder sb = new StringBuilder();

                // A last result with sn 1 yields empty text, which processVoiceText answers with
                // the did-not-speak message. A last result with sn 2 is dropped. Every other
                // result is flattened by concatenating each cw word of each ws entry in order,
                // skipping entries whose cw list is null; for example, words "a" then "b","c" give
                // "abc".
                int sn = voiceResult.getSn();
                if (isLast && sn == 1) {
                    sb.append("");
                } else if (isLast && sn == 2) {
                    return;
                } else {
                    List<VoiceResult.Ws> ws = voiceResult.getWs();
                    if (ws == null) return;
                    for (int i = 0; i < ws.size(); i++) {
                        List<VoiceResult.Ws.Cw> cw = ws.get(i).getCw();
                        if (cw == null) continue;
                        for (int j = 0; j < cw.size(); j++) {
                            sb.append(cw.get(j).getW());
                        }
                    }
                }

                // Each result that gets here, final or not, is shown as a message with from 1 and
                // then processed; an empty text is shown as "..." by addMessage.
                setListeningState(false);

                addMessage(1, sb.toString());

                processVoiceText(sb.toString());

            } catch (Exception e) {
                // Parse or processing failures are only printed, so a bad result produces no
                // message.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            // Errors are shown in the list as a reply but not spoken.
            String errDesc = speechError.getErrorDescription();
            addMessage(2, errDesc);
        }
    };


    @Override
    protected void initView() {
        // Host tracking is subscribed first, so hostId is filled as soon as a SceneConfig is
        // posted.
        subscribeHostLogin();

        // SpeechManager is initialized here, before any startListening call can come from
        // onHiddenChanged or resumeListening.
        SpeechManager.getInstance()
                .init(context);

        Toolbar toolbar = (Toolbar) findView(R.id.fragment_voice_toolbar);
        toolbar.inflateMenu(R.menu.main_voice);
        // Any menu item opens the custom command list; returning false leaves the click
        // unconsumed.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                startActivity(new Intent(context, VoiceCustomListActivity.class));
                return false;
            }
        });

        listenerLayout = (FrameLayout) findView(R.id.fragment_voice_listener_layout);
        rippleBackground = (RippleBackground) findView(R.id.fragment_voice_listener_rb);

        recyclerView = (RecyclerView) findView(R.id.fragment_voice_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MainVoiceAdapter(new ArrayList<MainVoiceAdapter.VoiceMessage>());
        // The custom-command icon on a message opens VoiceCustomActivity prefilled with the
        // content of the message one position before the clicked one. A null item from the adapter
        // ends the handler.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                if (view.getId() == R.id.item_rv_voice_machine_custom_iv) {
                    MainVoiceAdapter.VoiceMessage msg = adapter.getItem(i - 1);
                    if (msg == null) return;

                    startActivity(VoiceCustomActivity.createIntent(context, -1, msg.getContent()));
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }


    /**
     * Public entry for restarting recognition after the first automatic start; it does nothing
     * while a session is already listening.
     */
    public void resumeListening() {
        startListening();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_voice;
    }

    /**
     * Same lazy construction as setDevicePower: the hostId is fixed when the first scene runs
     * after the host changes.
     */
    private void runScene(String sceneId) {
        // The scene run is fire-and-forget: callers add their success reply right after this
        // returns, without waiting for the callback.
        if (sceneApi == null) {
            String mqttServer = ((MainActivity) context).getMqttServer();
            String userIdHash = ((MainActivity) context).getUserIdHash();
            sceneApi = new SceneApi(mqttServer, userIdHash, hostId);
        }

        sceneApi.controlScene(sceneId, new ErrorToastCallback<>());
    }

    /**
     * Returns true when the text left after stripping keywords is empty, after posting and
     * speaking the not-supported reply. handleCommand also calls it with an empty string to give
     * that reply for text with no known keyword.
     */
    private boolean rejectUnsupported(String txt) {
        if (TextUtils.isEmpty(txt)) {
            String msg = getString(R.string.main_voice_not_support);
            addMessage(2, msg);
            SpeechManager.getInstance().speak(context, msg);
            return true;
        }
        return false;
    }

    /*
     * UI
     */
    private RecyclerView recyclerView;
    private MainVoiceAdapter adapter;
    private FrameLayout listenerLayout;
    private RippleBackground rippleBackground;

    /**
     * The isRippling checks keep start and stop calls from repeating when the state is already
     * set; the listener layout is visible only while listening.
     */
    private void setListeningState(boolean listening) {
        if (listening) {
            if (!rippleBackground.isRippling()) {
                rippleBackground.startRipple();
            }
            listenerLayout.setVisibility(View.VISIBLE);
        } else {
            if (rippleBackground.isRippling()) {
                rippleBackground.stopRipple();
            }
            listenerLayout.setVisibility(View.GONE);
        }
    }

    private void addMessage(int from, String contentStr) {
        // The adapter is null until initView runs, so messages from earlier callbacks are dropped.
        if (adapter == null) return;

        // Empty content is shown as "..." rather than as a blank bubble.
        String content = TextUtils.isEmpty(contentStr) ? "..." : contentStr;

        MainVoiceAdapter.VoiceMessage msg = new MainVoiceAdapter.VoiceMessage(from, content);
        adapter.addData(msg);
        // Scrolling to the last index keeps the newest message visible.
        if (recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @SuppressLint("CheckResult")
    private void handleCommand(final String text) {
        // Keywords are tested in this order and the first one contained wins, so a text holding
        // both the open and the close keyword is treated as open. replace removes every occurrence
        // of the keyword; for example, 打开X gives device name X.
        if (text.contains("打开")) {
            final String deviceName = text.replace("打开", "");
            if (rejectUnsupported(deviceName)) return;

            // The device is looked up by host id and the stripped name. A missing device reaches
            // the failure consumer the same way as in processVoiceText, so setDevicePower only
            // receives a found device.
            Observable.just(deviceName)
                    .map(new Function<String, DeviceDetail>() {
                        @Override
                        public DeviceDetail apply(String s) {
                            return AppDatabase.getInstance().deviceDetailDao().findByName(hostId, s);
                        }
                    })
                    .compose(bindToLifecycle())
                    .compose(RxUtils.applySchedulers())
                    .subscribe(new Consumer<DeviceDetail>() {
                        @Override
                        public void accept(DeviceDetail deviceDetail) throws Exception {
                            // The success reply is spoken and listed before the control call is
                            // issued, so it does not reflect the device's response.
                            String callback = getString(R.string.main_voice_on_success, deviceName);
                            SpeechManager.getInstance().speak(context, callback);
                            addMessage(2, callback);
                            setDevicePower(deviceDetail, true);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            String callback = getString(R.string.main_voice_on_failure, deviceName);
                            SpeechManager.getInstance().speak(context, callback);
                            addMessage(2, callback);
                        }
                    });
        } else if (text.contains("关闭")) {
            final String deviceName = text.replace("关闭", "");
            if (rejectUnsupported(deviceName)) return;

            // Same lookup as the open branch; only the reply strings and the false power flag
            // differ.
            Observable.just(deviceName)
                    .map(new Function<String, DeviceDetail>() {
                        @Override
                        public DeviceDetail apply(String s) {
                            return AppDatabase.getInstance().deviceDetailDao().findByName(hostId, s);
                        }
                    })
                    .compose(bindToLifecycle())
                    .compose(RxUtils.applySchedulers())
                    .subscribe(new Consumer<DeviceDetail>() {
                        @Override
                        public void accept(DeviceDetail deviceDetail) throws Exception {
                            String callback = getString(R.string.main_voice_off_success, deviceName);
                            SpeechManager.getInstance().speak(context, callback);
                            addMessage(2, callback);
                            setDevicePower(deviceDetail, false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            String callback = getString(R.string.main_voice_on_failure, deviceName);
                            addMessage(2, callback);
                            SpeechManager.getInstance().speak(context, callback);
                        }
                    });
        } else if (text.contains("执行")) {
            // Both the execute keyword and 情景 are stripped, so 执行情景Y and 执行Y both look up scene Y.
            final String sceneName = text.replace("执行", "").replace("情景", "");
            if (rejectUnsupported(sceneName)) return;

            Observable.just(sceneName)
                    .map(new Function<String, RecordEntity>() {
                        @Override
                        public RecordEntity apply(String s) {
                            return AppDatabase.getInstance().recordDao().findByName(hostId, s);
                        }
                    })
                    .compose(bindToLifecycle())
                    .compose(RxUtils.applySchedulers())
                    .subscribe(new Consumer<RecordEntity>() {
                        @Override
                        public void accept(RecordEntity record) throws Exception {
                            String msg = getString(R.string.main_voice_execute_success, sceneName);
                            // The record key is the scene id passed to runScene.
                            String sceneId = record.getKey();

                            runScene(sceneId);

                            addMessage(2, msg);
                            SpeechManager.getInstance().speak(context, msg);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            String callback = getString(R.string.main_voice_execute_failure, sceneName);
                            addMessage(2, callback);
                            SpeechManager.getInstance().speak(context, callback);
                        }
                    });
        } else {
            // Text with none of the three keywords gets the not-supported reply.
            rejectUnsupported("");
        }
    }

    /**
     * The API is built on first use with the hostId of that moment and then reused until the
     * host changes. The cast
     * requires the fragment to be hosted by MainActivity.
     */
    private void setDevicePower(DeviceDetail deviceDetail, boolean isOn) {
        if (deviceApi == null) {
            String mqttServer = ((MainActivity) context).getMqttServer();
            String userIdHash = ((MainActivity) context).getUserIdHash();
            deviceApi = new DeviceBaseApi(mqttServer, userIdHash, hostId);
        }

        // Id, type and zone come from the stored DeviceDetail; the type is passed to controlDevice
        // unchanged.
        String deviceId = deviceDetail.getDeviceId();
        String deviceType = deviceDetail.getDeviceType();
        String zoneId = deviceDetail.getZoneId();

        // The curtain check uses type and zone id joined into one string. Curtains take "open" and
        // "close", and every other device takes "on" and "off".
        boolean isCurtain = DeviceTypeUtils.getInstant().isCurtain(deviceType + zoneId);
        String powerState;
        if (isOn) {
            powerState = isCurtain ? "open" : "on";
        } else {
            powerState = isCurtain ? "close" : "off";
        }

        // The chosen state string is sent with the id and type, and the outcome is reported only
        // to ErrorToastCallback.
        deviceApi.controlDevice(deviceId, deviceType, powerState, new ErrorToastCallback<>());
    }

}
