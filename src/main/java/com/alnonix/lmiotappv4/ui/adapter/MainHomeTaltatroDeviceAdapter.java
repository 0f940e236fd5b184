/*
 * Drives a grid of home-screen device cells, plus an optional add cell, and keeps each cell's
 * icon, tint and status badge in step with device state. Lists arrive through setNewData or
 * updateData. Both reset every item's order marker, rebuild positionMap for bridge-type devices
 * and may ask DeviceSyncManager for their current states. The constructor subscribes to host
 * reports and to DeviceSyncManager completions, and both feed updateDeviceState, which finds the
 * row by id and rebinds it. For plain switches a tap sends a toggle command, shows a spinner and
 * starts a six-second ProgressHandler timeout, while the HomeItem order field carries this control
 * state between binds.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.rx_msg.GetDevicesStateComplete;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.db.entity.HomeItem;
import com.alnonix.lmiotappv4.ui.activity.device.DeviceDetailActivity;
import com.alnonix.lmiotappv4.util.ClickThrottle;
import com.alnonix.lmiotappv4.util.DensityUtils;
import com.alnonix.lmiotappv4.util.DeviceUtils;
import com.alnonix.lmiotappv4.util.FeedbackPlayer;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MainHomeTaltatroDeviceAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Sends control commands; setHostId keeps its host id in step with the hostId field.
     */
    private DeviceBaseApi deviceApi;
    /**
     * Fetches device states and reports them through observeDevicesStateComplete; released when
     * the adapter is detached.
     */
    private DeviceSyncManager stateStore;

    /**
     * Current rows, null until the first list arrives; getItemCount treats null as empty, while
     * onBindViewHolder reads it directly.
     */
    private List<HomeItem> items;

    private boolean normalMode = true;   // 是否为通常模式

    private OnItemClickListener itemClickListener;
    private OnItemChildClickListener itemChildClickListener;

    /**
     * Holds the two state subscriptions made in the constructor and every list-preparation chain;
     * cleared on detach.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Maps a device id, taken from the item's description, to its index in items. Any change of
     * order or length in items makes it stale until it is rebuilt.
     */
    private final HashMap<String, Integer> positionMap = new HashMap<>();

    /**
     * Last state written per device id, with an empty placeholder added when an id is first
     * tracked. No code in this class removes entries, so they outlive list replacements.
     */
    private final HashMap<String, String> stateMap = new HashMap<>();

    /**
     * Set by updateData with needOrder true and consumed by the next prepareItems result, which
     * then runs one state fetch.
     */
    private boolean orderPending;

    /**
     * Cells are square: a quarter of the screen width left after 48 dp. If dp2px(48) gives 144 on
     * a 1080-pixel-wide screen, each cell is (1080 - 144) / 4 = 234 pixels; integer division drops
     * any remainder.
     */
    private int itemHeight = (DensityUtils.getScreenWidth() - DensityUtils.dp2px(48.0F)) / 4;
    private int itemWidth = itemHeight;

    private String hostId;
    private String appId, appSecret;

    /**
     * Holds the theme's colorPrimary; its resourceId is passed as the color resource for lit and
     * non-sensor icons, so the attribute must resolve to a color resource.
     */
    private TypedValue mTypedValue;

    public MainHomeTaltatroDeviceAdapter(Context context, String appId, String appSecret, String hostId) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

        mTypedValue = new TypedValue();
        final Resources.Theme theme = this.context.getTheme();
        // With resolveRefs true the reference is followed, so resourceId names the resource behind
        // colorPrimary.
        theme.resolveAttribute(R.attr.colorPrimary, mTypedValue, true);

        deviceApi = new DeviceBaseApi(appId, appSecret, hostId);

        stateStore = new DeviceSyncManager();

        this.appId = appId;
        this.appSecret = appSecret;
        this.hostId = hostId;

        // Subscriptions are made once, before any list exists; updateDeviceState ignores ids until
        // positionMap has them, which also keeps it from reading items while items is null.
        registerStateListeners();
    }

    @NonNull
    public List<HomeItem> getData() {
        // A null list yields a fresh empty list, so changes made to that result are not kept.
        return items == null ? new ArrayList<>() : items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // clear disposes every subscription, including the state listeners from the constructor;
        // nothing subscribes them again, so a reattached adapter gets no further state updates.
        disposables.clear();

        if (deviceApi != null) {
            deviceApi.removeAllCallbacks();
        }

        if (stateStore != null) {
            stateStore.release();
        }
    }

    /**
     * 设置新数据，过滤掉没有设备的条目，并请求设备状态
     *
     * @param data 列表数据
     */
    public void setNewData(@NonNull List<HomeItem> data) {
        // The add entry, type -1, is kept and every other item without a DeviceDetail is dropped.
        // The map step and the subscriber run downstream of RxUtils.ioMainSingleTransformer, so
        // positionMap and items are written wherever it delivers results.
        disposables.add(Observable.fromIterable(data)
                .filter((Predicate<HomeItem>) homeItem -> {
                    int type = homeItem.getItemType();
                    // -1 为添加条目
                    if (type == -1) {
                        return true;
                    }
                    DeviceDetail deviceDetail = homeItem.getDevice();
                    return deviceDetail != null;
                })
                .toList()
                .compose(RxUtils.ioMainSingleTransformer())
                .map((io.reactivex.functions.Function<List<HomeItem>, List<HomeItem>>) datas -> {
                    positionMap.clear();
                    int size = datas.size();
                    for (int i = 0; i < size; i++) {
                        HomeItem homeItem = datas.get(i);
                        // Every kept item's order goes back to -2, which bindControlClick treats
                        // as no control in progress, so any pending, confirmed or failed marker
                        // from an earlier binding is dropped.
                        homeItem.setOrder(-2);
                        int itemType = homeItem.getItemType();
                        if (itemType != -1) {
                            DeviceDetail deviceDetail = homeItem.getDevice();
                            String communicationMode = deviceDetail != null ? deviceDetail.getCommunicationMode() : "";
                            if (DeviceListBinder.isBridgeType(communicationMode)) {
                                String id = homeItem.getDescription();
                                // Only bridge-type devices are tracked. The index points into
                                // the filtered list, which is the list updateDeviceState later
                                // reads as items.
                                positionMap.put(id, i);
                                if (!stateMap.containsKey(id)) {
                                    stateMap.put(id, "");
                                }
                            }
                        }
                    }

                    return datas;
                })
                .subscribe((Consumer<List<HomeItem>>) datas -> {
                    // A full refresh is used when there was no list or the new one is shorter;
                    // otherwise a range change covers all new positions, e.g. 6 old and 8 new
                    // items gives notifyItemRangeChanged(0, 8).
                    if (items == null || items.isEmpty()) {
                        items = datas;
                        notifyDataSetChanged();
                    } else {
                        if (items.size() > datas.size()) {
                            items = datas;
                            notifyDataSetChanged();
                        } else {
                            items = datas;
                            notifyItemRangeChanged(0, items.size());
                        }
                    }

                    // Every setNewData result asks for states of the tracked devices, unlike
                    // prepareItems, which does so only when orderPending is set.
                    saveItemOrder();
                }, e -> Logger.e(e, "setNewData")));
    }

    public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
        itemChildClickListener = onItemChildClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    /**
     * Stores nothing itself: it asks DeviceSyncManager for the states of every id in positionMap,
     * using the current credentials and hostId. Results come back through
     * observeDevicesStateComplete into updateDeviceState, and nothing is sent when no bridge-type
     * device is tracked.
     */
    private void saveItemOrder() {
        if (positionMap.isEmpty() || stateStore == null) return;
        stateStore.fetchDevicesState(appId, appSecret, hostId,
                new ArrayList<>(positionMap.keySet()));
    }

    /**
     * A host report uses its on/off value, falls back to its status, and is dropped when both are
     * empty; its online value and rssi are passed on unchanged.
     */
    private void registerStateListeners() {
        HostReportMsgApi hrm = new HostReportMsgApi();
        disposables.add(hrm.onDeviceStateChange()
                .subscribe((Consumer<DeviceStateRecv>) c -> {
                    if (c == null) return;
                    String stateString = c.getOnOrOff();
                    if (TextUtils.isEmpty(stateString)) {
                        stateString = c.getStatus();
                    }
                    if (TextUtils.isEmpty(stateString)) return;
                    updateDeviceState(c.getId(), stateString, c.getOnline(), c.getRssi());
                }, e -> Logger.e(e, "registerDeviceStatesChangeEvent")));
        // A completion carries a batch; each entry is applied separately, so each tracked row gets
        // its own notifyItemChanged.
        disposables.add(stateStore.observeDevicesStateComplete()
                .subscribe((Consumer<GetDevicesStateComplete>) c -> {
                    if (c == null) return;
                    List<DeviceState.State> states = c.getStateList();
                    if (states == null || states.isEmpty()) return;
                    for (DeviceState.State state : states) {
                        updateDeviceState(state.getId(), state.getStatus(), state.getOnline(),
                                state.getRssi());
                    }
                }, e -> Logger.e(e, "GetDevicesStateComplete")));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Assumes items is set whenever the RecyclerView asks for a position.
        HomeItem homeItem = items.get(position);
        if (homeItem == null) return;
        // The add cell shows only its icon and label, hides the badge and spinner, and forwards
        // taps with a null adapter argument and the holder's current position.
        if (homeItem.getItemType() == -1) {
            holder.setImageResource(R.id.item_rv_device_list_icon_iv, R.drawable.ic_add);
            holder.setText(R.id.item_rv_device_list_title_tv, context.getString(R.string.add));
            holder.setText(R.id.item_rv_device_list_area_tv, "");
            holder.setGone(R.id.item_rv_device_list_state_iv, false);
            holder.setGone(R.id.item_rv_device_list_progress, false);
            // Drops any ProgressHandler reference left on the spinner by a device row this holder
            // showed before.
            holder.getView(R.id.item_rv_device_list_progress).setTag(null);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, view, holder.getAdapterPosition());
                    }
                }
            });

            return;
        }

        final String id = homeItem.getDescription();
        final DeviceDetail device = homeItem.getDevice();
        // The type key is the device type followed by the zone id, with null taken as empty. Every
        // DeviceTypeUtils check here uses this key.
        final String type = DeviceSyncManager.nullToEmpty(device.getDeviceType()) + DeviceSyncManager.nullToEmpty(device.getZoneId());
        holder.setText(R.id.item_rv_device_list_title_tv, device.getDeviceName());
        holder.setText(R.id.item_rv_device_list_area_tv, device.getSecondaryAreaName());

        // 绑定状态图标
        String stateString = bindStateIcon(homeItem, holder);
        // 绑定控制
        if (!normalMode) {
            // 不是通常模式
            holder.setGone(R.id.item_rv_device_list_remove_tv, true);
            holder.setOnClickListener(R.id.item_rv_device_list_remove_tv, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemChildClickListener != null) {
                        itemChildClickListener.onItemChildClick(null, view, holder.getAdapterPosition());
                    }
                }
            });
            // In sort mode only the remove button is bound; the row click and long-click listeners
            // are cleared.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            return;
        } else {
            holder.setGone(R.id.item_rv_device_list_remove_tv, false);
            // Only switches without light support are toggled in place; dimmable switches and
            // every other type open the device screen on tap.
            boolean isSwitchOnly = DeviceTypeUtils.getInstant().isSwitch(type)
                    && !DeviceTypeUtils.getInstant().supportLight(type);
            if (isSwitchOnly) {
                bindControlClick(homeItem, holder, stateString);
            } else {
                // Rows that are not toggled in place never enter a control state, so their marker
                // is reset and any spinner tag is dropped.
                homeItem.setOrder(-2);
                holder.getView(R.id.item_rv_device_list_progress).setTag(null);
                holder.setVisible(R.id.item_rv_device_list_progress, false);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FeedbackPlayer.getInstance().applyPreferences(context.getApplicationContext());
                        DeviceUtils.startDeviceActivity(context, hostId, id, type);
                    }
                });
            }
        }
        // Long-press opens the detail screen for every device except infrared children; returning
        // true consumes the press in both cases, so no click follows it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 红外子设备不可以点击打开
                boolean isInfraredChild = DeviceTypeUtils.getInstant().isInfraredChild(type);
                if (isInfraredChild) {
                    return true;
                }
                context.startActivity(DeviceDetailActivity.createIntent(context, id));
                return true;
            }
        });
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One layout serves both the add cell and device cells; viewType is not used.
        View view = inflater.inflate(R.layout.item_rv_device_list_taltatro, parent, false);
        //noinspection ConstantConditions
        ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemHeight;
        view.setLayoutParams(lp);
        // The sort background is chosen only when a holder is created, so holders made before a
        // call to setNormalMode keep their old background.
        if (!normalMode) {
            view.setBackgroundResource(R.drawable.shape_home_taltatro_item_sort_bg);
        }

        return new BaseViewHolder(view);
    }

    /**
     * Bound click listeners read the hostId field when clicked, so they pick up the change, as do
     * later state fetches.
     */
    public void setHostId(String hostId) {
        this.hostId = hostId;
        if (deviceApi != null) {
            deviceApi.setHostId(hostId);
        }
    }

    /**
     * Does not refresh rows; the caller must trigger a rebind for listeners and the remove button
     * to follow the new mode.
     */
    public void setNormalMode(boolean normalMode) {
        this.normalMode = normalMode;
    }

    /**
     * Sets the icon, tints it from the device's state and sets the status badge. The state comes
     * from stateMap first and from the device's status field when that entry is empty.
     */
    private String bindStateIcon(HomeItem item, BaseViewHolder holder) {
        String id = item.getDescription();
        DeviceDetail device = item.getDevice();
        String deviceType = device.getDeviceType();
        String zoneId = device.getZoneId();
        String type = DeviceSyncManager.nullToEmpty(deviceType) + DeviceSyncManager.nullToEmpty(zoneId);
        String url = device.getDeviceImg();
        ImageView iconIV = (ImageView) holder.getView(R.id.item_rv_device_list_icon_iv);
        // The plain resource is set first and tinted branches replace it; mutate gives each tinted
        // copy its own state, so tinting leaves other drawables loaded from the same resource
        // unchanged.
        holder.setImageResource(R.id.item_rv_device_list_icon_iv, ResourceIconUtils.getDeviceIcon(type, url));

        // An empty placeholder falls back to the state kept in the device's status field, which
        // updateDeviceState and the click handler also write.
        String stateString = stateMap.get(id);
        if (TextUtils.isEmpty(stateString)) {
            stateString = device.getStatus();
        }
        boolean hasControlCard = DeviceListBinder.hasControlCard(type);
        if (hasControlCard) {
            Drawable controlIcon = DrawableCompat.wrap(context.getResources().getDrawable(
                    ResourceIconUtils.getDeviceIcon(type, url))).mutate();
            int controlColor = android.R.color.darker_gray;
            // Dimmable switches read the state as a number and count above 10 as lit. For example
            // "50" gives the primary color, "8" and "10" give gray, and "on" fails to parse and is
            // then compared as text; a null state stays gray.
            if (DeviceTypeUtils.getInstant().isSwitch(type)
                    && DeviceTypeUtils.getInstant().supportLight(type)) {
                try {
                    if (stateString != null)
                        controlColor = Integer.parseInt(stateString) > 10 ? mTypedValue.resourceId : android.R.color.darker_gray;
                } catch (NumberFormatException e) {
                    controlColor = TextUtils.equals(stateString, "on") ? mTypedValue.resourceId : android.R.color.darker_gray;
                }
            } else {
                // Other control types count as lit on "on", "open", "1" or "01"; any other value,
                // including null, gives gray.
                controlColor = TextUtils.equals(stateString, "on")
                        || TextUtils.equals(stateString, "open")
                        || TextUtils.equals(stateString, "1")
                        || TextUtils.equals(stateString, "01") ? mTypedValue.resourceId : android.R.color.darker_gray;
            }
            DrawableCompat.setTint(controlIcon, ContextCompat.getColor(context, controlColor));
            iconIV.setImageDrawable(controlIcon);
        } else {

            // Without a control card, sensors keep their own colors and every other type is tinted
            // with the primary color whatever its state.
            if (DeviceTypeUtils.getInstant().isSensor(type)) {
                // 传感器图标不着色
                iconIV.setImageResource(ResourceIconUtils.getDeviceIcon(type, url));
            }else {
                Drawable controlIcon = DrawableCompat.wrap(context.getResources().getDrawable(
                        ResourceIconUtils.getDeviceIcon(type, url))).mutate();
                DrawableCompat.setTint(controlIcon, ContextCompat.getColor(context, mTypedValue.resourceId));
                iconIV.setImageDrawable(controlIcon);
            }
        }

        // The badge is set only in normal mode; in sort mode it keeps whatever a previous binding
        // left on the view.
        String onNet = "";
        if (normalMode) {
            onNet = device.getOnNet();
            // Checks run in priority order: off-net, then offline, then weak signal. rssi must be
            // strictly below -76, so -80 shows the weak icon while -76 hides the badge.
            if (TextUtils.equals(onNet, "offnet")) {
                // 断网
                holder.setImageResource(R.id.item_rv_device_list_state_iv, R.drawable.ic_device_state_off_net);
                holder.setVisible(R.id.item_rv_device_list_state_iv, true);
            } else {
                if (TextUtils.equals(device.getOnline(), "offline")) {
                    // 设备离线
                    holder.setImageResource(R.id.item_rv_device_list_state_iv, R.drawable.ic_device_state_offline);
                    holder.setVisible(R.id.item_rv_device_list_state_iv, true);
                } else {
                    int rssi = device.getRssiNumber();
                    if (rssi < -76) {
                        // 设备弱信号
                        holder.setVisible(R.id.item_rv_device_list_state_iv, true);
                        holder.setImageResource(R.id.item_rv_device_list_state_iv, R.drawable.ic_device_state_rssi_weak);
                    } else {
                        holder.setVisible(R.id.item_rv_device_list_state_iv, false);
                    }
                }
            }
        }

        // In normal mode this returns the onNet field, which updateDeviceState sets to "onnet";
        // the caller checks it for "offnet" and "offline". Outside normal mode it returns "".
        return onNet;
    }

    private void bindControlClick(final HomeItem item, final BaseViewHolder holder, String stateString) {
        if (normalMode) {
            // While marked non-recyclable this holder is not handed to another position by
            // RecyclerView; ProgressHandler writes straight to its views.
            holder.setIsRecyclable(false);
        }
        final String id = item.getDescription();
        final DeviceDetail device = item.getDevice();
        final String deviceType = device.getDeviceType();
        final String zoneId = device.getZoneId();
        final String type = DeviceSyncManager.nullToEmpty(deviceType) + DeviceSyncManager.nullToEmpty(zoneId);

        // 绑定控制点击
        int control = item.getOrder();
        // The order field carries the control state between binds: -3 sent and waiting, 100
        // confirmed by a state report, -1 failed, any other value idle. In BaseViewHolder,
        // setGone(id, true) shows a view and setGone(id, false) hides it as GONE.
        String macAddr = stateString;
        // The off-net and offline checks come before the order marker, so they override it.
        if (TextUtils.equals(macAddr, "offnet")) {
            // 断网
            holder.setGone(R.id.item_rv_device_list_progress, false);
            holder.setImageResource(R.id.item_rv_device_list_state_iv, R.drawable.ic_device_state_off_net);
            holder.setVisible(R.id.item_rv_device_list_state_iv, true);
        } else if (TextUtils.equals(macAddr, "offline")) {
            // 设备离线
            holder.setGone(R.id.item_rv_device_list_progress, false);
            holder.setImageResource(R.id.item_rv_device_list_state_iv, R.drawable.ic_device_state_offline);
            holder.setVisible(R.id.item_rv_device_list_state_iv, true);
        } else if (control == 100) {
            // A confirmed command hides the spinner and shows the weak-signal badge only when rssi
            // is below -76.
            int rssi = device.getRssiNumber();
            if (rssi < -76) {
                // 设备弱信号
                holder.setGone(R.id.item_rv_device_list_progress, false);
                holder.setVisible(R.id.item_rv_device_list_state_iv, true);
                holder.setImageResource(R.id.item_rv_device_list_state_iv, R.drawable.ic_device_state_rssi_weak);
            } else {
                holder.setGone(R.id.item_rv_device_list_progress, false);
                holder.setGone(R.id.item_rv_device_list_state_iv, false);
            }
        } else if (control == -1) {
            holder.setGone(R.id.item_rv_device_list_progress, false);
            holder.setGone(R.id.item_rv_device_list_state_iv, true);
            holder.setImageResource(R.id.item_rv_device_list_state_iv, R.drawable.ic_device_state_control_failed);
        } else if (control == -3) {
            holder.setGone(R.id.item_rv_device_list_progress, true);
            holder.setGone(R.id.item_rv_device_list_state_iv, false);
        } else {
            // Idle rows hide the spinner as INVISIBLE, keeping its space, and leave the badge as
            // bindStateIcon set it.
            holder.setVisible(R.id.item_rv_device_list_progress, false);
        }

        // Each rebind cancels the pending timeout. For example, a state report within six seconds
        // of a tap reaches updateDeviceState, which turns -3 into 100 and calls notifyItemChanged;
        // the rebind lands here and removes the timeout, so the failure icon never shows.
        if (holder.getView(R.id.item_rv_device_list_progress).getTag() != null) {
            ((ProgressHandler) holder.getView(R.id.item_rv_device_list_progress).getTag()).removeCallbacksAndMessages(null);
            holder.getView(R.id.item_rv_device_list_progress).setTag(null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps within 500 ms of the last one on this view are ignored.
                if (ClickThrottle.isRapidClick(view, 500L)) return;
                FeedbackPlayer.getInstance().applyPreferences(context.getApplicationContext());
                // 发送控制命令
                String s = device.getStatus();
                // "on" becomes "off" and any other status, including null, becomes "on". The new
                // value is written to the device and to stateMap before the command is answered.
                String toState = TextUtils.equals(s, "on") ? "off" : "on";
                device.setStatus(toState);
                stateMap.put(id, toState);
                // On failure the marker becomes -1 and the badge shows offline or control-failed
                // depending on the device's online field; later rebinds keep the failed icon
                // through the -1 branch.
                deviceApi.controlDevice(id, type, toState, new ErrorToastCallback<String>() {
                    @Override
                    public void onFailure(int code, String errorMessage) {
                        item.setOrder(-1);
                        holder.setGone(R.id.item_rv_device_list_progress, false);
                        holder.setGone(R.id.item_rv_device_list_state_iv, true);
                        if (TextUtils.equals(device.getOnline(), "offline")) {
                            // 设备离线
                            holder.setImageResource(R.id.item_rv_device_list_state_iv, R.drawable.ic_device_state_offline);
                        } else {
                            holder.setImageResource(R.id.item_rv_device_list_state_iv, R.drawable.ic_device_state_control_failed);
                        }
                    }
                });
                // 标记正在控制
                item.setOrder(-3);
                // -3 keeps the spinner shown across rebinds until updateDeviceState confirms it. A
                // tap while the bounce is still playing cancels it instead of starting another.
                holder.setGone(R.id.item_rv_device_list_progress, true);
                holder.setGone(R.id.item_rv_device_list_state_iv, false);
                // 显示动画
                toggleBounce(view);
                // 发送延迟显示错误
                Handler handler = new ProgressHandler(item, (ProgressBar) holder.getView(R.id.item_rv_device_list_progress),
                        (ImageView) holder.getView(R.id.item_rv_device_list_state_iv));
                // The timeout is stored as the spinner's tag so a rebind can find and cancel it;
                // if nothing cancels it, after 6000 ms it marks the item failed.
                holder.getView(R.id.item_rv_device_list_progress).setTag(handler);
                handler.sendEmptyMessageDelayed(0, 6000);
            }
        });
    }

    /**
     * Marks a control attempt as failed after a delay. Created without a Looper argument inside
     * the click, it runs on that UI thread. It keeps the item but only weak references to the two
     * views; if either view is gone, nothing changes and the item keeps its -3 marker.
     */
    static class ProgressHandler extends Handler {
        private HomeItem item;
        private WeakReference<ProgressBar> progressRef;
        private WeakReference<ImageView> iconRef;

        ProgressHandler(HomeItem item, ProgressBar progressBar, ImageView iconIV) {
            this.item = item;
            this.progressRef = new WeakReference<>(progressBar);
            this.iconRef = new WeakReference<>(iconIV);
        }

        @Override
        public void handleMessage(Message msg) {
            ProgressBar progressBar = progressRef.get();
            ImageView iconIV = iconRef.get();
            if (item != null && progressBar != null && iconIV != null) {
                item.setOrder(-1);
                progressBar.setVisibility(View.GONE);
                iconIV.setVisibility(View.VISIBLE);
                // As in the failure callback, the badge shows offline when the device's online
                // field says so and the control-failed icon otherwise.
                if (TextUtils.equals(item.getDevice().getOnline(), "offline")) {
                    iconIV.setImageResource(R.drawable.ic_device_state_offline);
                } else {
                    iconIV.setImageResource(R.drawable.ic_device_state_control_failed);
                }
            }
        }
    }

    /**
     * Applies one state report to its row. Both callers pass the online value as macAddr. Reports
     * are ignored for ids not in positionMap, for indices beyond the list, and for rows whose item
     * type is not 1.
     */
    private void updateDeviceState(final String originId, String state, String macAddr, int rssi) {
        if (!positionMap.containsKey(originId)) return;
        Integer position = positionMap.get(originId);
        if (position == null) return;
        if (position >= items.size()) return;
        HomeItem item = items.get(position);
        if (item == null) return;
        if (item.getItemType() != 1) return;
        item.setIcon(state);
        item.setImage(macAddr);
        // Any accepted report sets the onNet values to "onnet", so an off-net badge is cleared on
        // the next bind.
        item.setBackground("onnet");
        item.getDevice().setStatus(state);
        item.getDevice().setOnline(macAddr);
        item.getDevice().setOnNet("onnet");
        // An rssi of 0 leaves the stored signal value unchanged.
        if (rssi != 0)
            item.getDevice().setRssi(String.valueOf(rssi));
        // A report arriving while a command is pending (-3) confirms it with 100; any other report
        // resets the marker to -2, which also clears an earlier failure icon.
        if (item.getOrder() == -3) {
            item.setOrder(100);
        } else {
            item.setOrder(-2);
        }
        stateMap.put(originId, state);
        notifyItemChanged(position);
    }

    /**
     * needOrder only ever sets the flag; a later call with false does not clear it, so the next
     * prepareItems result still fetches states.
     */
    public void updateData(@NonNull List<HomeItem> newItems, boolean needOrder) {
        if (needOrder) {
            orderPending = true;
        }
        prepareItems(newItems);
    }

    /**
     * Same marker, position and notify steps as setNewData but without its filter, so items
     * lacking a DeviceDetail are kept; the state fetch runs only when orderPending is set.
     */
    @SuppressLint("CheckResult")
    private void prepareItems(@NonNull List<HomeItem> newItems) {
        disposables.add(Observable.<List<HomeItem>>just(newItems)
                .compose(RxUtils.ioMainTransformer())
                .map((io.reactivex.functions.Function<List<HomeItem>, List<HomeItem>>) datas -> {
                    positionMap.clear();
                    int size = datas.size();
                    for (int i = 0; i < size; i++) {
                        HomeItem homeItem = datas.get(i);
                        homeItem.setOrder(-2);
                        int itemType = homeItem.getItemType();
                        if (itemType != -1) {
                            DeviceDetail deviceDetail = homeItem.getDevice();
                            String communicationMode = deviceDetail != null ? deviceDetail.getCommunicationMode() : "";
                            if (DeviceListBinder.isBridgeType(communicationMode)) {
                                String id = homeItem.getDescription();
                                positionMap.put(id, i);
                                if (!stateMap.containsKey(id)) {
                                    stateMap.put(id, "");
                                }
                            }
                        }
                    }

                    return datas;
                })
                .subscribe((Consumer<List<HomeItem>>) datas -> {
                    if (items == null || items.isEmpty()) {
                        items = datas;
                        notifyDataSetChanged();
                    } else {
                        if (items.size() > datas.size()) {
                            items = datas;
                            notifyDataSetChanged();
                        } else {
                            items = datas;
                            notifyItemRangeChanged(0, items.size());
                        }
                    }
                    if (orderPending) {
                        orderPending = false;
                        saveItemOrder();
                    }
                }, e -> Logger.e(e, "setNewData")));
    }

    /**
     * Scales the view to 110% about its center over 200 ms and back once in reverse, 400 ms in
     * all. The end listener clears the animation, so the next tap starts a fresh bounce instead of
     * cancelling one.
     */
    private void toggleBounce(final View v) {
        if (v.getAnimation() != null) {
            v.getAnimation().cancel();
            v.setAnimation(null);
        } else {
            ScaleAnimation myAnimation_Scale = new ScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            myAnimation_Scale.setDuration(200L);
            myAnimation_Scale.setRepeatMode(Animation.REVERSE);
            myAnimation_Scale.setRepeatCount(1);
            myAnimation_Scale.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    v.setAnimation(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            v.startAnimation(myAnimation_Scale);
        }
    }

    /**
     * Builds an entry with -1 and the current host id.
     */
    public HomeItem createAddItem() {
        return new HomeItem(-1, hostId);
    }

    /**
     * Moves one item by adjacent swaps, so every item in between shifts one step toward the gap.
     * For example moving 1 to 4 swaps (1,2), (2,3), (3,4): the item lands at 4 and the items
     * formerly at 2 to 4 end up at 1 to 3.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (items != null && items.isEmpty()) return;

        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }

        notifyItemMoved(fromPosition, toPosition);
        // Indices shift with the move, so positionMap is rebuilt; a stale map would send state
        // reports to the wrong rows.
        reindexPositions();
    }

    /**
     * Rebuilds the id-to-index map from items with the same bridge-type rule used when a list is
     * set, skipping null and add entries; it adds no stateMap placeholders.
     */
    private void reindexPositions() {
        positionMap.clear();
        if (items == null) return;
        for (int i = 0; i < items.size(); i++) {
            HomeItem homeItem = items.get(i);
            if (homeItem == null || homeItem.getItemType() == -1) continue;
            DeviceDetail deviceDetail = homeItem.getDevice();
            String communicationMode = deviceDetail != null ? deviceDetail.getCommunicationMode() : "";
            if (DeviceListBinder.isBridgeType(communicationMode)) {
                positionMap.put(homeItem.getDescription(), i);
            }
        }
    }

    public void removeItem(int removePosition) {
        // A null list and out-of-range positions are ignored.
        if (items == null || removePosition < 0 || removePosition >= items.size()) return;
        items.remove(removePosition);
        notifyItemRemoved(removePosition);
        // Rows after the removed one move up by one, so positionMap is rebuilt.
        reindexPositions();
    }
}
