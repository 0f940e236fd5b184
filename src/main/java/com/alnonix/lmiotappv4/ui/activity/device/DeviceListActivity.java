/*
 * Lists the current host's devices and lets the user sort them, search them, open them, and run a
 * find mode that opens a device when a state report for it arrives. setDeviceList is public and is
 * fed from outside this class. It keeps the raw list in deviceList and a pinyin-indexed copy in
 * groupedDeviceList. Searches run over that copy, while sorts work on a fresh copy of the raw
 * list; either result goes to DeviceListAdapter. sortOption remembers the last sort, so clearing
 * the search or receiving new data reapplies it. Find mode is a flag set by the find button for at
 * most 30 seconds and read by onDeviceStateChanged.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.bean.rx_msg.DeviceIconChange;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.add.DeviceAddActivity;
import com.alnonix.lmiotappv4.ui.activity.presenter.DeviceListPresenter;
import com.alnonix.lmiotappv4.ui.adapter.DeviceListAdapter;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.ui.base.BaseModel;
import com.alnonix.lmiotappv4.util.DeviceUtils;
import com.alnonix.lmiotappv4.util.PinyinUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DeviceListActivity extends BaseActivity implements BaseModel {
    private RecyclerView recyclerView;
    private EditText searchEditText;
    private SwipeRefreshLayout refreshLayout;
    private SearchTextWatcher searchWatcher;
    private DeviceListAdapter adapter;
    private DeviceListPresenter presenter;
    /**
     * Shared empty list returned by filterByOriginalName and emitted by filterDevices when no
     * filter matches. It is reused across calls and only read.
     */
    private final ArrayList<PinyinUtils.PinyinItem<DeviceDetail>> emptyResult = new ArrayList<>(0);

    /**
     * Raw list from the last setDeviceList, kept in the order it was given. sortDevices only sorts
     * copies of it, so the normal option can restore that order.
     */
    private List<DeviceDetail> deviceList;
    /**
     * Pinyin-indexed wrapper of deviceList, rebuilt on every setDeviceList. The search filters
     * read only this list.
     */
    private List<PinyinUtils.PinyinItem<DeviceDetail>> groupedDeviceList;
    /**
     * True from the find button until either a matching state report arrives or the 30-second
     * timer fires.
     */
    public boolean finding = false;
    private Disposable findTimer;
    private Disposable filterDisposable;
    /**
     * Collator for Locale.CHINA, used by all three sort comparators instead of plain String
     * ordering.
     */
    private final Comparator<Object> collator = Collator.getInstance(Locale.CHINA);

    /**
     * Menu item id of the last sort. It starts at 0, which matches no sort case, so the raw order
     * is used.
     */
    private int sortOption;

    /**
     * Starts find mode. A loading hint stays up until onDeviceStateChanged sees a matching device
     * or the 30-second timer fires, and both paths dismiss it and clear finding. The timer is kept
     * in findTimer so that a match can cancel it, and bindToLifecycle ends it along with the
     * activity.
     */
    private void openFindDeviceHint() {
        showLoading(getString(R.string.device_list_find_device_click));
        finding = true;
        findTimer = Observable.timer(30, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        dismissLoading();
                        finding = false;
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_list, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter and the search watcher from their views, then tells the presenter
        // to stop, before the base class finishes destruction.
        recyclerView.setAdapter(null);
        if (searchWatcher != null) {
            searchEditText.removeTextChangedListener(searchWatcher);
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_list;
    }

    @Override
    @SuppressLint("CheckResult")
    protected void initData(Bundle savedInstanceState) {
        Toolbar toolbar = findView(R.id.activity_device_list_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();
        // The tag counts taps. The first tap sets it to 1, and the next tap scrolls the list to
        // the top and resets it to 0, so every second tap on the toolbar scrolls up.
        toolbar.setTag(0);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (int) v.getTag();
                if (tag == 1) {
                    if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                        recyclerView.getLayoutManager().scrollToPosition(0);
                    }
                    v.setTag(0);
                } else {
                    v.setTag(1);
                }
            }
        });
        searchEditText = findView(R.id.activity_device_list_search_et);
        searchWatcher = new SearchTextWatcher();
        searchEditText.addTextChangedListener(searchWatcher);

        refreshLayout = findView(R.id.activity_device_list_srl);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (presenter != null) {
                    presenter.loadDevices();
                }
            }
        });

        recyclerView = findView(R.id.activity_device_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);
        adapter = new DeviceListAdapter(this);
        adapter.setEmptyView(R.layout.item_rv_empty, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads through the field adapter rather than the raw-typed parameter to get a
                // typed DeviceDetail. BaseQuickAdapter.getItem returns null for a position out of
                // range.
                DeviceDetail data = DeviceListActivity.this.adapter.getItem(position);
                if (data != null) {
                    openDevice(data);
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                DeviceDetail data = DeviceListActivity.this.adapter.getItem(position);
                if (data != null) {
                    // Infrared child devices get no detail screen. Returning true still consumes
                    // the long press, so no click follows it.
                    if (DeviceTypeUtils.getInstant().isInfraredChild(data.getDeviceType() + data.getZoneId())) {
                        return true;
                    }
                    Intent intent = DeviceDetailActivity.createIntent(DeviceListActivity.this, data.getDeviceId());
                    startActivity(intent);
                }
                return true;
            }
        });
        adapter.bindToRecyclerView(recyclerView);
        if (recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        findViewById(R.id.activity_device_list_find_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFindDeviceHint();
            }
        });
        // The presenter is built before the host check so that onResume, which calls it without a
        // null check, finds one even when there is no host.
        presenter = new DeviceListPresenter(this, this, getHostId());
        // Without a host id the screen shows a toast and skips both the icon-change subscription
        // and the initial refresh. onResume still calls getDataFromDb.
        if(TextUtils.isEmpty(getHostId())) {
            showToast(R.string.no_host);
            return;
        }
        // Any DeviceIconChange, such as the one DeviceIconSelectActivity posts after saving an
        // icon, reloads the devices. The subscription ends at DESTROY.
        RxBus.getInstance().toObservable(DeviceIconChange.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<DeviceIconChange>() {
                    @Override
                    public void accept(DeviceIconChange change) throws Exception {
                        if (null != presenter) {
                            presenter.loadDevices();
                        }
                    }
                });
        presenter.refreshDevices();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //接收菜单点击事件
        int id = item.getItemId();
        switch (id) {
            case R.id.device_list_action_add:
                Intent intent = new Intent(this, DeviceAddActivity.class);
                startActivity(intent);
                return true;
            // 排序
            case R.id.device_list_action_sort_name:
            case R.id.device_list_action_sort_type:
            case R.id.device_list_action_sort_area:
            case R.id.device_list_action_sort_normal:
                // Menu sorts always pass fromNet as false, unlike setDeviceList after a
                // pull-to-refresh.
                sortDevices(id, false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after initData.
        presenter.getDataFromDb();
    }

    /**
     * Empty text restores the full list in the current sort. Otherwise four filters are tried in
     * turn, and the first non-empty result wins: name, initials, full pinyin, then getMac().
     */
    @SuppressLint("CheckResult")
    private void filterDevices(String text) {
        if (adapter == null) return;
        // Disposing the previous search first keeps a slower, older search from replacing the
        // results for a newer keyword.
        if (filterDisposable != null) filterDisposable.dispose();
        // Empty text does no filtering; it reapplies the remembered sort to the full list.
        if (TextUtils.isEmpty(text)) {
            sortDevices(sortOption, false);
            return;
        }
        final String keyword = text;
        filterDisposable = Observable.create(new ObservableOnSubscribe<List<PinyinUtils.PinyinItem<DeviceDetail>>>() {
            @Override
            public void subscribe(ObservableEmitter<List<PinyinUtils.PinyinItem<DeviceDetail>>> e) throws Exception {
                // Completing without a value emits no list, so the adapter keeps showing what it
                // already had.
                if (groupedDeviceList == null || groupedDeviceList.isEmpty()) {
                    e.onComplete();
                    return;
                }
                List<PinyinUtils.PinyinItem<DeviceDetail>> result;
                // 1.按照名称过滤
                result = PinyinUtils.filterByName(groupedDeviceList, keyword);
                if (!result.isEmpty()) {
                    e.onNext(result);
                    e.onComplete();
                    return;
                }
                // 2. 按照首字母过滤
                result = PinyinUtils.filterByInitials(groupedDeviceList, keyword);
                if (!result.isEmpty()) {
                    e.onNext(result);
                    e.onComplete();
                    return;
                }
                // 3. 按照全拼过滤
                result = PinyinUtils.filterByPinyin(groupedDeviceList, keyword);
                if (!result.isEmpty()) {
                    e.onNext(result);
                    e.onComplete();
                    return;
                }
                // 4. 按照原始名称过滤
                result = filterByOriginalName(groupedDeviceList, keyword);
                if (!result.isEmpty()) {
                    e.onNext(result);
                } else {
                    // Emitting the empty list, rather than just completing, clears the adapter so
                    // a search with no match shows the empty view.
                    e.onNext(emptyResult);
                }
                e.onComplete();
            }
        }).map(new Function<List<PinyinUtils.PinyinItem<DeviceDetail>>, List<DeviceDetail>>() {
            @Override
            public List<DeviceDetail> apply(List<PinyinUtils.PinyinItem<DeviceDetail>> items) throws Exception {
                // Unwraps each PinyinItem to its DeviceDetail in the filter's order. Search
                // results never pass through sortDevices, so the chosen sort does not apply while
                // a keyword is present.
                List<DeviceDetail> devices = new ArrayList<>();
                for (PinyinUtils.PinyinItem<DeviceDetail> item : items) {
                    devices.add(item.item);
                }
                return devices;
            }
        }).compose(bindToLifecycle())
                .compose(RxUtils.<List<DeviceDetail>>ioMainTransformer()).subscribe(new Consumer<List<DeviceDetail>>() {
            @Override
            public void accept(List<DeviceDetail> devices) throws Exception {
                // Search results go in through setNewData, not through setDataAndSave as sorted
                // lists do.
                adapter.setNewData(devices);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.e(throwable, "findDeviceByName");
            }
        });
    }

    /**
     * Refreshing must be read first, because it is reset only at the end. A true value marks the
     * data as coming from a pull-to-refresh and is passed to sortDevices as fromNet. When search
     * text is present the new list is filtered instead, and fromNet is not passed on.
     */
    public void setDeviceList(List<DeviceDetail> devices) {
        boolean fromNet = refreshLayout.isRefreshing();
        deviceList = devices;
        groupedDeviceList = PinyinUtils.toPinyinItems(devices);
        String keyword = searchEditText.getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            filterDevices(keyword);
        } else {
            sortDevices(sortOption, fromNet);
        }
        if (fromNet) refreshLayout.setRefreshing(false);
    }

    private void openDevice(DeviceDetail data) {
        String deviceId = data.getDeviceId();
        String deviceType = data.getDeviceType();
        String zoneId = data.getZoneId();
        // The device type key is getDeviceType() + getZoneId(). The same key is used for long press
        // and for find mode.
        DeviceUtils.startDeviceActivity(this, getHostId(), deviceId, deviceType + zoneId);
    }

    @SuppressLint("CheckResult")
    public void onDeviceStateChanged(DeviceStateRecv stateRecv) {
        // Only devices whose app type is switch, sceneSwitch, curtain or socket, with getDeviceId()
        // equal to the reporting id, count as found.
        if (finding) {
            // Only adapter.getData() is scanned, which is the list now shown, so a device hidden
            // by the search text cannot be found.
            final String id = stateRecv.getId();
            boolean find = false;
            for (DeviceDetail data : adapter.getData()) {
                boolean sensor = false;
                String deviceType = data.getDeviceType();
                String value = data.getZoneId();
                String appType = DeviceTypeUtils.getInstant().getAppDeviceType(deviceType + value);
                if (TextUtils.equals(appType, "switch")
                        || TextUtils.equals(appType, "sceneSwitch")
                        || TextUtils.equals(appType, "curtain")
                        || TextUtils.equals(appType, "socket")
                        ) sensor = true;

                // Every matching entry opens its device screen. With no match, find mode stays on
                // and waits for the next report or the timeout.
                if (TextUtils.equals(id, data.getDeviceId())
                        && sensor) {
                    DeviceUtils.startDeviceActivity(this, getHostId(), data.getDeviceId(), data.getDeviceType() + data.getZoneId());
                    find = true;
                }
            }
            if (find) {
                dismissLoading();
                // Disposing the timer stops its 30-second callback from running after find mode
                // has already ended here.
                if (findTimer != null && !findTimer.isDisposed()) {
                    findTimer.dispose();
                }
                finding = false;
            }
        }
    }

    /**
     * Plain case-sensitive substring match on getMac(). Entries with a null or empty value
     * never match.
     */
    private List<PinyinUtils.PinyinItem<DeviceDetail>> filterByOriginalName(List<PinyinUtils.PinyinItem<DeviceDetail>> pinyinItems, String keyword) {
        // Returns the shared emptyResult for null or empty input, and a new list otherwise.
        if (pinyinItems == null || pinyinItems.isEmpty()) return emptyResult;
        List<PinyinUtils.PinyinItem<DeviceDetail>> match = new ArrayList<>();
        for (PinyinUtils.PinyinItem<DeviceDetail> pinyinItem : pinyinItems) {
            String mac = pinyinItem.item.getMac();
            if (!TextUtils.isEmpty(mac) && mac.contains(keyword)) {
                match.add(pinyinItem);
            }
        }
        return match;
    }

    /**
     * <p>搜索框文本变化</p>
     */
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Searches on every edit, deletions included. Each call cancels the previous search
            // inside filterDevices.
            DeviceListActivity.this.filterDevices(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Sorts a copy, so deviceList keeps its given order. The normal option, or any other id that
     * reaches the default case (such as the initial 0), shows that order. A null list changes
     * nothing. An empty list is passed straight to the adapter and leaves sortOption unchanged.
     */
    private void sortDevices(int sort_action, boolean fromNet) {
        if (deviceList == null) return;
        if (deviceList.isEmpty()) {
            adapter.setDataAndSave(deviceList, fromNet);
            return;
        }
        List<DeviceDetail> devices = new ArrayList<>(deviceList);
        switch (sort_action) {
            case R.id.device_list_action_sort_name:
                Collections.sort(devices, new Comparator<DeviceDetail>() {
                    @Override
                    public int compare(DeviceDetail left, DeviceDetail right) {
                        return collator.compare(left.getDeviceName(), right.getDeviceName());
                    }
                });
                break;
            case R.id.device_list_action_sort_area:
                Collections.sort(devices, new Comparator<DeviceDetail>() {
                    @Override
                    public int compare(DeviceDetail left, DeviceDetail right) {
                        // 升序（A-Z）
                        if (TextUtils.isEmpty(left.getSecondaryAreaName())) left.setSecondaryAreaName("");
                        if (TextUtils.isEmpty(right.getSecondaryAreaName())) right.setSecondaryAreaName("");
                        return collator.compare(left.getSecondaryAreaName(), right.getSecondaryAreaName());
                    }
                });
                break;
            case R.id.device_list_action_sort_type:
                Collections.sort(devices, new Comparator<DeviceDetail>() {
                    @Override
                    public int compare(DeviceDetail left, DeviceDetail right) {
                        return collator.compare(left.getDeviceType(), right.getDeviceType());
                    }
                });
                break;
            default:
                break;
        }
        // Stored only after a non-empty sort. filterDevices reads it to restore the full list when
        // the search is cleared.
        this.sortOption = sort_action;
        adapter.setDataAndSave(devices, fromNet);
    }

}
