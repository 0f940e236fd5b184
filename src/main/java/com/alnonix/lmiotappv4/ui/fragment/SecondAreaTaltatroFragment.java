/*
 * Shows one secondary area as a pager page: a background image, the area name, a dot indicator for
 * the page's position, a two-row horizontal scene grid and a four-column device grid, both read
 * from the local database. initView reads the arguments, builds the AreaApi and the views, then
 * loads the lists. It also subscribes to the device and scene sync completion events, and each
 * event reloads the lists. Picked import items are sent as devices first and then scenes, through
 * AreaImportCallback or importScenes. onDestroyView detaches the adapters and cancels pending
 * posts, API callbacks and syncs.
 */
package com.alnonix.lmiotappv4.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.AreaApi;
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaAllObject;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.home.HomeTaltatro2HomeItems;
import com.alnonix.lmiotappv4.bean.rx_msg.GetDevicesComplete;
import com.alnonix.lmiotappv4.bean.rx_msg.GetScenesComplete;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.SceneRepository;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.db.entity.HomeItem;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;
import com.alnonix.lmiotappv4.ui.activity.area.SecondaryAreaCreateActivity;
import com.alnonix.lmiotappv4.ui.activity.home.HomeImportActivity;
import com.alnonix.lmiotappv4.ui.adapter.MainHomeTaltatroDeviceAdapter;
import com.alnonix.lmiotappv4.ui.adapter.MainHomeTaltatroSceneAdapter;
import com.alnonix.lmiotappv4.ui.base.BaseFragment;
import com.alnonix.lmiotappv4.util.DateUtils;
import com.alnonix.lmiotappv4.util.DensityUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级区域Fragment
 */
