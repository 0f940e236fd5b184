/*
 * Shows an electric box with its summary meter readings and a list of its branch circuits. After
 * the base activity loads the box detail, the screen is filled with "--" placeholders and the
 * ElectricBoxApi is built. Branches are then loaded from the local database: every device of the
 * host whose compound subtype maps to mainBranch or subbranch and whose id starts with the box id.
 * Each main branch found triggers a state request, and its reply replaces the placeholders.
 * Tapping a list row opens ElectricBoxBranchActivity for that branch.
 */
package com.alnonix.lmiotappv4.ui.activity.device.electric_box;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.device.ElectricBoxApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485.electric_box.ElectricBoxState;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.ui.adapter.DeviceListAdapter;
import com.alnonix.lmiotappv4.util.DeviceUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.alnonix.lmiotappv4.view.DashBoardView;
import com.alnonix.lmiotappv4.view.DrawableTextView;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class ElectricBoxActivity extends BaseDeviceActivity {

    private Toolbar toolbar;
    private DrawableTextView powerText;
    private DashBoardView dashBoard;
    private TextView stateText;
    private RecyclerView recyclerView;
    private DeviceListAdapter adapter;
    private ElectricBoxApi electricBoxApi;

    public static void start(
            @NonNull Context context,
            @NonNull String id,
            @NonNull String subtype
    ) {
        Intent intent = new Intent(context, ElectricBoxActivity.class);
        intent.putExtra("deviceId", id);
        intent.putExtra("deviceType", subtype);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_electric_box;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        subscribeDeviceStates();

        toolbar = findViewById(R.id.activity_device_electric_box_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        powerText = findViewById(R.id.activity_device_electric_box_power_tv);
        dashBoard = findViewById(R.id.activity_device_electric_box_dbv);
        stateText = findViewById(R.id.activity_device_electric_box_state_tv);
        recyclerView = findViewById(R.id.activity_device_electric_box_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL));

        adapter = new DeviceListAdapter();
        // A null item at the tapped position is ignored. Otherwise the branch's own id and raw
        // device type are passed on.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DeviceDetail device = (DeviceDetail) adapter.getItem(position);
                if (device == null) return;

                ElectricBoxBranchActivity.start(ElectricBoxActivity.this, device.getDeviceId(),
                        device.getDeviceType());
            }
        });
        adapter.bindToRecyclerView(recyclerView);

        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail detail) {
                deviceName = detail.getDeviceName();
                // deviceType becomes the type followed by the zone id, the same compound form
                // loadBranches uses to look up subtypes.
                deviceType = detail.getDeviceType() + detail.getZoneId();

                setTitle(deviceName);
                powerText.setText(getString(R.string.device_electric_box_energy, "--"));
                // Fixes the dial scale at 22000. Later replies set its progress from the raw power
                // integer.
                dashBoard.setMax(22000);
                dashBoard.setTitle(getString(R.string.device_electric_box_power, "--"));
                stateText.setText(getString(R.string.device_electric_box_state,
                        "--", "--", "--", "--"));

                // This must exist before loadBranches runs, because requestState is called from
                // inside its mapping step and uses electricBoxApi.
                electricBoxApi = new ElectricBoxApi(getMqttServer(), getUserIdHash(), getHostId());
                loadBranches();
            }
        });
    }

    @SuppressLint("CheckResult")
    private void loadBranches() {

        // Reads the host's devices, keeps this box's branches and hands them to the adapter. An
        // error is only logged, leaving the list as it was.
        Observable.just(getHostId())
                .map(new Function<String, List<DeviceDetail>>() {
                    @Override
                    public List<DeviceDetail> apply(String hostId) {
                        return AppDatabase.getDatabase().getDeviceDao().loadByHostId(hostId);
                    }
                })
                .compose(bindToLifecycle())
                .map(new Function<List<DeviceDetail>, List<DeviceDetail>>() {
                    @Override
                    public List<DeviceDetail> apply(List<DeviceDetail> source) {
                        List<DeviceDetail> ret = new ArrayList<>();
                        for (DeviceDetail device : source) {
                            String subtype = device.getDeviceType() + device.getZoneId();
                            String type = DeviceTypeUtils.getInstant().getAppDeviceSubtype(subtype);
                            boolean isMainBranch = TextUtils.equals(type, "mainBranch");
                            boolean isSubBranch = TextUtils.equals(type, "subbranch");
                            // A prefix test, so a box id "EB01" keeps "EB0101" and "EB01A" but
                            // drops "EB0201".
                            boolean belongsToBox = device.getDeviceId().startsWith(deviceId);
                            if (isMainBranch || isSubBranch) {
                                if (belongsToBox) {
                                    ret.add(device);

                                    if (isMainBranch) {
                                        // The request fires during mapping, once per kept main
                                        // branch. With several main branches, whichever reply
                                        // lands last decides the values shown.
                                        requestState(device);
                                    }
                                }
                            }
                        }
                        return ret;
                    }
                })
                .compose(RxUtils.ioMainTransformer())
                .subscribe(new Consumer<List<DeviceDetail>>() {
                    @Override
                    public void accept(List<DeviceDetail> details) {
                        adapter.setNewData(details);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        Logger.e(e.toString());
                    }
                });
    }

    /**
     * Returns 0 for null or empty text and for text Integer.valueOf rejects. For example "12.5"
     * gives 0, and "3000000000" overflows int and also gives 0.
     */
    private static int parseIntOrZero(String str) {
        if (TextUtils.isEmpty(str)) return 0;
        try {
            return Integer.valueOf(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.device_common_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.device_common_setting_action_settings) {
            startDetailForResult(toolbar);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the adapter, then removes callbacks registered on electricBoxApi. The api is
        // still null if loadDevice never delivered a detail.
        recyclerView.setAdapter(null);
        if (electricBoxApi != null) {
            electricBoxApi.removeAllCallbacks();
        }
    }

    /**
     * Uses the branch's communication mode as the SIP address, plus its own id and type. The local
     * deviceId shadows the activity's field.
     */
    private void requestState(DeviceDetail device) {
        String sipAddr =device.getCommunicationMode();
        String deviceId = device.getDeviceId();
        String deviceType = device.getDeviceType();

        electricBoxApi.getState(sipAddr, deviceId, deviceType, electricBoxApi.getRandomSeq(),
                new ErrorToastCallback<ElectricBoxState.Recv>() {
                    @Override
                    public void onSuccess(ElectricBoxState.Recv data, int code, String msg) {
                        ElectricBoxState.Value value = data.getValue();

                        // Energy is parsed as a long. Text Long.valueOf rejects, including null,
                        // is logged and treated as 0.
                        long energy;
                        try {
                            energy = Long.valueOf(value.getEnergy());
                        } catch (NumberFormatException e) {
                            Logger.e(e, "getState");
                            energy = 0;
                        }
                        int power = parseIntOrZero(value.getPower());
                        int voltage = parseIntOrZero(value.getVoltage());
                        int current = parseIntOrZero(value.getCurrent());
                        int temperature = parseIntOrZero(value.getTemp());
                        int leakage = parseIntOrZero(value.getLeakage());

                        // Slot 0 fills the energy text, slot 1 the dial title, and slots 2 to 5
                        // the four values of the state text.
                        String[] state = DeviceUtils.formatMeterReadings(energy, power, voltage,
                                current, temperature, leakage);

                        powerText.setText(getString(R.string.device_electric_box_energy, state[0]));
                        dashBoard.setTitle(getString(R.string.device_electric_box_power, state[1]));
                        // The dial moves by the raw power integer, not by the formatted text in
                        // its title.
                        dashBoard.setProgress(power);
                        stateText.setText(getString(R.string.device_electric_box_state,
                                state[2], state[3], state[4], state[5]));
                    }
                }
        );
    }

}
