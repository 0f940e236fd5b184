/*
 * Builds a sectioned picker of entries not yet imported for the current host, then either saves
 * the chosen entries to the database or hands them back to the caller. initData reads the integer
 * flag into mode, sets the title and an optional security header, and calls subscribeDeviceStates.
 * That method queries the database off the UI thread, drops every key already present and posts
 * the sections to the adapter on the UI thread. The items field is shared: subscribeDeviceStates
 * fills it with existing rows, and saveImport appends the selection before renumbering and
 * inserting. The toolbar's complete action sends mode 2 to returnSelectedObjects and modes 1, 17
 * and 18 to saveImport.
 */
package com.alnonix.lmiotappv4.ui.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.bean.home.HomeImportSectionEntity;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.db.entity.DeviceState2;
import com.alnonix.lmiotappv4.db.entity.HomeItem;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;
import com.alnonix.lmiotappv4.ui.adapter.HomeImportAdapter;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HomeImportActivity extends BaseActivity {

    /**
     * Integer flag from the intent. Only 1, 2, 17 and 18 change behaviour; any other value gets no
     * title and no sections, and the complete action does nothing.
     */
    private int mode;
    /**
     * Replaced on the database thread by the existing rows for the host in modes 1, 17 and 18, and
     * left empty in mode 2; saveImport appends the selection to this list, so existing rows are
     * rewritten along with new ones.
     */
    private List<HomeItem> items = new ArrayList<>();
    private HomeImportAdapter adapter;
    /**
     * True only when the home style preference is 1, mode is 1 and the security preference is
     * still false; it decides both whether the header is added and whether saveImport writes the
     * preference back.
     */
    private boolean showSecurityHeader = false;
    /**
     * Starts from the stored preference and is flipped by the header click; saveImport persists
     * it.
     */
    private boolean securityChecked = false;

    /**
     * For mode 2 the caller passes the keys already assigned, which subscribeDeviceStates adds to
     * the exclusion set; null is allowed and then nothing is excluded.
     */
    public static Intent createIntent(@NonNull Context context, int flag, @Nullable ArrayList<String> areaHasObjectIds){
        Intent intent = new Intent(context, HomeImportActivity.class);
        intent.putExtra("flag", flag);
        intent.putStringArrayListExtra("areaHasObjectIds", areaHasObjectIds);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_import;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A missing flag falls back to mode 1.
        mode = intent.getIntExtra("flag", 1);

        setSupportActionBar((Toolbar) findView(R.id.activity_home_import_toolbar));
        enableHomeAsUp();
        if (mode == 1 || mode == 17 || mode == 18){
            setTitle(R.string.home_adapter_import);
        } else if (mode == 2) {
            setTitle(R.string.home_adapter_import_1);
        }

        RecyclerView rv = (RecyclerView) findView(R.id.activity_home_import_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rv.setHasFixedSize(true);

        adapter = new HomeImportAdapter(this, new ArrayList<>());

        int style = PreferenceUtils.getInt("HOME_SHOW_STYLE", 1);
        securityChecked = PreferenceUtils.getBoolean("HOST_SHOW_SECURITY", false);
        showSecurityHeader = style == 1 && mode == 1 && !securityChecked;

        if (showSecurityHeader)
            addSecurityHeader();
        rv.setAdapter(adapter);

        subscribeDeviceStates();
    }

    /**
     * Runs on the database thread: collects the keys to exclude, loads the candidates, builds
     * header-plus-item sections, and only then switches to the UI thread to publish them.
     */
    private void subscribeDeviceStates(){
        RxUtils.runDbWithLifecycle(this, new Action() {
            @Override
            public void run() {
                HashSet<String> set = new HashSet<>();
                // Modes 1, 17 and 18 exclude by the description of existing home items; mode 17
                // loads only rows queried with 2 and mode 18 only rows queried with 1, while mode
                // 1 loads all of them.
                if (mode == 1){
                    items = AppDatabase.getDatabase().getHomeItemDao().getByHostId(getHostId());
                    if (items != null) {
                        for (HomeItem item : items) {
                            set.add(item.getDescription());
                        }
                    }
                } else if (mode == 17) {
                    items = AppDatabase.getDatabase().getHomeItemDao().getByHostIdAndType(getHostId(), 2);
                    if (items != null) {
                        for (HomeItem item : items) {
                            set.add(item.getDescription());
                        }
                    }
                } else if (mode == 18) {
                    items = AppDatabase.getDatabase().getHomeItemDao().getByHostIdAndType(getHostId(), 1);
                    if (items != null) {
                        for (HomeItem item : items) {
                            set.add(item.getDescription());
                        }
                    }
                } else if (mode == 2) {
                    ArrayList<String> areaHasObjectIds = getIntent().getStringArrayListExtra("areaHasObjectIds");
                    if (areaHasObjectIds != null)
                        set.addAll(areaHasObjectIds);
                }

                List<DeviceDetail> details;
                // Mode 2 uses the area device query; every other mode uses the home device query.
                if (mode == 2)
                    details = AppDatabase.getDatabase().getDeviceDao().getAreaImportDevices(getHostId());
                else details = AppDatabase.getDatabase().getDeviceDao().getHomeImportDevices(getHostId());

                List<RecordEntity> records = AppDatabase.getDatabase().getSceneDao().getByHostId(getHostId());
                List<DeviceState2> states = AppDatabase.getDatabase().getAreaDao().getByHostId(getHostId());
                final List<HomeImportSectionEntity> sections = new ArrayList<>();

                // index counts only the items actually added under the current header and is reset
                // per section, so skipped keys do not count: 5 scene records with 2 keys already
                // in the set give a header size of 3.
                int index = 0;
                // This section appears only in mode 1 and only when the query returns rows; its
                // header is still added when every row is skipped, leaving size 0.
                if (mode == 1 && states != null && !states.isEmpty()){
                    HomeImportSectionEntity areaHeader = new HomeImportSectionEntity(true, "区域", 0);
                    sections.add(areaHeader);
                    for (DeviceState2 item: states){
                        String key = item.getName();
                        if (set.contains(key))
                            continue;
                        // Keyed by the row's name, the same value checked against the exclusion
                        // set, so a saved item is filtered out next time.
                        HomeItem i = new HomeItem(3, getHostId());
                        i.setDescription(key);
                        i.setTitle(item.getExtra()); //名称
                        i.setExtra(item.getValue());
                        i.setLabel(item.getType());
                        i.setState(item);
                        sections.add(new HomeImportSectionEntity(i));
                        index++;
                    }
                    areaHeader.setSize(index);
                }

                // Scene section is built in modes 1, 2 and 17, keyed by getKey.
                if ((mode == 1 || mode == 2 || mode == 17) && records != null && !records.isEmpty()){
                    index = 0;
                    HomeImportSectionEntity sceneHeader = new HomeImportSectionEntity(true, "情景", 0);
                    sections.add(sceneHeader);
                    for (RecordEntity item: records){
                        String key = item.getKey();
                        if (set.contains(key))
                            continue;
                        HomeItem i = new HomeItem(2, getHostId());
                        i.setDescription(key);
                        i.setTitle(item.getOnline());//名称
                        i.setExtra(item.getType());
                        i.setLabel(item.getDeviceId());
                        i.setData(item);
                        sections.add(new HomeImportSectionEntity(i));
                        index ++;
                    }
                    sceneHeader.setSize(index);
                }

                // Device section is built in modes 1, 2 and 18, keyed by device id; the title
                // joins device type and zone id with no separator.
                if ((mode == 1 || mode == 2 || mode == 18) && details != null && !details.isEmpty()){
                    index = 0;
                    HomeImportSectionEntity deviceHeader = new HomeImportSectionEntity(true, "设备", 0);
                    sections.add(deviceHeader);
                    for (DeviceDetail item: details) {
                        String key = item.getDeviceId();
                        if (set.contains(key))
                            continue;
                        HomeItem i = new HomeItem(1, getHostId());
                        i.setDescription(key);
                        i.setTitle(item.getDeviceType() + item.getZoneId());//名称
                        i.setExtra(item.getDeviceName());
                        i.setLabel(item.getSecondaryAreaName());
                        i.setHint(item.getDeviceImg());
                        i.setIcon(item.getStatus());
                        i.setImage(item.getOnline());
                        i.setBackground(item.getOnNet());
                        i.setDevice(item);
                        sections.add(new HomeImportSectionEntity(i));
                        index ++;
                    }
                    deviceHeader.setSize(index);
                }

                // Adapter changes happen on the UI thread; if no section was built, the adapter
                // keeps the empty list it was created with.
                RxUtils.runUiWithLifecycle(HomeImportActivity.this, new Action() {
                    @Override
                    public void run() {
                        if (!sections.isEmpty())
                            adapter.setNewData(sections);
                    }
                });
            }
        });
    }

    @SuppressLint("CheckResult")
    private void saveImport() {
        // Only when the header was shown: persist the toggle asynchronously and set an OK result,
        // so the caller gets a result even when nothing is selected and the activity just finishes
        // below.
        if (showSecurityHeader){
            PreferenceUtils.putBooleanAsync("HOST_SHOW_SECURITY", securityChecked);
            Intent intent = new Intent();
            intent.putExtra("hostId", getHostId());
            setResult(RESULT_OK, intent);
        }

        List<HomeItem> newItems = adapter.getSelectedItems();
        if (!newItems.isEmpty()) {
            items.addAll(newItems);
            // Existing rows keep their list position and selected ones follow, numbered from 1: 3
            // existing plus 2 selected get orders 1 to 5.
            int index = 1;
            // count is taken after the append so the array passed to insert matches the full list.
            int count = items.size();
            for (HomeItem item : items) {
                item.setOrder(index++);
            }

            // The whole list is written in one insert inside map; bindToLifecycle ties the chain
            // to the activity so it stops with the activity.
            Observable.just(items)
                    .compose(bindToLifecycle())
                    .map(new Function<List<HomeItem>, Boolean>() {
                        @Override
                        public Boolean apply(@NonNull List<HomeItem> homeItems) {
                            AppDatabase.getDatabase().getHomeItemDao().insert(items.toArray(new HomeItem[count]));
                            return true;
                        }
                    })
                    .compose(RxUtils.ioMainTransformer())
                    .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        // The activity returns OK with the host id and closes only after the
                        // insert succeeds; on failure it logs and stays open.
                        Intent intent = new Intent();
                        intent.putExtra("hostId", getHostId());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "saveHomeImport");
                    }
                });
        } else {
            // With nothing selected, finish without touching the database; a result set in the
            // header branch above still applies.
            finish();
        }
    }

    /**
     * Mode 2 path writes nothing: the selection is returned under objects only when the adapter
     * gave a non-empty ArrayList, otherwise the activity finishes without setting a result here.
     */
    private void returnSelectedObjects(){//区域
        List<HomeItem> selectedItems = adapter.getSelectedItems();
        if (selectedItems instanceof ArrayList && !selectedItems.isEmpty()) {
            Intent result = new Intent();
            result.putParcelableArrayListExtra("objects", (ArrayList<HomeItem>) selectedItems);
            setResult(RESULT_OK, result);
        }

        finish();
    }

    @SuppressLint("InflateParams")
    private void addSecurityHeader() {
        // Inflated without a parent because the adapter adopts it as its header; it reuses the row
        // layout of this list.
        ConstraintLayout headerView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.item_rv_home_import, null);
        ((TextView)headerView.findViewById(R.id.item_rv_home_import_title_tv)).setText(R.string.host_detail_security);
        ((ImageView)headerView.findViewById(R.id.item_rv_home_import_icon_iv)).setImageResource(R.drawable.ic_device_logo_security);
        RadioButton radioButton = headerView.findViewById(R.id.item_rv_home_import_rb);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole header toggles the radio button by hand, since tapping a RadioButton
                // alone cannot uncheck it, and the new state is copied into securityChecked.
                radioButton.setChecked(!radioButton.isChecked());
                HomeImportActivity.this.securityChecked = radioButton.isChecked();
            }
        });
        adapter.setHeaderView(headerView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.home_settings_action_complete){
            if (mode == 1 || mode == 17 || mode == 18)
                saveImport();
            else if (mode == 2)
                returnSelectedObjects();
            // Any other mode still consumes the click without doing anything.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