@SuppressLint("ValidFragment")
public class SecondAreaTaltatroFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These come from the fragment arguments and stay null without them. areaName and iconCode are
     * overwritten when the area editor returns.
     */
    private String areaId, parentId, areaName, iconCode;
    private AreaApi areaApi;
    ImageView bgImage;
    private SwipeRefreshLayout refreshLayout;
    private TextView nameText;
    private RecyclerView sceneRecycler;
    private RecyclerView deviceRecycler;
    private LinearLayout countLayout;
    private MainHomeTaltatroDeviceAdapter deviceAdapter;
    private MainHomeTaltatroSceneAdapter sceneAdapter;
    /**
     * Ids of the devices and scenes currently shown. loadData replaces them, and openImportPicker
     * passes them to the import screen.
     */
    private List<String> deviceIds = new ArrayList<>();
    private List<String> sceneIds = new ArrayList<>();
    /**
     * total is the number of dots in the indicator and index the highlighted one; both are 0
     * without arguments.
     */
    private int total, index;
    /**
     * Set only by the one-argument constructor. When it is null, deleting the area in the editor
     * does not remove the page.
     */
    private AreaTaltatroFragment.AreaTaltatroPagerAdapter pagerAdapter;
    /**
     * Package-visible so AreaImportCallback can read it, and create it if it is null.
     */
    DeviceSyncManager deviceSync;
    /**
     * AreaImportCallback posts the delayed scene import here, so onDestroyView drops only it.
     */
    final Handler importHandler = new Handler(Looper.getMainLooper());
    private SceneRepository sceneSync;
    protected final CompositeDisposable disposables = new CompositeDisposable();

    public SecondAreaTaltatroFragment() {
    }

    public SecondAreaTaltatroFragment(AreaTaltatroFragment.AreaTaltatroPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            areaId = bundle.getString("areaId");
            areaName = bundle.getString("areaName");
            iconCode = bundle.getString("iconCode");
            parentId = bundle.getString("parentId");
            total = bundle.getInt("total");
            index = bundle.getInt("index");
        }
        // Must exist before any tile click or import, since both call it.
        areaApi = new AreaApi(getMqttServer(), getUserIdHash(), getHostId());
        bgImage = (ImageView) findView(R.id.fragment_area_taltatro_second_bg_iv);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.fragment_area_taltatro_srl);
        nameText = (TextView) findView(R.id.fragment_area_taltatro_second_name_tv);
        countLayout = (LinearLayout) findView(R.id.fragment_area_taltatro_second_count_layout);
        sceneRecycler = (RecyclerView) findView(R.id.fragment_area_taltatro_second_scene_rv);
        deviceRecycler = (RecyclerView) findView(R.id.fragment_area_taltatro_second_device_rv);

        nameText.setText(areaName);
        loadBackground();
        refreshCountIndicator();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        nameText.setOnClickListener(this);
        setupRecyclerViews();
        // The first load passes isRefresh false. Loads triggered by the sync events below pass
        // true, and the flag reaches deviceAdapter.updateData.
        loadData(false);
        // Both subscriptions end at DESTROY. Each completion event reloads from the database, so a
        // sync started by refresh or import updates the lists.
        deviceSync = new DeviceSyncManager();
        deviceSync.observeDevicesComplete()
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<GetDevicesComplete>() {
                    @Override
                    public void accept(GetDevicesComplete getDevicesComplete) {
                        loadData(true);
                    }
                });
        sceneSync = new SceneRepository();
        sceneSync.observeScenesComplete()
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<GetScenesComplete>() {
                    @Override
                    public void accept(GetScenesComplete getScenesComplete) {
                        loadData(true);
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_area_taltatro_second;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_area_taltatro_second_name_tv:
                openAreaEditor(areaId, parentId, areaName, iconCode);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapters lets the recycler views drop their items when the view goes away.
        deviceRecycler.setAdapter(null);
        sceneRecycler.setAdapter(null);
        // Removes the delayed scene import posted by AreaImportCallback.
        importHandler.removeCallbacksAndMessages(null);
        if (areaApi != null) areaApi.removeAllCallbacks();
        if(deviceSync != null) deviceSync.release();
        if (sceneSync != null) {
            sceneSync.cancelRequests();
        }
        disposables.dispose();
        disposables.clear();
        super.onDestroyView();
    }

    /**
     * Pull-to-refresh: forces a device fetch (the extra true argument) and re-syncs scenes. The
     * spinner stops in the first loadData that their completion events start.
     */
    private void refreshData() {
        deviceSync.fetchDevices(getMqttServer(),getUserIdHash(),getHostId(), true);
        sceneSync.syncScenes(getMqttServer(), getUserIdHash(), getHostId());
    }

    private void setupRecyclerViews() {
        //场景设备
        int sceneItemHeight = (int) ((DensityUtils.getScreenWidth() - DensityUtils.dp2px(32.0F)) / 2 / 2.3 + DensityUtils.dp2px(4.0F) * 2);
        // Twice the tile height, so the recycler is tall enough for the two rows of the horizontal
        // grid (474 px in the example above).
        int sceneWidth = (sceneItemHeight) * 2;
        ViewGroup.LayoutParams sceneLayoutParams = sceneRecycler.getLayoutParams();
        sceneLayoutParams.height = sceneWidth;
        sceneRecycler.setLayoutParams(sceneLayoutParams);
        GridLayoutManager sceneGridLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false);
        sceneRecycler.setLayoutManager(sceneGridLayoutManager);
        sceneRecycler.setItemAnimator(new DefaultItemAnimator());
        sceneAdapter = new MainHomeTaltatroSceneAdapter(context, getMqttServer(), getUserIdHash(), getHostId());
        sceneAdapter.setHostId(getHostId());
        sceneAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions 0 and 1 are the fixed tiles that loadData puts first; they switch
                // every device in the area on or off. Every other tile, scenes and the add tile
                // alike, opens the import picker.
                if (position == 0) {
                    areaApi.controlAllDevicesInArea(areaId, parentId, "on", new ErrorToastCallback<String>() {
                        @Override
                        public void onSuccess(String data, int code, String msg) {
                            showToast(R.string.control_success);
                        }
                    });
                } else if (position == 1) {
                    areaApi.controlAllDevicesInArea(areaId, parentId, "off", new ErrorToastCallback<String>() {
                        @Override
                        public void onSuccess(String data, int code, String msg) {
                            showToast(R.string.control_success);
                        }
                    });
                } else {
                    openImportPicker();
                }
            }
        });
        // Turning off change animations makes item updates redraw in place instead of
        // cross-fading.
        if (sceneRecycler.getItemAnimator() != null) {
            ((SimpleItemAnimator) sceneRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        sceneRecycler.setAdapter(sceneAdapter);

        //设备列表
        GridLayoutManager deviceGridLayoutManager = new GridLayoutManager(context, 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        deviceRecycler.setLayoutManager(deviceGridLayoutManager);
        deviceRecycler.setItemAnimator(new DefaultItemAnimator());
        deviceAdapter = new MainHomeTaltatroDeviceAdapter(context, getMqttServer(), getUserIdHash(), getHostId());
        deviceAdapter.setHostId(getHostId());
        // Any device tile, including the add tile, opens the import picker.
        deviceAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                openImportPicker();
            }
        });
        if (deviceRecycler.getItemAnimator() != null) {
            ((SimpleItemAnimator) deviceRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        deviceRecycler.setAdapter(deviceAdapter);
    }

    private void openImportPicker() {
        // Scene ids come first, then device ids. Mode 2 and the list are passed to
        // HomeImportActivity.
        ArrayList<String> ids = new ArrayList<>();
        ids.addAll(sceneIds);
        ids.addAll(deviceIds);
        com.github.florent37.inlineactivityresult.InlineActivityResult.startForResult(this, HomeImportActivity.createIntent(context, 2, ids),
                new com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener() {
                    @Override
                    public void onSuccess(com.github.florent37.inlineactivityresult.Result result) {
                        Intent data = result.getData();
                        // A missing result or an empty selection returns without importing and
                        // without showing the wait dialog.
                        if (data == null) return;
                        ArrayList<HomeItem> objects = data.getParcelableArrayListExtra("objects");
                        if (objects == null || objects.isEmpty()) return;
                        ArrayList<AreaAllObject.Recv.Objects.Object> device = new ArrayList<>();
                        ArrayList<AreaAllObject.Recv.Objects.Object> scenes = new ArrayList<>();
                        // Each picked item becomes an import object for this area. Its id comes
                        // from the item description and its name from the extra, with status "0".
                        // Type 1 items go to the device list and type 2 to the scene list, the
                        // same types toHomeItem assigns; any other type is dropped.
                        for (HomeItem item : objects) {
                            int type = item.getItemType();
                            AreaAllObject.Recv.Objects.Object object = new AreaAllObject.Recv.Objects.Object();
                            object.setAreaId(areaId);
                            object.setId(item.getDescription());
                            object.setName(item.getExtra());
                            object.setCreateDate(DateUtils.getDateTime());
                            object.setStatus("0");
                            object.setRemark("");
                            if (type == 1) {
                                device.add(object);
                                // The local record of each picked device is updated at once,
                                // before the server import replies.
                                setWifiDeviceArea(item);
                            }
                            if (type == 2) {
                                scenes.add(object);
                            }
                        }
                        importObjects(device, scenes);
                    }

                    @Override
                    public void onFailed(com.github.florent37.inlineactivityresult.Result result) {

                    }
                }
        );
    }

    private void loadBackground() {
        // 检查是否有自定义背景
        String customBgPath = PreferenceUtils.getString(
                "SECONDARY_AREA_BG_FILE_PATH_PREFIX_" + areaId, "");

        // The current drawable is the placeholder, so reloading after an edit does not blank the
        // image while the new one loads.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(bgImage.getDrawable())
                .centerCrop()
                .skipMemoryCache(false);

        // 如果有自定义背景，优先使用自定义背景
        Object bgResource;
        if (!TextUtils.isEmpty(customBgPath)) {
            bgResource = customBgPath;
        } else {
            // 否则使用原来的图标资源
            int iconRes = ResourceIconUtils.getAreaBackground(context, iconCode);
            bgResource = getResources().getDrawable(iconRes);
        }

        Glide.with(this)
                .load(bgResource)
                .apply(((RequestOptions) requestOptions.error(ResourceIconUtils.getAreaBackground(context, iconCode))).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(bgImage);
    }

    private void refreshCountIndicator() {
        // Clearing first lets the indicator be rebuilt without adding duplicate dots.
        countLayout.removeAllViews();
        // One 6 dp dot per page with 2 dp on each side. For example, total 3 and index 1 gives
        // plain, highlighted, plain. An index outside 0..total-1 highlights none.
        for (int i = 0; i < total; i++) {
            ImageView circle = new ImageView(context);
            int size = DensityUtils.dp2px(6.0F);
            int margin = DensityUtils.dp2px(2.0F);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = margin;
            params.rightMargin = margin;
            circle.setLayoutParams(params);
            if (i == index) {
                circle.setImageResource(R.drawable.shape_area_taltatro_second_index_bg);
            } else {
                circle.setImageResource(R.drawable.shape_area_taltatro_second_count_bg);
            }
            countLayout.addView(circle);
        }
    }

    @SuppressLint("CheckResult")
    private void loadData(boolean isRefresh) {
        // Each load fills its own id lists, which replace the shared ones on the main thread.
        final List<String> newSceneIds = new ArrayList<>();
        final List<String> newDeviceIds = new ArrayList<>();
        Observable.just(getHostId())
                .compose(bindToLifecycle())
                .map(new Function<String, HomeTaltatro2HomeItems>() {
                    @Override
                    public HomeTaltatro2HomeItems apply(String hostId) {
                        // Both queries are filtered by host id and this area's id; a null result
                        // is treated as no rows.
                        List<RecordEntity> recordEntities = AppDatabase.getDatabase().getSceneDao().getByArea(hostId, areaId);
                        List<DeviceDetail> deviceDetails = AppDatabase.getDatabase().getDeviceDao().getByArea(hostId, areaId);
                        List<HomeItem> scenes = new ArrayList<>();
                        List<HomeItem> device = new ArrayList<>();
                        if (recordEntities != null) {
                            for (RecordEntity entity : recordEntities) {
                                scenes.add(toHomeItem(entity));
                                newSceneIds.add(entity.getKey());
                            }
                        }
                        if (deviceDetails != null) {
                            for (DeviceDetail detail : deviceDetails) {
                                device.add(toHomeItem(detail));
                                newDeviceIds.add(detail.getDeviceId());
                            }
                        }
                        // Two fixed tiles go first, used by the all-on and all-off clicks, and an
                        // add tile goes last. An empty area therefore shows three scene tiles and
                        // one device tile.
                        scenes.add(0, sceneAdapter.newItem(-2));
                        scenes.add(1, sceneAdapter.newItem(-3));
                        scenes.add(sceneAdapter.newAddItem());
                        // Compared against what the adapters hold now, so an event that changes
                        // nothing leaves the adapter untouched.
                        boolean isScenesSame = isSameItems(sceneAdapter.getData(), scenes);

                        device.add(deviceAdapter.createAddItem());
                        boolean isDeviceSame = isSameItems(deviceAdapter.getData(), device);

                        return new HomeTaltatro2HomeItems(scenes, device, isScenesSame, isDeviceSame);
                    }
                })
                .compose(RxUtils.<HomeTaltatro2HomeItems>ioMainTransformer())
                .subscribe(new Consumer<HomeTaltatro2HomeItems>() {
                    @Override
                    public void accept(HomeTaltatro2HomeItems homeTaltatroItems) {
                        // The id lists are replaced in full on every successful load, even when
                        // the adapters are not updated.
                        sceneIds.clear();
                        sceneIds.addAll(newSceneIds);
                        deviceIds.clear();
                        deviceIds.addAll(newDeviceIds);
                        if (!homeTaltatroItems.isScenesSame) {
                            sceneAdapter.setData(homeTaltatroItems.sceneItems);
                        }
                        if (!homeTaltatroItems.isDevicesSame) {
                            deviceAdapter.updateData(homeTaltatroItems.deviceItems, isRefresh);
                        }
                        // Stops the pull-to-refresh spinner once the data has been applied.
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Errors are only logged; the lists and the spinner keep their current
                        // state.
                        Logger.e(throwable, "getData");
                    }
                });
    }

    /**
     * Devices become type 1 and scenes type 2. The description holds the device id or scene key,
     * and openImportPicker reads it back from picked items. Any other object yields null.
     */
    private HomeItem toHomeItem(Object object) {
        HomeItem item = null;
        if (object instanceof DeviceDetail) {
            DeviceDetail detail = (DeviceDetail) object;
            item = new HomeItem(1, getHostId());
            item.setSpanSize(0);
            item.setDescription(detail.getDeviceId());
            // Device type and zone id are joined with no separator, so type "A" and zone "1" give
            // "A1".
            item.setTitle(detail.getDeviceType() + detail.getZoneId());
            item.setExtra(detail.getDeviceName());
            item.setLabel("");
            item.setIcon(detail.getStatus());
            item.setHint(detail.getDeviceImg());
            item.setDevice(detail);
        } else if (object instanceof RecordEntity) {
            RecordEntity entity = (RecordEntity) object;
            item = new HomeItem(2, getHostId());
            item.setSpanSize(0);
            item.setDescription(entity.getKey());
            item.setTitle(entity.getOnline());
            item.setExtra(entity.getType());
            item.setLabel("");
            item.setData(entity);
        }
        return item;
    }

    private void importObjects(final ArrayList<AreaAllObject.Recv.Objects.Object> devices, final ArrayList<AreaAllObject.Recv.Objects.Object> scenes) {
        // The wait dialog is closed by the import callbacks. With only scenes picked, the device
        // step is skipped. Otherwise devices are imported first, and AreaImportCallback carries
        // the scenes on to the next step.
        showWaitDialog();
        if (devices.isEmpty() && !scenes.isEmpty()) {
            importScenes(scenes);
        } else {
            areaApi.importObjectsToArea(areaId, parentId, "device", devices, new AreaImportCallback(this, scenes));
        }
    }

    @SuppressLint("CheckResult")
    private void setWifiDeviceArea(final HomeItem item) {
        // Looks up the picked device by id. If no row is found, map returns null, which RxJava 2
        // turns into an error that the error consumer logs.
        Observable.just(item.getDescription())
            .map(new Function<String, DeviceDetail>() {
                @Override
                public DeviceDetail apply(String id) {
                    return AppDatabase.getDatabase().getDeviceDao().getById(getHostId(), id);
                }
            })
            .compose(RxUtils.<DeviceDetail>executorTransformer())
            .compose(bindToLifecycle())
            .subscribe(new Consumer<DeviceDetail>() {
                @Override
                public void accept(DeviceDetail detail) {
                    // Only devices whose communication mode is "wifi_cloud" get the new area
                    // written locally; others are left as they are.
                    if (!TextUtils.equals(detail.getCommunicationMode(), "wifi_cloud"))
                        return;
                    //primaryAreaId -》 parentId
                    detail.setPrimaryAreaId(parentId);
                    //secondaryAreaId -》 areaId
                    detail.setSecondaryAreaId(areaId);
                    detail.setSecondaryAreaName(areaName);
                    AppDatabase.getDatabase().getDeviceDao().update(detail);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    Logger.e(throwable, "setWifiDeviceArea");
                }
            });
    }

    /**
     * Package-visible so the reload tasks can call it after a device import. On success a scene
     * sync starts, and its completion event runs loadData.
     */
    void importScenes(final ArrayList<AreaAllObject.Recv.Objects.Object> scenes) {
        areaApi.importObjectsToArea(areaId, parentId, "scene", scenes, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int code, String msg) {
                dismissLoading();
                sceneSync.syncScenes(getMqttServer(), getUserIdHash(), getHostId());
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissLoading();
                super.onFailure(code, msg);
            }
        });
    }

    private void openAreaEditor(String areaId, String parentId, String areaName, String iconCode) {
        com.github.florent37.inlineactivityresult.InlineActivityResult.startForResult(this,
                SecondaryAreaCreateActivity.createIntent(context, 1, areaId, parentId, areaName, iconCode),
                new com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener() {
                    @Override
                    public void onSuccess(com.github.florent37.inlineactivityresult.Result result) {
                        Intent data = result.getData();
                        if (data == null) return;
                        // The parameters shadow the fields of the same names, so the qualified
                        // this is needed to update the fields. A missing extra sets the field to
                        // null.
                        SecondAreaTaltatroFragment.this.areaName = data.getStringExtra("areaName");
                        SecondAreaTaltatroFragment.this.iconCode = data.getStringExtra("iconCode");
                        nameText.setText(SecondAreaTaltatroFragment.this.areaName);
                        loadBackground();
                        boolean isDelete = data.getBooleanExtra("isDelete", false);
                        // The page is removed from the pager only when the editor reports a delete
                        // and a pager adapter was supplied.
                        if (isDelete && pagerAdapter != null) {
                            pagerAdapter.removeArea(areaId);
                        }
                    }

                    @Override
                    public void onFailed(com.github.florent37.inlineactivityresult.Result result) {

                    }
                });
    }

    /**
     * Items are compared by position with HomeItem.equals. A size change, such as one added scene,
     * returns false without checking the items, and the same items in a new order also count as
     * different.
     */
    private boolean isSameItems(@NonNull List<HomeItem> old, @NonNull List<HomeItem> future) {
        int oldSize = old.size();
        if (oldSize != future.size()) return false;
        for (int i = 0; i < oldSize; i++) {
            if (!old.get(i).equals(future.get(i))) return false;
        }
        return true;
    }
}
