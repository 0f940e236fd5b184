/*
 * Lets the user reorder and remove the home-screen items stored for the current host, then writes
 * the new order back to the database. The "flag" extra picks the mode: 1 shows every item in one
 * vertical list, and 2 splits items by type into a four-column device grid and a two-column scene
 * grid. In mode 2 both grids share one RecyclerView and a button swaps them; its tag names the
 * grid on screen. initData builds the views and the drag helper, then subscribeDeviceStates loads
 * the items. Drags and removals only change adapter data until saveSort renumbers and rewrites
 * every row for the host, except swipe removal in mode 1, which deletes its row at once.
 */
package com.alnonix.lmiotappv4.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.HomeItemLoader;
import com.alnonix.lmiotappv4.db.entity.HomeItem;
import com.alnonix.lmiotappv4.ui.adapter.HomeSortAdapterItemMoveImpl;
import com.alnonix.lmiotappv4.ui.adapter.MainHomeAdapter;
import com.alnonix.lmiotappv4.ui.adapter.MainHomeTaltatroDeviceAdapter;
import com.alnonix.lmiotappv4.ui.adapter.MainHomeTaltatroSceneAdapter;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class HomeSortActivity extends BaseActivity {

    /**
     * One view is reused by both modes; in mode 2 its adapter and layout manager are replaced each
     * time the grid is switched.
     */
    private RecyclerView sortRecyclerView;

    /**
     * Only created in mode 1 and null in mode 2, which the null checks in the load and move
     * callbacks rely on.
     */
    private MainHomeAdapter homeAdapter;

    /**
     * Filled by subscribeDeviceStates in mode 2 with items of type 2. Items are appended, so it
     * holds one copy of each only because the load runs once, from initData.
     */
    private List<HomeItem> sceneItems = new ArrayList<>();

    private List<HomeItem> deviceItems = new ArrayList<>();

    /**
     * Created by the first showTaltatroList call, so it stays null in mode 1.
     */
    private MainHomeTaltatroDeviceAdapter deviceAdapter;

    private MainHomeTaltatroSceneAdapter sceneAdapter;

    /**
     * Its tag, "device" or "scene", records which grid is on screen and is read by the click
     * handler and the move listener; it is hidden in mode 1.
     */
    private Button typeChangeButton;

    /**
     * Copied from the "flag" extra: 1 means the single list, 2 the device and scene split.
     */
    private int mode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_sort;
    }

    @SuppressLint("CheckResult")
    private void subscribeDeviceStates() {
        Observable.create(new ObservableOnSubscribe<List<HomeItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<HomeItem>> emitter) throws Exception {
                // The query runs inside the Observable when it is subscribed, on the scheduler
                // chosen by RxUtils.ioMainTransformer, not directly in initData.
                List<HomeItem> items = HomeItemLoader.loadHomeItems(getHostId());
                emitter.onNext(items);
                emitter.onComplete();
            }
        }).compose(this.<List<HomeItem>>bindToLifecycle())
                .map(new Function<List<HomeItem>, List<HomeItem>>() {
                    // In mode 2, sorts items into deviceItems and sceneItems and returns the full
                    // list unchanged; items of any other type go into neither grid. In mode 1 the
                    // list passes straight through.
                    public List<HomeItem> splitItems(List<HomeItem> items) {
                        if (HomeSortActivity.this.mode == 2) {
                            // Item type 1 is a device, item type 2 is a scene
                            for (HomeItem item : items) {
                                int type = item.getItemType();
                                switch (type) {
                                    case 1: {
                                        deviceItems.add(item);
                                        break;
                                    }
                                    case 2: {
                                        sceneItems.add(item);
                                        break;
                                    }
                                }
                            }
                        }
                        return items;
                    }

                    @Override
                    public List<HomeItem> apply(List<HomeItem> items) throws Exception {
                        return splitItems(items);
                    }
                })
                .compose(RxUtils.<List<HomeItem>>ioMainTransformer())
                .subscribe(new Consumer<List<HomeItem>>() {
                    @Override
                    public void accept(List<HomeItem> homeItems) throws Exception {
                        // Each adapter is checked for null because only the ones built for the
                        // current mode exist; in mode 1 the device and scene adapters are skipped.
                        if (HomeSortActivity.this.homeAdapter != null) {
                            HomeSortActivity.this.homeAdapter.setNewData(homeItems);
                        }
                        if (deviceAdapter != null) {
                            deviceAdapter.setNewData(deviceItems);
                        }
                        if (sceneAdapter != null) {
                            sceneAdapter.setNewData(sceneItems);
                        }
                        // The device grid is shown first, so a host with scenes but no devices
                        // gets the scene grid instead; with both empty the device grid stays.
                        if (HomeSortActivity.this.mode == 2 && deviceItems.isEmpty() && !sceneItems.isEmpty()) {
                            showTaltatroList(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(throwable, "getData");
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void saveSort() {
        // Mode 1 saves the single list as it stands. Otherwise scenes come before devices, so
        // every scene gets a lower order than every device: two scenes and three devices get
        // orders 1 and 2, then 3 to 5.
        List<HomeItem> items;
        if (mode == 1) {
            items = homeAdapter.getData();
        } else {
            items = new ArrayList<>();
            if (sceneAdapter != null) {
                items.addAll(sceneAdapter.getData());
            }
            if (deviceAdapter != null) {
                items.addAll(deviceAdapter.getData());
            }
        }
        Observable.just(items)
                .compose(this.<List<HomeItem>>bindToLifecycle())
                .map(new Function<List<HomeItem>, Boolean>() {
                    @Override
                    public Boolean apply(List<HomeItem> homeItems) throws Exception {
                        // homeItems and items are the same list, since Observable.just passed
                        // items through. The host's rows are deleted before the insert, so items
                        // removed in the grids leave the table and no old orders remain; an empty
                        // list just clears the host.
                        if (!items.isEmpty()) {
                            // Store the current list position as the 1-based sort order
                            int i = 0, size = homeItems.size();
                            for (HomeItem item : homeItems) {
                                item.setOrder(++i);
                            }
                            AppDatabase.getDatabase().getHomeItemDao().deleteByHostId(getHostId());
                            AppDatabase.getDatabase().getHomeItemDao().insertAll(items.toArray(new HomeItem[size]));
                        } else {
                            AppDatabase.getDatabase().getHomeItemDao().deleteByHostId(getHostId());
                        }
                        return true;
                    }
                })
                .compose(RxUtils.<Boolean>ioMainTransformer())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // The host id goes back with RESULT_OK only after the write succeeded; on
                        // an error the activity stays open and the error is only logged.
                        Intent intent = new Intent();
                        intent.putExtra("hostId", getHostId());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(throwable, "save");
                    }
                });


    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Defaults to 1 when the extra is missing, so a plain launch gets the single list.
        mode = getIntent().getIntExtra("flag", 1);
        Toolbar toolbar = findView(R.id.activity_home_sort_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();
        TextView noticeTv = findView(R.id.activity_auto_type_notice_tv);
        noticeTv.setText(mode == 1 ? R.string.home_adapter_sort_notice : R.string.home_adapter_sort_notice_taltatro);
        sortRecyclerView = findView(R.id.activity_home_sort_rv);
        typeChangeButton = findView(R.id.activity_auto_type_change_btn);
        if (mode == 1) {
            typeChangeButton.setVisibility(View.GONE);
            sortRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            sortRecyclerView.setItemAnimator(new DefaultItemAnimator());
            homeAdapter = new MainHomeAdapter(this, new ArrayList<HomeItem>(), false);
            homeAdapter.setAccount(getMqttServer());
            homeAdapter.setAccessToken(getUserIdHash());
            homeAdapter.setHostId(getHostId());
            homeAdapter.bindToRecyclerView(sortRecyclerView);
        } else if (mode == 2) {
            // showTaltatroList(true) below sets this tag to "device" again, together with the
            // button text.
            typeChangeButton.setTag("device");
            typeChangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tag "device" means the device grid is showing, so a click switches to
                    // scenes, and the other way round.
                    String tag = (String) typeChangeButton.getTag();
                    if (TextUtils.equals(tag, "device")) {
                        showTaltatroList(false);
                    } else if (TextUtils.equals(tag, "scene")) {
                        showTaltatroList(true);
                    }
                }
            });
            // Passing true shows the device grid and creates both grid adapters, so they exist
            // before subscribeDeviceStates delivers data.
            showTaltatroList(true);
        }

        // Drag moves go only to the adapter on screen: the single list in mode 1, or in mode 2 the
        // grid named by the button tag. Removal through this listener is handled only in mode 1;
        // the grids remove items through their own remove buttons.
        HomeSortAdapterItemMoveImpl.ItemMoveListener listener = new HomeSortAdapterItemMoveImpl.ItemMoveListener() {
            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                if (homeAdapter != null && mode == 1)
                    homeAdapter.moveItem(fromPosition, toPosition);
                if (deviceAdapter != null && mode == 2 &&
                        TextUtils.equals((CharSequence) typeChangeButton.getTag(), "device")) {
                    deviceAdapter.moveItem(fromPosition, toPosition);
                }
                if (sceneAdapter != null && mode == 2 &&
                        TextUtils.equals((CharSequence) typeChangeButton.getTag(), "scene")) {
                    sceneAdapter.moveItem(fromPosition, toPosition);
                }

            }

            @Override
            public void onItemRemoved(int position) {
                // The item is read before remove so its row can be deleted from the database at
                // once, without waiting for saveSort.
                if (homeAdapter != null && mode == 1) {
                    HomeItem item = homeAdapter.getItem(position);
                    if (item != null)
                        deleteHomeItem(item);
                    homeAdapter.remove(position);
                }
            }
        };

        // The mode is passed with the listener to HomeSortAdapterItemMoveImpl. The helper is
        // attached to the one RecyclerView, so it stays attached when the grids swap adapters.
        HomeSortAdapterItemMoveImpl impl = new HomeSortAdapterItemMoveImpl(listener, mode);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(impl);
        itemTouchHelper.attachToRecyclerView(sortRecyclerView);
        // Loading comes last, after the adapters for the current mode have been built.
        subscribeDeviceStates();
    }

    /**
     * Builds both grid adapters on the first call and reuses them afterwards, so data and order
     * changes survive switching. true shows the device grid with four columns and labels the
     * button for devices; false shows the scene grid with two columns. Each call sets a new
     * GridLayoutManager.
     */
    private void showTaltatroList(boolean isScene) {
        if (deviceAdapter == null) {
            deviceAdapter = new MainHomeTaltatroDeviceAdapter(this, getMqttServer(), getUserIdHash(), getHostId());
            deviceAdapter.setNormalMode(false);
            deviceAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    int id = view.getId();
                    if (id == R.id.item_rv_device_list_remove_tv) {
                        // Removes the item from the adapter only; its row leaves the database when
                        // saveSort rewrites the host's items.
                        HomeSortActivity.this.deviceAdapter.removeItem(position);
                    }
                }
            });
        }
        if (sceneAdapter == null) {
            sceneAdapter = new MainHomeTaltatroSceneAdapter(this, getMqttServer(), getUserIdHash(), getHostId());
            sceneAdapter.setControlMode(false);
            sceneAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    int id = view.getId();
                    if (id == R.id.item_rv_scene_list_remove_tv) {
                        // As in the device grid, this removal reaches the database only through
                        // saveSort.
                        HomeSortActivity.this.sceneAdapter.removeItem(position);
                    }
                }
            });
        }
        if (isScene) {
            typeChangeButton.setText(R.string.main_home_taltatro_device);
            typeChangeButton.setTag("device");
            sortRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            sortRecyclerView.setAdapter(deviceAdapter);
        } else {
            typeChangeButton.setText(R.string.main_home_taltatro_scene);
            typeChangeButton.setTag("scene");
            sortRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            sortRecyclerView.setAdapter(sceneAdapter);
        }
    }

    /**
     * Deletes one row on the scheduler chosen by RxUtils.executorTransformer; failures are only
     * logged, and the item stays removed from the list.
     */
    @SuppressLint("CheckResult")
    private void deleteHomeItem(HomeItem homeItem) {
        Observable.just(homeItem)
                .compose(this.<HomeItem>bindToLifecycle())
                .compose(RxUtils.<HomeItem>executorTransformer())
                .subscribe(new Consumer<HomeItem>() {
                    @Override
                    public void accept(HomeItem homeItem) throws Exception {
                        AppDatabase.getDatabase().getHomeItemDao().delete(homeItem);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(throwable, "delete");
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_common_complete, menu);
        // Added with item id 1 beside the inflated complete action; onOptionsItemSelected matches
        // that id. The title reads "Remove all shortcuts".
        menu.add(0, 1, 0, "移除所有快捷方式");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // saveSort finishes the activity itself, from its subscriber, once the write is done;
        // returning true stops further handling.
        if (item.getItemId() == R.id.main_common_complete_action_complete) {
            saveSort();
            return true;
        } else if (item.getItemId() == 1) {
            // Menu item 1 removes every shortcut of the current host
            AppDatabase.getDatabase().getHomeItemDao().deleteByHostId(getHostId());
            // Unlike saveSort, the delete above runs directly in this handler rather than through
            // an Observable; the result carries the host id in the same way.
            Intent intent = new Intent();
            intent.putExtra("hostId", getHostId());
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * flag becomes the mode read in initData: 1 for the single list, 2 for the device and scene
     * grids.
     */
    public static Intent newIntent(@NonNull Context context, int flag) {
        Intent intent = new Intent(context, HomeSortActivity.class);
        intent.putExtra("flag", flag);
        return intent;
    }
}
