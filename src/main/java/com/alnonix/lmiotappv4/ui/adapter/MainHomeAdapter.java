/*
 * Drives a home list of devices (type 1), scenes (type 2) and areas (type 3). When controllable, a
 * tap sends an on/off or run command through SDK APIs that are created lazily. setNewData filters
 * and indexes items, swaps them into mData, then asks DeviceSyncManager for the state of every
 * tracked device id. State reports from HostReportMsgApi go to DeviceListBinder along with the
 * shared positionById and stateById maps. Each row's order field carries its progress state across
 * rebinds: -3 pending, 100 success, -1 failure, -2 otherwise. Detaching disposes every
 * subscription and releases both helpers.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.AreaApi;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.SceneApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.SceneRepository;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.db.entity.DeviceState2;
import com.alnonix.lmiotappv4.db.entity.HomeItem;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;
import com.alnonix.lmiotappv4.ui.activity.area.SecondaryAreaDetailActivity;
import com.alnonix.lmiotappv4.ui.activity.device.DeviceDetailActivity;
import com.alnonix.lmiotappv4.ui.activity.scene.SceneAddActivity;
import com.alnonix.lmiotappv4.util.ClickThrottle;
import com.alnonix.lmiotappv4.util.DensityUtils;
import com.alnonix.lmiotappv4.util.DeviceUtils;
import com.alnonix.lmiotappv4.util.FeedbackPlayer;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.alnonix.lmiotappv4.view.ControlProgress;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MainHomeAdapter extends BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder> {

    /**
     * Owns every subscription this adapter starts, including the state listener from the
     * constructor. It is disposed on detach, and after that RxJava disposes anything added to it
     * at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Maps a device id (the item description) to its adapter position. It is filled only for items
     * whose communication mode passes DeviceListBinder.isBridgeType, and its keys are the ids sent
     * to fetchDevicesState.
     */
    private final HashMap<String, Integer> positionById = new HashMap<>();
    /**
     * Last known state for each tracked id. indexPositions adds an empty string for ids it has not
     * seen and never overwrites, and a device tap stores the state it just sent.
     */
    private final HashMap<String, String> stateById = new HashMap<>();
    /**
     * When false, rows get a fixed background and 4dp margins and no tap, long-press or progress
     * wiring, and both the state fetch and state reports are skipped.
     */
    private boolean controllable;
    private SceneApi sceneApi;
    private AreaApi areaApi;
    /**
     * account, accessToken and hostId are read when an API is first built on a tap, so they must
     * be set before the first tap; only hostId is pushed into APIs that already exist.
     */
    private String account;
    private String accessToken;
    private String hostId;
    private DeviceBaseApi deviceApi;
    private DeviceListBinder stateNotifier;
    private DeviceSyncManager reporter;

    /**
     * The three type ids registered here match the cases in convert and the filter in setNewData.
     * The state listener is registered during construction, while positionById is still empty.
     */
    public MainHomeAdapter(Context context, List<HomeItem> data, boolean controllable) {
        super(data);
        mContext = context;
        this.controllable = controllable;
        addItemType(1, R.layout.item_rv_device_list);
        addItemType(2, R.layout.item_rv_scene_list);
        addItemType(3, R.layout.item_rv_area_secondary);
        stateNotifier = new DeviceListBinder();
        reporter = new DeviceSyncManager();
        registerStateListener();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cancels the state listener and any pending load or database lookup; clear then empties
        // the container.
        disposables.dispose();
        disposables.clear();
        if (reporter != null) {
            reporter.release();
        }
        if (stateNotifier != null) {
            stateNotifier.clearHandlers();
        }
    }

    @Override
    public void setNewData(@Nullable List<HomeItem> data) {
        // A null list is ignored, so the rows on screen stay as they are.
        if (data == null) {
            return;
        }
        disposables.add(Observable.fromIterable(data)
                .filter(new Predicate<HomeItem>() {
                    @Override
                    public boolean test(HomeItem homeItem) {
                        // Type 0 and unknown types are dropped, as are rows whose payload for
                        // their type is missing, so the bind methods receive only complete rows.
                        if (homeItem.getItemType() == 0) {
                            return false;
                        } else if (homeItem.getItemType() == 1) {
                            return homeItem.getDevice() != null;
                        } else if (homeItem.getItemType() == 2) {
                            return homeItem.getData() != null;
                        } else if (homeItem.getItemType() == 3) {
                            return homeItem.getState() != null;
                        } else {
                            return false;
                        }
                    }
                })
                .toList()
                .map(new Function() {
                    public List<HomeItem> indexPositions(List<HomeItem> items) {
                        // Rebuilt on every load, so ids no longer listed keep no old position.
                        positionById.clear();
                        int size = items.size();
                        for (int i = 0; i < size; i++) {
                            HomeItem item = items.get(i);
                            if (item.getItemType() == -1) {
                                continue;
                            }
                            String mapping = item.getDevice() != null
                                    ? item.getDevice().getCommunicationMode()
                                    : "";
                            // Keys are item descriptions, so if two rows share a description, only
                            // the later position is kept.
                            if (DeviceListBinder.isBridgeType(mapping)) {
                                String key = item.getDescription();
                                positionById.put(key, i);
                                // Known states survive a reload; only new ids get an empty
                                // placeholder.
                                if (!stateById.containsKey(key)) {
                                    stateById.put(key, "");
                                }
                            }
                        }
                        return items;
                    }

                    @Override
                    public Object apply(Object o) {
                        // The raw Function receives Object; the value is the list emitted by
                        // toList.
                        List<HomeItem> items = (List<HomeItem>) o;
                        return indexPositions(items);
                    }
                })
                .compose(RxUtils.ioMainSingleTransformer())
                .subscribe(new Consumer<List<HomeItem>>() {
                    @Override
                    public void accept(List<HomeItem> homeItems) {
                        // On the first load, the whole list is replaced and redrawn.
                        if (mData == null || mData.isEmpty()) {
                            mData = (homeItems == null ? new ArrayList<HomeItem>() : homeItems);
                            setNotDoAnimationCount(-1);
                            notifyDataSetChanged();
                        } else {
                            // With fewer rows than before, the whole list is redrawn rather than
                            // notified by ranges.
                            if (homeItems != null && mData.size() > homeItems.size()) {
                                mData = homeItems;
                                setNotDoAnimationCount(-1);
                                notifyDataSetChanged();
                            } else {
                                int oldSize = mData.size();
                                mData = homeItems;
                                setNotDoAnimationCount(-1);
                                // With the same number of rows or more, the old rows are rebound in
                                // place and the rows past them are announced as inserted.
                                notifyItemRangeChanged(getHeaderLayoutCount(), oldSize);
                                // For 5 old rows and 8 new ones with no header, rows 0 to 4 are
                                // rebound and 3 rows are inserted from position 5.
                                notifyItemRangeInserted(getHeaderLayoutCount() + oldSize, mData.size() - oldSize);
                            }
                        }
                        // Runs after every successful load, so each reload asks again for the
                        // state of all tracked ids.
                        reportTrackedDevices();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "setNewData");
                    }
                })
        );
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * APIs already built get the new host at once; APIs not yet built pick it up when first
     * created on a tap.
     */
    public void setHostId(String hostId) {
        this.hostId = hostId;
        if (deviceApi != null) {
            deviceApi.setHostId(hostId);
        }

        if (sceneApi != null) {
            sceneApi.setHostId(hostId);
        }
        if (areaApi != null) {
            areaApi.setHostId(hostId);
        }
    }


    @Override
    protected void convert(@NonNull BaseViewHolder holder, HomeItem item) {
        // Non-controllable rows get the background and a 4dp top and bottom margin on each bind.
        if (!controllable) {
            holder.itemView.setBackgroundResource(R.drawable.layer_list_home_sort_bg);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            params.topMargin = DensityUtils.dpToPx(4.0F);
            params.bottomMargin = DensityUtils.dpToPx(4.0F);
            holder.itemView.setLayoutParams(params);
        }
        // Dispatches on the holder's view type, which comes from the item type registered in the
        // constructor.
        switch (holder.getItemViewType()) {
            case 1:
                bindDevice(holder, item);
                break;
            case 2:
                bindScene(holder, item);
                break;
            case 3:
                bindArea(holder, item);
                break;
        }
    }

    private void bindDevice(BaseViewHolder helper, HomeItem item) {
        if (item == null) {
            return;
        }
        DeviceDetail device = item.getDevice();
        if (device == null) {
            return;
        }
        // The binder draws the device row in both modes; only the control wiring below depends on
        // controllable.
        stateNotifier.bindDevice(helper, device);
        if (!controllable) {
            return;
        }

        String id = item.getDescription();
        // Device type and zone id are joined, with null parts treated as empty, into the type
        // string used by DeviceTypeUtils, the control call and the device screens.
        String type = DeviceSyncManager.nullToEmpty(device.getDeviceType()) + DeviceSyncManager.nullToEmpty(device.getZoneId());
        // 开关进度条
        ControlProgress progress = helper.getView(R.id.item_rv_device_control_progress);
        bindProgressListener(item, progress);
        // Replays the state that the last tap or reply left in order, then resets order to -2, so
        // a later rebind shows -2 unless a new tap or reply sets order again.
        applyProgressState(item.getOrder(), progress);
        item.setOrder(-2);
        // Only switch types that are not lights toggle on tap; every other device opens its device
        // screen instead.
        boolean canControl = DeviceTypeUtils.getInstant().isSwitch(type) &&
                !DeviceTypeUtils.getInstant().supportLight(type);
        if (canControl) {
            progress.setVisibility(View.VISIBLE);
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ClickThrottle.isRapidClick, with 500 ms, decides whether this tap is dropped
                    // before any command is sent.
                    if (ClickThrottle.isRapidClick(view, 500L)) {
                        return;
                    }
                    FeedbackPlayer.getInstance().applyPreferences(mContext.getApplicationContext());
                    if (deviceApi == null) {
                        // Built on the first tap with the account, token and host set at that
                        // moment.
                        deviceApi = new DeviceBaseApi(account, accessToken, hostId);
                    }
                    String state;
                    // getStatus holds the on/off state here. Any value other than "on" toggles to
                    // "on".
                    if (TextUtils.equals(device.getStatus(), "on")) {
                        state = "off";
                    } else {
                        state = "on";
                    }
                    // The new state is stored on the device and in stateById before the command is
                    // sent.
                    device.setStatus(state);
                    stateById.put(id, state);
                    deviceApi.controlDevice(id, type, state, new ErrorToastCallback<String>() {
                        @Override
                        public void onFailure(int code, String message) {
                            progress.setProgress(-1);
                        }
                    });
                    // The interim value shows right after sending, and order -3 marks a pending
                    // command for the next rebind.
                    progress.setProgress(randomProgress());
                    item.setOrder(-3);
                }
            });
        } else {
            progress.setVisibility(View.GONE);
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedbackPlayer.getInstance().applyPreferences(mContext.getApplicationContext());
                    DeviceUtils.startDeviceActivity(mContext, hostId, id, type);
                }
            });
        }
        helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Infrared child types consume the long press without opening anything; other
                // types open DeviceDetailActivity for this id.
                if (DeviceTypeUtils.getInstant().isInfraredChild(type)) {
                    return true;
                }
                mContext.startActivity(DeviceDetailActivity.createIntent(mContext, id));
                return true;
            }
        });
    }

    /**
     * The count text is hidden and the all-on/all-off layout shown in both modes; the buttons are
     * wired only when controllable.
     */
    private void bindArea(BaseViewHolder helper, HomeItem item) {
        String id = item.getDescription();
        DeviceState2 area = item.getState();
        if (area == null) {
            return;
        }
        String type = area.getType();
        helper.setText(R.id.item_rv_area_second_title_tv, area.getValue());
        helper.setImageResource(R.id.item_rv_area_second_icon_iv,
                ResourceIconUtils.getAreaIcon(area.getExtra()));
        helper.setVisible(R.id.item_rv_area_second_count_tv, false);
        helper.setVisible(R.id.item_rv_area_second_control_layout, true);
        if (!controllable) {
            return;
        }
        final ControlProgress progress = helper.getView(R.id.item_rv_area_second_control_progress);
        progress.setVisibility(View.VISIBLE);
        bindProgressListener(item, progress);
        applyProgressState(item.getOrder(), progress);
        item.setOrder(-2);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isRapidClick(v, 500L)) {
                    return;
                }
                FeedbackPlayer.getInstance().applyPreferences(mContext.getApplicationContext());
                if (areaApi == null) {
                    areaApi = new AreaApi(account, accessToken, hostId);
                }
                // One listener serves both buttons: the all-on button's id picks "on" and any
                // other view picks "off".
                String state = v.getId() == R.id.item_rv_area_second_all_on
                        ? "on" : "off";
                areaApi.controlAllDevicesInArea(id, type, state, new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String result, int code, String message) {
                        // Success and failure each store their result in order, so a rebind
                        // replays it through applyProgressState.
                        progress.setProgress(100);
                        item.setOrder(100);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        progress.setProgress(-1);
                        item.setOrder(-1);
                    }
                });
                progress.setProgress(randomProgress());
                item.setOrder(-3);
            }
        };
        helper.getView(R.id.item_rv_area_second_all_on).setOnClickListener(listener);
        helper.getView(R.id.item_rv_area_second_all_off).setOnClickListener(listener);

        helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                openAreaDetail(id);
                return true;
            }
        });
    }

    private void bindScene(BaseViewHolder helper, HomeItem item) {
        String id = item.getDescription();
        RecordEntity scene = item.getData();
        if (scene == null) {
            return;
        }
        helper.setText(R.id.item_rv_scene_list_title_tv, scene.getType());
        helper.setImageResource(R.id.item_rv_scene_list_icon_iv, ResourceIconUtils.getSceneLogo(scene.getOnline()));
        if (!controllable) {
            return;
        }
        // 开关进度条
        final ControlProgress progress = helper.getView(R.id.item_rv_scene_list_control_progress);
        progress.setVisibility(View.VISIBLE);
        bindProgressListener(item, progress);
        applyProgressState(item.getOrder(), progress);
        item.setOrder(-2);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isRapidClick(v, 500L)) {
                    return;
                }
                FeedbackPlayer.getInstance().applyPreferences(mContext.getApplicationContext());
                if (sceneApi == null) {
                    sceneApi = new SceneApi(account, accessToken, hostId);
                }
                sceneApi.controlScene(id, new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String result, int code, String message) {
                        progress.setProgress(100);
                        item.setOrder(100);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        progress.setProgress(-1);
                        item.setOrder(-1);
                    }
                });
                progress.setProgress(randomProgress());
                item.setOrder(-3);
            }
        });
        helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                editScene(id);
                return true;
            }
        });
    }

    /**
     * Looks the scene up by the current hostId and id inside an RxUtils.runDb action. If it is
     * found, a nested RxUtils.runUi action opens SceneAddActivity with the value 2 and the
     * converted scene. A missing record does nothing.
     */
    private void editScene(String id) {
        disposables.add(RxUtils.runDb(new Action() {
            @Override
            public void run() {
                RecordEntity scene = AppDatabase.getDatabase().getSceneDao()
                        .findScene(hostId, id);
                if (scene == null) {
                    return;
                }
                disposables.add(RxUtils.runUi(new Action() {
                    @Override
                    public void run() {
                        Intent intent = SceneAddActivity.createIntent(mContext,
                                2, SceneRepository.toScene(scene));
                        mContext.startActivity(intent);
                    }
                }));
            }
        }));
    }

    /**
     * Works like editScene: a missing area is ignored; otherwise its name, type, value and extra
     * are passed to SecondaryAreaDetailActivity.
     */
    private void openAreaDetail(String id) {
        disposables.add(RxUtils.runDb(new Action() {
            @Override
            public void run() {
                DeviceState2 area = AppDatabase.getDatabase().getAreaDao().findArea(hostId, id);
                if (area == null) {
                    return;
                }
                disposables.add(RxUtils.runUi(new Action() {
                    @Override
                    public void run() {
                        SecondaryAreaDetailActivity.start(mContext, area.getName(),
                                area.getType(), area.getValue(), area.getExtra());
                    }
                }));
            }
        }));
    }

    /**
     * Requests the state of every id in positionById in one call, using the current account, token
     * and host. Nothing is sent when not controllable or when no device is tracked.
     */
    private void reportTrackedDevices() {
        if (!controllable) {
            return;
        }
        if (positionById.isEmpty() || reporter == null) {
            return;
        }
        ArrayList<String> deviceIds = new ArrayList<>(positionById.keySet());
        reporter.fetchDevicesState(account, accessToken, hostId, deviceIds);
    }

    /**
     * Subscribes once, at construction. Reports are ignored when not controllable, and each
     * non-null one is passed to the binder with this adapter, the disposables and both maps.
     */
    private void registerStateListener() {
        HostReportMsgApi api = new HostReportMsgApi();
        disposables.add(api.onDeviceStateChange().subscribe(new Consumer<DeviceStateRecv>() {
            @Override
            public void accept(DeviceStateRecv recv) {
                if (!controllable) {
                    return;
                }
                if (recv == null) {
                    return;
                }
                stateNotifier.onDeviceStateUpdate(MainHomeAdapter.this, disposables,
                        positionById, stateById, recv);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger.e(throwable, "registerDeviceStatesChangeEvent");
            }
        }));
    }

    // Interim progress shown while waiting for the reply, between 85 and 95
    private int randomProgress() {
        // nextInt(95) gives 0 to 94 and % 11 folds that to 0 to 10; for example, a draw of 47
        // gives 3 and a progress of 88.
        return new Random().nextInt(95) % 11 + 85;
    }

    /**
     * Positions are indexes into mData; an index outside it makes Collections.swap throw
     * IndexOutOfBoundsException.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (mData == null || mData.isEmpty()) {
            return;
        }
        Collections.swap(mData, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    private void bindProgressListener(final HomeItem item, ControlProgress progress) {
        // When the progress view reports state -1, order is reset to -2, so the failure is not
        // replayed on the next bind.
        progress.setOnStateChangeListener(new ControlProgress.OnStateChangeListener() {
            @Override
            public void onStateChanged(int state) {
                if (state == -1) {
                    item.setOrder(-2);
                }
            }
        });
    }

    /**
     * Turns the stored order into a progress value: 100, -1 and -3 pass through, and any other
     * order, including the -2 reset, shows -2.
     */
    private void applyProgressState(int order, ControlProgress progress) {
        if (order == 100) {
            progress.setProgress(100);
        } else if (order == -1) {
            progress.setProgress(-1);
        } else if (order == -3) {
            progress.setProgress(-3);
        } else {
            progress.setProgress(-2);
        }
    }
}
