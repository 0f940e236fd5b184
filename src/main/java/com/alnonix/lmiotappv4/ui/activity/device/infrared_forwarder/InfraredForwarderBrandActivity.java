/*
 * Lists infrared remote brands that have at least one remote of the chosen device type, and lets
 * the user filter them and pick one. initData builds the list and search box. loadBrands then
 * parses two bundled asset files off the main thread into brandMap, which holds every brand, and
 * remotesByBrand, which holds the remotes of the given typeId grouped by brand. It publishes the
 * brand ids on the main thread. SearchTextWatcher filters those ids by brand name, and a tap hands
 * the brand's remotes to InfraredForwarderMatchActivity. The screen closes itself when an
 * InfraredForwarderCreateResult with isCreated set arrives on RxBus.
 */
package com.alnonix.lmiotappv4.ui.activity.device.infrared_forwarder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.bean.device.InfraredForwarderBrand;
import com.alnonix.lmiotappv4.bean.device.InfraredForwarderCreateResult;
import com.alnonix.lmiotappv4.bean.device.InfraredForwarderRemote;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InfraredForwarderBrandActivity extends BaseDeviceActivity {

    /**
     * Device type used to keep only matching remotes; it is read from the "typeId" extra in
     * initData and not changed afterwards.
     */
    private String typeId;

    /**
     * Ids of every listed brand, the unfiltered source that an empty search restores; it stays
     * empty until loadBrands replaces it on the main thread.
     */
    private List<String> brandIds = new ArrayList<>();
    /**
     * Keyed by brand id and filled on the worker thread; it holds every brand in the asset file,
     * including ones with no remote for typeId, and is read only for names.
     */
    private HashMap<String, InfraredForwarderBrand> brandMap = new HashMap<>();
    /**
     * Only brands present here are shown, so its key set decides the list; each value keeps its
     * remotes in the order they appear in the asset file.
     */
    private HashMap<String, ArrayList<InfraredForwarderRemote>> remotesByBrand
            = new HashMap<>();

    private EditText searchEt;
    private SearchTextWatcher textWatcher;

    private BaseQuickAdapter<String, BaseViewHolder> adapter;

    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Typing before initData has built the adapter is ignored.
            if (adapter == null) {
                return;
            }

            // 为空时还原
            if (TextUtils.isEmpty(charSequence.toString())) {
                // Filtered results are built in a local list further down, so brandIds itself
                // stays intact for this restore.
                adapter.setNewData(brandIds);
                return;
            }

            // 计算匹配的品牌
            List<String> brandIds = new ArrayList<>();
            // Matching is a case-sensitive substring test on the brand name, so the query "so"
            // matches a brand named "also" but not "Sony". Ids missing from brandMap get the name
            // "", which no non-empty query matches, so they drop out. The order of brandIds is
            // kept.
            for (String id : InfraredForwarderBrandActivity.this.brandIds) {
                InfraredForwarderBrand brand = brandMap.get(id);
                String brandName = "";
                if (brand != null) {
                    brandName = brand.getName();
                }
                if (brandName.contains(charSequence.toString())) {
                    brandIds.add(id);
                }
            }

            // 设置数据
            adapter.setNewData(brandIds);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    private void loadBrands() {
        // Asset reading and JSON parsing run on a background thread. The worker and the
        // main-thread step below share brandMap and remotesByBrand, and the main step is scheduled
        // only after both maps are filled.
        RxUtils.doInBackground(this, new Action() {
            @Override
            public void run() {
                // 读文件
                String brandsStr = readBrandsText();
                String remotesStr = readBrandRemoteRelText();
                // 解析
                Gson gson = GsonUtil.newGson();
                List<InfraredForwarderBrand> brands
                        = gson.fromJson(brandsStr, new TypeToken<List<InfraredForwarderBrand>>() {
                }.getType());
                List<InfraredForwarderRemote> remotes
                        = gson.fromJson(remotesStr, new TypeToken<List<InfraredForwarderRemote>>() {
                }.getType());

                // 保存
                for (InfraredForwarderBrand brand : brands) {
                    // A later brand with the same id replaces the earlier one.
                    brandMap.put(brand.getId(), brand);
                }
                // 保存遥控数据
                for (InfraredForwarderRemote remote : remotes) {
                    String deviceTypeId = remote.getDeviceTypeId();
                    // Remotes of other device types are skipped, which is what removes brands
                    // lacking such remotes from the list. For example, with typeId "1", the
                    // remotes (brand 5, type 1), (brand 5, type 2) and (brand 7, type 1) give {5:
                    // [first], 7: [third]}.
                    if (!TextUtils.equals(typeId, deviceTypeId)) {
                        continue;
                    }
                    String brandId = remote.getBrandId();
                    ArrayList<InfraredForwarderRemote> values = remotesByBrand.get(brandId);
                    // The brand's list is created on its first remote, and later remotes are
                    // appended to it.
                    if (values == null) {
                        values = new ArrayList<>();
                        values.add(remote);
                        remotesByBrand.put(brandId, values);
                    } else {
                        values.add(remote);
                    }
                }
                RxUtils.doOnMainThread(InfraredForwarderBrandActivity.this, new Action() {
                    @Override
                    public void run() {
                        // 设置数据
                        ArrayList<String> ids = new ArrayList<>(remotesByBrand.keySet());
                        // The id list follows HashMap key order, so brands appear in no particular
                        // order; assigning brandIds here also resets what an empty search
                        // restores.
                        brandIds = ids;
                        adapter.setNewData(ids);
                    }
                });
            }
        });
    }

    @WorkerThread
    private String readBrandsText() {
        // Both readers return the whole asset as one string, or "" if it cannot be read.
        return readAssetText("infrared_forwarder/IrBrand.txt");
    }

    @WorkerThread
    private String readBrandRemoteRelText() {
        return readAssetText("infrared_forwarder/IrBrandRemoteRel.txt");
    }

    @SuppressLint("CheckResult")
    private void observeCreateResult() {
        // Listens for create results until bindUntilEvent ends the subscription on destroy. A
        // result with isCreated false leaves the screen open, and stream errors are only logged.
        RxBus.getInstance()
                .toObservable(InfraredForwarderCreateResult.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<InfraredForwarderCreateResult>() {
                    @Override
                    public void accept(InfraredForwarderCreateResult result) throws Exception {
                        if (result.isCreated) {
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(throwable.toString());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Detaches the watcher attached in initData, so text events stop reaching the adapter.
        searchEt.removeTextChangedListener(textWatcher);
        super.onDestroy();
    }

    @WorkerThread
    private String readAssetText(String file) {
        InputStream is = null;
        ByteArrayOutputStream stream = null;
        try {
            is = getResources().getAssets().open(file);
            stream = new ByteArrayOutputStream();
            // Copies the asset into memory in 1024-byte chunks, then decodes the bytes with the
            // platform default charset.
            byte[] buff = new byte[1024];
            int readed;
            while ((readed = is.read(buff)) != -1) {
                stream.write(buff, 0, readed);
            }
            return new String(stream.toByteArray());
        } catch (IOException e) {
            // A read failure is logged and falls through to return "".
            Logger.e(e.toString());
        } finally {
            // Both streams are closed whether reading succeeded or not; a failure while closing is
            // only printed.
            try {
                if (is != null) {
                    is.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static void start(@NonNull Context context, @NonNull String deviceId,
                             @NonNull String deviceName, @NonNull String deviceType,
                             @NonNull String typeId) {
        // initData reads the "typeId" extra put here to filter the remotes.
        Intent intent = new Intent(context, InfraredForwarderBrandActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceName", deviceName);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("typeId", typeId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_infrared_forwarder_brand;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // typeId must be set before loadBrands runs, since the worker filters remotes against it.
        typeId = subscribeDeviceStates().getStringExtra("typeId");

        // 设置 Toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.activity_device_infrared_forwarder_brand_toolbar));
        enableHomeAsUp();
        setTitle(R.string.device_infrared_forwarder_select_type);

        searchEt = findView(R.id.activity_device_infrared_forwarder_brand_search_et);
        textWatcher = new SearchTextWatcher();
        searchEt.addTextChangedListener(textWatcher);

        SwipeRefreshLayout srl = findView(R.id.activity_device_infrared_forwarder_brand_srl);
        // Pull-to-refresh is turned off; the list is loaded once from assets.
        srl.setEnabled(false);

        // 列表
        RecyclerView rv = findView(R.id.activity_device_infrared_forwarder_brand_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setHasFixedSize(true);
        // Adapter
        adapter = new BaseQuickAdapter<String, BaseViewHolder>(
                R.layout.item_rv_device_infrared_forwrader_common_title) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                // Items are brand ids, so each row looks up its name; an id with no brand shows an
                // empty title.
                InfraredForwarderBrand brand = brandMap.get(item);
                helper.setText(R.id.item_rv_device_infrared_forwarder_common_title_tv,
                        brand == null ? "" : brand.getName());
            }
        };
        // 列表点击
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Each failed check shows the same generic error toast. The last check needs the
                // brand for its name, which goes to the next screen as the name argument, along
                // with this brand's remotes.
                String brandId = (String) adapter.getItem(position);
                if (TextUtils.isEmpty(brandId)) {
                    showToast(R.string.un_know_error);
                    return;
                }
                ArrayList<InfraredForwarderRemote> remoteList = remotesByBrand.get(brandId);
                if (remoteList == null) {
                    showToast(R.string.un_know_error);
                    return;
                }
                // 获取品牌
                InfraredForwarderBrand brand = brandMap.get(brandId);
                if (brand == null) {
                    showToast(R.string.un_know_error);
                    return;
                }
                String name = brand.getName();
                // 跳转
                InfraredForwarderMatchActivity.start(
                        InfraredForwarderBrandActivity.this,
                        InfraredForwarderBrandActivity.this.deviceId,
                        name,
                        InfraredForwarderBrandActivity.this.deviceType,
                        remoteList
                );
            }
        });
        rv.setAdapter(adapter);

        // Loading starts only after the adapter exists, because the main-thread step writes to it.
        loadBrands();
        observeCreateResult();
    }
}
