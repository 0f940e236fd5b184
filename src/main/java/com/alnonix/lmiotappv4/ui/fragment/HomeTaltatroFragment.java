/*
 * Shows the home screen for the currently selected host. It has a header background, a host-state
 * line, a horizontal two-row grid of scene tiles and a fixed four-column grid of device tiles.
 * initView wires the views and then starts the presenter's event subscription and local host
 * discovery. updateHostUi switches between the empty layout and the device layout, and calls
 * loadDevices when a host is connected. loadDevices creates both adapters once, then loads the
 * host's stored home items and splits them by item type. It replaces an adapter's data only when
 * the list changed or an inherited change flag is set. The security tile's views are captured
 * after each load so that setSecurityState and the scene click handler can read and toggle the
 * armed state stored in the title view's tag.
 */
package com.alnonix.lmiotappv4.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.github.florent37.inlineactivityresult.Result;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.bean.home.HomeTaltatro2HomeItems;
import com.alnonix.lmiotappv4.db.HomeItemLoader;
import com.alnonix.lmiotappv4.db.entity.HomeItem;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.ui.activity.HomeSortActivity;
import com.alnonix.lmiotappv4.ui.activity.MainActivity;
import com.alnonix.lmiotappv4.ui.activity.home.HomeImportActivity;
import com.alnonix.lmiotappv4.ui.adapter.MainHomeTaltatroDeviceAdapter;
import com.alnonix.lmiotappv4.ui.adapter.MainHomeTaltatroSceneAdapter;
import com.alnonix.lmiotappv4.ui.fragment.presenter.HomePresenter;
import com.alnonix.lmiotappv4.util.DensityUtils;
import com.alnonix.lmiotappv4.util.DeviceUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class HomeTaltatroFragment extends HomeFragment {

    private TextView securityStateText;
    private ImageView securityIcon;
    private TypedValue typedValue;

    private LinearLayout emptyLayout;
    private LinearLayout deviceLayout;

    private RecyclerView sceneRecycler;
    private RecyclerView deviceRecycler;

    private MainHomeTaltatroSceneAdapter sceneAdapter;
    private MainHomeTaltatroDeviceAdapter deviceAdapter;

    @Override
    protected void initView() {
        // The presenter must exist before the listeners below, because the refresh and click
        // handlers call it.
        presenter = new HomePresenter(context, this);

        containerLayout = (CoordinatorLayout) findView(R.id.fragment_home_container);
        toolbar = (Toolbar) findView(R.id.fragment_home_toolbar);
        toolbar.inflateMenu(R.menu.main_home_add);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.main_home_add_action_add:
                        showAddDevicesDialog();
                        break;
                    case R.id.main_home_add_action_sort:
                        // Sort and import share one launcher; false selects the sort screen, and
                        // the result reloads the host named in the returned data.
                        launchImportOrSort(false,
                                2);
                        break;
                }

                return true;
            }
        });

        String companyType = context.getString(R.string.company_type);
        ImageView toolbarTitleIcon = (ImageView) findView(R.id.fragment_home_toolbar_title_iv);
        // The toolbar icon depends on the company_type string resource: the literal
        // "taltatro_elife" picks one drawable and any other value picks the other.
        if (TextUtils.equals(companyType, "taltatro_elife")) {
            toolbarTitleIcon.setImageResource(R.drawable.ic_app_icon_elife_home_show);
        } else {
            toolbarTitleIcon.setImageResource(R.drawable.ic_app_icon_taltatro_home_show);
        }

        refreshLayout = (SwipeRefreshLayout) findView(R.id.fragment_home_devices_srl);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no host selected there is nothing to reload, so the spinner is stopped at
                // once; otherwise the current host's name is passed to loadDevices as its host id.
                if (TextUtils.isEmpty(presenter.getHostId())) {
                    refreshLayout.setRefreshing(false);
                    return;
                }

                loadDevices(presenter.getCurrentHost().getName());
            }
        });
        // Pull-to-refresh stays off until updateHostUi reports a connected host.
        refreshLayout.setEnabled(false);

        titleTv = (TextView) findView(R.id.fragment_home_name_tv);
        TextView tempTv = (TextView) findView(R.id.fragment_home_weather_tv);

        deviceLayout = (LinearLayout) findView(R.id.fragment_home_device_layout);
        emptyLayout = (LinearLayout) findView(R.id.fragment_home_empty_layout);

        sceneRecycler = (RecyclerView) findView(R.id.fragment_home_scene_rv);

        // Each tile height is derived from half the screen width less 32dp of margins, divided by
        // 2.3, plus 4dp padding on each side. The cast applies before doubling for two rows. For
        // example, with 1080 px width, 96 px for 32dp and 12 px for 4dp: 984/2/2.3 ≈ 213.9, plus
        // 24 gives 237.9, truncated to 237, so the height is 474.
        double value = (DensityUtils.getScreenWidth() - DensityUtils.dp2px(32f)) / 2 / 2.3 +
                DensityUtils.dp2px(4f) * 2;
        int height = (int) value * 2;
        ViewGroup.LayoutParams lp = sceneRecycler.getLayoutParams();
        lp.height = height;
        sceneRecycler.setLayoutParams(lp);
        sceneRecycler.setLayoutManager(new GridLayoutManager(context, 2, RecyclerView.HORIZONTAL,
                false));
        sceneRecycler.setItemAnimator(new DefaultItemAnimator());

        deviceRecycler = (RecyclerView) findView(R.id.fragment_home_device_gl);
        int SPAN_COUNT = 4;
        // Both scroll directions are disabled, so this grid never scrolls by itself; it has four
        // columns.
        GridLayoutManager layoutManager = new GridLayoutManager(context, SPAN_COUNT) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        deviceRecycler.setItemAnimator(new DefaultItemAnimator());
        deviceRecycler.setLayoutManager(layoutManager);

        ImageView headerLogoIb = (ImageView) findView(R.id.fragment_home_toolbar_logo_ib);
        ImageButton accountIb = (ImageButton) findView(R.id.fragment_home_menu_ib);
        hostStateTv = (TextView) findView(R.id.fragment_home_host_state_tv);
        messageTv = (TextView) findView(R.id.fragment_home_message_tv);
        messageTv.setOnClickListener(this);
        bgImageView = (ImageView) findView(R.id.fragment_home_bg_iv);
        messageTv.setText(R.string.main_home_no_message);

        // Restores the header image for the host id saved in preferences; an empty id leaves the
        // layout's default image.
        loadHeaderBackground(PreferenceUtils.getString(context, "CURRENT_HOST_ID", ""));

        titleTv.setOnClickListener(this);
        accountIb.setOnClickListener(this);
        headerLogoIb.setOnClickListener(this);
        findView(R.id.fragment_home_add_devices_btn).setOnClickListener(this);

        // Event subscription and listener registration come before host discovery, so the results
        // of discovery have handlers ready.
        presenter.subscribeEvents();

        registerMqttStateListener();
        registerEvents();

        presenter.startLocalHostDiscovery();
    }

    @Override
    public void loadHeaderBackground(String hostId) {
        // Without a host id there is no per-host key to look up, so the current image is kept.
        if (TextUtils.isEmpty(hostId)) {
            return;
        }
        // A per-host image path takes priority; if none is stored, the shared image from
        // preferences is loaded. Both branches use the current drawable as placeholder, so the old
        // header stays visible while loading, and they fall back to the same error drawable.
        String hostBgKey = "HOST_HEADER_BG_FILE_PATH_PREFIX_" + hostId;
        String path = PreferenceUtils.getString(context, hostBgKey, "");
        if (!TextUtils.isEmpty(path)) {
            Glide.with(this)
                    .load(path)
                    .apply(new RequestOptions().placeholder(bgImageView.getDrawable())
                            .centerCrop()
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.pic_fragment_home_header_bg_taltatro)
                    )
                    .into(bgImageView);
        } else {
            String url = PreferenceUtils.getString(context, "HOME_HEADER_IMAGE", "");
            Glide.with(this)
                    .load(url)
                    .apply(new RequestOptions()
                            .placeholder(bgImageView.getDrawable())
                            .centerCrop()
                            .skipMemoryCache(false)
                            .error(getResources().getDrawable(R.drawable.pic_fragment_home_header_bg_taltatro))
                    )
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(bgImageView);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the home name opens home settings; every other registered view is handled by the
        // parent class.
        if (v.getId() == R.id.fragment_home_name_tv) {
            openHomeSettings();
        } else {
            super.onClick(v);
        }
    }

    /**
     * isImport picks the import or sort screen, and resultCode is passed into that screen's
     * intent. Failures are ignored. A success with no data does nothing; otherwise the "hostId"
     * extra is reloaded.
     */
    private void launchImportOrSort(boolean isImport, int resultCode) {
        Intent intent = isImport ? HomeImportActivity.createIntent(context,
                resultCode, null) : HomeSortActivity.newIntent(context, resultCode);
        com.github.florent37.inlineactivityresult.InlineActivityResult.startForResult(this, intent,
                new com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener() {
            @Override
            public void onFailed(Result activityResult) {
            }

            @Override
            public void onSuccess(Result activityResult) {
                Intent i = activityResult.getData();
                if (i == null) return;
                String hostId = i.getStringExtra("hostId");
                loadDevices(hostId);
            }
        });
    }

    @Override
    public void setUserRole(String userRole) {
        this.userRole = userRole;
        // Marks that security settings are still due, so each completed loadDevices call asks the
        // presenter again while this flag stays set.
        hostConnectPending = true;
        presenter.loadSecuritySettings();
    }

    @Override
    public void updateHostUi(boolean isConnected, int userState) {
        // Disconnected: shows the empty layout, blocks refresh and zeroes all four unread
        // counters.
        if (!isConnected) {
            setHostState(getString(R.string.main_home_unbind_host), -1);
            emptyLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
            refreshLayout.setEnabled(false);
            updateUnreadCounts(0, 0,
                    0, 0);
        } else {
            emptyLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(true);
            SceneConfig currentHost = presenter.getCurrentHost();
            // The scheme is used as the display name in the state text, while getName is what
            // loadDevices receives as the host id.
            String name = currentHost.getScheme();
            // userState 2 and 3 share one message, 1 has its own message, and any other value
            // shows the connected message.
            switch (userState) {
                case 2:
                case 3:
                    setHostState(getString(R.string.main_home_un_register, name), -1);
                    break;
                case 1:
                    setHostState(getString(R.string.main_home_wait_admin, name), -1);
                    break;
                default:
                    setHostState(getString(R.string.main_home_connect_host, name), -1);
                    break;
            }
            loadDevices(currentHost.getName());
            DeviceUtils.requestOverlayPermissionForSmoke(this, containerLayout, currentHost.getName());
            String suffix = currentHost.getSuffix();
            // Falls back to the default home name when the host has no suffix.
            titleTv.setText(TextUtils.isEmpty(suffix) ?
                    getString(R.string.main_home_default_home_name) : suffix);
        }
    }

    @Override
    public void setSecurityState(boolean armed, String stateName) {
        // The icon and title views are captured only after loadDevices delivers scene data, so
        // earlier calls are dropped.
        if (securityIcon == null || securityStateText == null) return;

        // The Boolean tag is the only record of the armed state; the scene click handler reads it
        // to send the opposite mode.
        securityStateText.setTag(armed); // armed == true, is security state
        if (!TextUtils.isEmpty(stateName)) {
            securityStateText.setText(stateName);
        } else {
            // A supplied state name replaces only the text. The default texts also retint the
            // icon: primary color when armed, black when disarmed.
            securityStateText.setText(armed ? R.string.host_detail_security_states_arming_1 :
                    R.string.host_detail_security_states_disarm_1);
            // The theme's colorPrimary is resolved once and cached in typedValue for later calls.
            if (typedValue == null) {
                typedValue = new TypedValue();
                context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            }
            ImageViewCompat.setImageTintList(securityIcon,
                    ColorStateList.valueOf(armed ? ContextCompat.getColor(context,
                            typedValue.resourceId) : Color.BLACK));
        }
    }

    @Override
    protected void switchHost(String hostId, boolean isUserBindThisHost) {
        // Emptying the adapters before the host changes keeps the old host's tiles from showing.
        // It also makes the next comparison in loadDevices report a difference, so the new data is
        // set.
        if (deviceAdapter != null)
            deviceAdapter.setNewData(new ArrayList<>());
        if (sceneAdapter != null)
            sceneAdapter.setNewData(new ArrayList<>());
        super.switchHost(hostId, isUserBindThisHost);
    }

    @Override
    @SuppressLint({"InflateParams", "CheckResult"})
    protected void loadDevices(final String hostId) {
        // Both adapters are created only on the first call, with that call's host id and the MQTT
        // details from the hosting MainActivity, so context must be a MainActivity. Later calls
        // only update the host id.
        if (sceneRecycler.getAdapter() == null) {
            String mqttServer = ((MainActivity) context).getMqttServer();
            String userIdHash = ((MainActivity) context).getUserIdHash();
            sceneAdapter = new MainHomeTaltatroSceneAdapter(context, mqttServer, userIdHash, hostId);
            sceneAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Position 0 is always the security item, because it is inserted at index 0
                    // below. Tapping it toggles the mode based on the tag; any other scene tile
                    // opens the import screen.
                    if (position == 0) {
                        if (securityStateText == null) return;
                        if (securityStateText.getTag() == null) return;
                        boolean isArmed = (boolean) securityStateText.getTag();
                        presenter.setSecurityMode(!isArmed);
                    } else {
                        launchImportOrSort(true, 17);
                    }
                }
            });
            // Change animations are turned off so that tiles updated in place do not flash.
            if (sceneRecycler.getItemAnimator() != null) {
                ((SimpleItemAnimator) sceneRecycler.getItemAnimator())
                        .setSupportsChangeAnimations(false);
            }
            sceneRecycler.setAdapter(sceneAdapter);
        }

        if (deviceRecycler.getAdapter() == null) {
            String mqttServer = ((MainActivity) context).getMqttServer();
            String userIdHash = ((MainActivity) context).getUserIdHash();
            deviceAdapter = new MainHomeTaltatroDeviceAdapter(context, mqttServer, userIdHash, hostId);
            deviceAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Any device tile tap opens the import screen, using a result code different
                    // from the scene one.
                    launchImportOrSort(true, 18);
                }
            });
            if (deviceRecycler.getItemAnimator() != null) {
                ((SimpleItemAnimator) deviceRecycler.getItemAnimator())
                        .setSupportsChangeAnimations(false);
            }
            deviceRecycler.setAdapter(deviceAdapter);
        }

        sceneAdapter.setHostId(hostId);
        deviceAdapter.setHostId(hostId);

        // Loads the stored items for the host, tied to the fragment lifecycle, and builds both
        // tile lists.
        Observable.just(hostId)
                .map(new io.reactivex.functions.Function<String, List<HomeItem>>() {
                    @Override
                    public List<HomeItem> apply(String s) {
                        return HomeItemLoader.loadHomeItems(s);
                    }
                })
                .compose(bindToLifecycle())
                .map(new io.reactivex.functions.Function<List<HomeItem>, HomeTaltatro2HomeItems>() {
                    @Override
                    public HomeTaltatro2HomeItems apply(List<HomeItem> items) {
                        List<HomeItem> sceneItems = new ArrayList<>();
                        List<HomeItem> deviceItems = new ArrayList<>();
                        for (HomeItem homeItem : items) {
                            // Type 2 items become scenes and type 1 items become devices; other
                            // types are dropped.
                            if (homeItem.getItemType() == 2) sceneItems.add(homeItem);
                            if (homeItem.getItemType() == 1) deviceItems.add(homeItem);
                        }

                        // Each scene list ends with an add tile and starts with the security tile;
                        // the device list ends with its own add tile. The comparisons therefore
                        // include these synthetic items.
                        sceneItems.add(sceneAdapter.newAddItem());
                        sceneItems.add(0, sceneAdapter.newSecurityItem());
                        deviceItems.add(deviceAdapter.createAddItem());

                        // Each result records whether the new list matches what the adapter
                        // already shows, so unchanged lists can skip setNewData.
                        boolean isScenesSame = areHomeItemsEqual(sceneAdapter.getData(), sceneItems);
                        boolean isDevicesSame = areHomeItemsEqual(deviceAdapter.getData(), deviceItems);

                        return new HomeTaltatro2HomeItems(sceneItems,
                                deviceItems,
                                isScenesSame,
                                isDevicesSame);
                    }
                })
                .compose(RxUtils.ioMainTransformer())
                .subscribe(new io.reactivex.functions.Consumer<HomeTaltatro2HomeItems>() {
                    @Override
                    public void accept(HomeTaltatro2HomeItems homeTaltatro2HomeItems) {
                        // Scenes are reset when the list differs or a task change was flagged.
                        // Devices also reset on icon changes or removals. All three flags are
                        // cleared after use, so one change triggers one rebuild.
                        if (taskChanged || !homeTaltatro2HomeItems.isScenesSame) {
                            sceneAdapter.setNewData(homeTaltatro2HomeItems.sceneItems);
                        }
                        if (iconChanged || taskChanged || deviceRemoved
                                || !homeTaltatro2HomeItems.isDevicesSame) {
                            deviceAdapter.setNewData(homeTaltatro2HomeItems.deviceItems);
                        }
                        iconChanged = false;
                        taskChanged = false;
                        deviceRemoved = false;
                        // Rebinds the security views after every load, since setNewData can create
                        // new tile views.
                        securityIcon = sceneAdapter.getIconView();
                        securityStateText = sceneAdapter.getTitleView();
                        if (hostConnectPending) {
                            presenter.loadSecuritySettings();
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "initAdapter-getAllMaybe");
                    }
                });

        // The refresh spinner is cleared here, right after subscribing, not inside the subscriber.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Supplies the layout inflated for this fragment, where every view id looked up in initView is
     * found.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_taltatro;
    }
}
