/*
 * Shows one device's history records in a swipe-to-refresh list, choosing the path from the
 * "recordType" extra. Type 4 uses NBLockApi, which fetches user remark names plus a log list and
 * lets the user edit remarks per row. Every other type uses DeviceBaseApi's "all" record query.
 * initData wires the chosen adapter and refresh listener and loads once; devices that map to
 * "sensor" also reload on each matching sensor report. Both load paths end by stopping the refresh
 * indicator and updating the count text.
 */
package com.alnonix.lmiotappv4.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.NBLockApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceRecord;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceSensorReportRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockRecord;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockUserList;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.ui.adapter.RecordAdapter;
import com.alnonix.lmiotappv4.ui.adapter.RecordNbAdapter;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RecordActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView  recyclerView;
    /**
     * Only one of recordAdapter and nbAdapter is created, chosen by recordType; the other stays
     * null. subscribeSensorReport relies on that to pick a load path.
     */
    private RecordAdapter recordAdapter;
    private RecordNbAdapter nbAdapter;
    private TextView      countView;

    private DeviceBaseApi deviceApi;
    private NBLockApi     nbLockApi;
    /**
     * Taken from the "id" extra in initData. onNewIntent compares incoming ids against it, and
     * loadRecords derives its request code from it.
     */
    private String        deviceId;

    /**
     * Only stops the pull-to-refresh spinner. Both load paths call it on success and on failure.
     */
    private void subscribeDeviceStates() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Issues two independent requests: remark names and the record list. The loading dialog
     * appears only when the user did not pull to refresh, and only the getRecord callbacks dismiss
     * it.
     */
    private void loadNbLockRecords() {
        if (!refreshLayout.isRefreshing()) {
            showLoading("正在获取记录");
        }
        if (nbLockApi == null) {
            nbLockApi = new NBLockApi(getMqttServer(), getUserIdHash(), getHostId());
        }
        nbLockApi.getRemarkList(deviceId, new ErrorToastCallback<NBLockUserList.Recv>() {
            @Override
            public void onSuccess(NBLockUserList.Recv data, int requestCode,
                                  String msg) {
                // A null or empty user list leaves the adapter's existing names untouched.
                // Otherwise the names are keyed by user code for the rows to look up.
                if (data.getUserList() != null && !data.getUserList().isEmpty()) {
                    HashMap<String, String> userNames = new HashMap<>();
                    for (NBLockUserList.Recv.User user : data.getUserList()) {
                        userNames.put(user.getCode(), user.getName());
                    }
                    nbAdapter.setUserNames(userNames);
                    nbAdapter.notifyDataSetChanged();
                }
            }
        });
        nbLockApi.getRecord(deviceId, 1, new ErrorToastCallback<NBLockRecord.Recv>() {
            @Override
            public void onSuccess(final NBLockRecord.Recv data, int requestCode,
                                  String msg) {
                dismissLoading();
                subscribeDeviceStates();

                // A missing or empty log shows a count of 0 and clears the list. Otherwise the
                // count is the number of entries in this response.
                if (data.getLogList() == null || data.getLogList().isEmpty()) {
                    countView.setText(getString(R.string.record_count, 0));
                    nbAdapter.setNewData(new ArrayList<NBLockState.Recv>());
                } else {
                    countView.setText(getString(R.string.record_count, data.getLogList().size() ));
                    nbAdapter.setNewData(data.getLogList());
                }
            }

            // Runs the default error handling first, then clears both the dialog and the spinner.
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                super.onFailure(errorCode, errorMsg);
                dismissLoading();
                subscribeDeviceStates();
            }
        });
    }

    /**
     * Reloads on every sensor report whose id equals deviceId; the generic list reloads without a
     * loading dialog. The subscription lasts until DESTROY.
     */
    @SuppressLint("CheckResult")
    private void subscribeSensorReport() {
        HostReportMsgApi api = new HostReportMsgApi();
        api.onSensorReport().compose(bindUntilEvent(ActivityEvent.DESTROY))
           .subscribe(new Consumer<DeviceSensorReportRecv>() {
               @Override
               public void accept(DeviceSensorReportRecv recv) {
                   // TextUtils.equals tolerates null ids, so reports without an id are ignored.
                   if (TextUtils.equals(recv.getId(), deviceId)) {
                       // A non-null nbAdapter means the screen was opened with recordType 4.
                       if (nbAdapter != null) {
                           loadNbLockRecords();
                       } else {
                           loadRecords(false);
                       }
                   }
               }
           }, new Consumer<Throwable>() {
               @Override
               public void accept(Throwable throwable) throws Exception {
                   Logger.e(throwable, "getState");
               }
           });
    }

    @Override
    protected void onDestroy() {
        // Dropping callbacks and pending RecyclerView handler messages keeps late responses and
        // posts from reaching the destroyed screen. getHandler is null when the view is detached,
        // so it is checked first.
        if (deviceApi != null) {
            deviceApi.removeAllCallbacks();
        }
        if (nbLockApi != null) {
            nbLockApi.removeAllCallbacks();
        }
        recyclerView.setAdapter(null);
        if (recyclerView.getHandler() != null) {
            recyclerView.getHandler().removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The same-device case, and the case where no deviceId is set yet, fall through to a
        // reload in place.
        String newId = intent.getStringExtra("id");

        // another device's records are opened as a new screen
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.equals(newId, deviceId)) {
            // The new screen gets the incoming recordType and hostUserTypeCode.
            Intent next = recordIntent(this, intent.getIntExtra("recordType", 1), newId,
                                       intent.getStringExtra("deviceType"),
                                       intent.getStringExtra("title"));
            // recordIntent does not carry hostUserTypeCode, so it is copied separately.
            next.putExtra("hostUserTypeCode", intent.getStringExtra("hostUserTypeCode"));
            startActivity(next);
            return;
        }

        // Type 4 is not reloaded here; every other type reloads with the loading dialog.
        int recordType = intent.getIntExtra("recordType", 1);
        if (recordType != 4) {
            loadRecords(true);
        }
    }

    /**
     * The extra keys written here must match those read in initData and onNewIntent.
     */
    public static void startRecord(@NonNull Context context, int type, @NonNull String id,
                                   @NonNull String appDeviceType, @NonNull String title) {
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra("recordType", type);
        intent.putExtra("id", id);
        intent.putExtra("deviceType", appDeviceType);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Asks for a remark for one lock user code and sends it. On success the adapter's name map is
     * updated locally, so no refetch is needed.
     */
    private void showRemarkDialog(final String userCode) {
        new MaterialDialog.Builder(this).title(R.string.device_lock_label)
                                  .content(getString(R.string.device_lock_label_notice,
                                               userCode))
                                  .input(null, null, false, new MaterialDialog.InputCallback() {
                                      @Override
                                      public void onInput(@NonNull MaterialDialog materialDialog,
                                                    CharSequence charSequence) {
                                          // The input is trimmed before sending, and that trimmed
                                          // text is also what gets stored locally.
                                          final String remark = charSequence.toString()
                                                                            .trim();
                                          // nbLockApi is created by loadNbLockRecords, which
                                          // initData calls for type 4. Without it the input is
                                          // dropped silently.
                                          if (nbLockApi == null) {
                                              return;
                                          }

                                          nbLockApi.remarkUser(
                                                  deviceId, userCode,
                                                  remark,
                                                  new ErrorToastCallback<String>() {
                                                      @Override
                                                      public void onSuccess(
                                                              String data,
                                                              int requestCode,
                                                              String msg) {
                                                          showToast(
                                                                  R.string.setting_success);

                                                          if (nbAdapter == null) {
                                                              return;
                                                          }
                                                          nbAdapter.getUserNames().put(userCode, remark);
                                                          nbAdapter.notifyDataSetChanged();
                                                      }
                                                  });
                                      }
                                  }).positiveText(R.string.ok).negativeText(R.string.cancel).build().show();
    }

    /**
     * Same as startRecord, plus hostUserTypeCode, which initData passes to RecordAdapter.
     */
    public static void startRecordWithHost(@NonNull Context context, int type, @NonNull String id,
                                           @NonNull String appDeviceType,
                                           @NonNull String title,
                                           @NonNull String hostUserTypeCode) {
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra("recordType", type);
        intent.putExtra("id", id);
        intent.putExtra("deviceType", appDeviceType);
        intent.putExtra("title", title);
        intent.putExtra("hostUserTypeCode", hostUserTypeCode);
        context.startActivity(intent);
    }

    /**
     * Returns the intent without starting it, so callers such as onNewIntent can add extras first.
     */
    public static Intent recordIntent(@NonNull Context context, int type, @NonNull String id,
                                      @NonNull String appDeviceType,
                                      @NonNull String title) {
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra("recordType", type);
        intent.putExtra("id", id);
        intent.putExtra("deviceType", appDeviceType);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setSupportActionBar((Toolbar) findView(R.id.activity_record_list_toolbar));
        enableHomeAsUp();

        Intent intent = getIntent();
        int recordType = intent.getIntExtra("recordType", 1);
        deviceId = intent.getStringExtra("id");
        String deviceType = intent.getStringExtra("deviceType");
        setTitle(intent.getStringExtra("title"));

        String hostUserTypeCode = intent.getStringExtra("hostUserTypeCode");
        // A missing or empty code falls back to "guest".
        if (TextUtils.isEmpty(hostUserTypeCode)) {
            hostUserTypeCode = "guest";
        }
        countView = (TextView) findView(R.id.activity_record_count_tv);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.activity_record_srl);
        recyclerView = (RecyclerView) findView(R.id.activity_record_rv);


        // Shows 0 until the first load answers.
        countView.setText(getString(R.string.record_count, 0));


        // The empty view is shared, but only the one adapter built below receives it.
        View emptyView = getLayoutInflater().inflate(R.layout.item_rv_empty,
                                                     null);

        // The type here selects the adapter, the refresh action and the first load. It must agree
        // with the nbAdapter null check in subscribeSensorReport.
        if(recordType==4){
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadNbLockRecords();
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setHasFixedSize(true);
            nbAdapter = new RecordNbAdapter();
            nbAdapter.setEmptyView(emptyView);
            nbAdapter.setOnItemChildClickListener(
                    new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(
                                BaseQuickAdapter baseQuickAdapter, View view, int i) {
                            // Only the label view opens the remark dialog; other child clicks are
                            // ignored.
                            switch (view.getId()) {
                                case R.id.item_rv_record_label_tv:
                                    NBLockState.Recv lockState = nbAdapter.getItem(i);
                                    if (lockState == null) {
                                        return;
                                    }
                                    showRemarkDialog(lockState.getUserCode());
                                    break;
                            }
                        }
                    });
            recyclerView.setAdapter(nbAdapter);
            loadNbLockRecords();
        }else {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadRecords(false);
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setHasFixedSize(true);

            recordAdapter = new RecordAdapter(recordType);
            recordAdapter.setRecordParams(deviceType, hostUserTypeCode);
            recordAdapter.setEmptyView(emptyView);
            recyclerView.setAdapter(recordAdapter);

            loadRecords(false);
        }

        // Only devices that DeviceTypeUtils maps to "sensor" get live reloads.
        String type = DeviceTypeUtils.getInstant().getAppDeviceType(deviceType);
        if (TextUtils.equals(type, "sensor")) {
            subscribeSensorReport();
        }
    }

    /**
     * Passing true shows the loading dialog unless a pull-to-refresh is already running; false
     * never shows it.
     */
    private void loadRecords(boolean dismissDialog) {
        if (!refreshLayout.isRefreshing() && dismissDialog) {
            showLoading("正在获取记录");
        }
        if (deviceApi == null) {
            deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
        }
        // drop a still pending record request for this device
        int requestCode = deviceId.hashCode() + 600 + 5 + deviceId.length();
        deviceApi.removeCallback(requestCode);
        deviceApi.getDeviceRecord(deviceId, "all",
                                  new ErrorToastCallback<DeviceRecord.Recv>() {
                                      @Override
                                      public void onSuccess(DeviceRecord.Recv data,
                                                            int requestCode, String msg) {
                                          dismissLoading();
                                          subscribeDeviceStates();

                                          List<DeviceRecord.Recv.Record> config = data.getConfig();
                                          if (config == null || config.isEmpty()) {
                                              countView.setText(getString(R.string.record_count, 0));
                                              recordAdapter.setNewData(new ArrayList<DeviceRecord.Recv.Record>());
                                          } else {
                                              countView.setText(getString(R.string.record_count, config.size()));
                                              // The list is reversed in place, so the server order
                                              // [A, B, C] displays as C, B, A. The count was set
                                              // before reversing, and the size is the same.
                                              Collections.reverse(config);
                                              recordAdapter.setNewData(config);
                                          }
                                      }

                                      @Override
                                      public void onFailure(int errorCode, String errorMsg) {
                                          // Default error handling runs first, then the dialog and
                                          // the spinner are cleared, as in loadNbLockRecords.
                                          super.onFailure(errorCode, errorMsg);
                                          dismissLoading();
                                          subscribeDeviceStates();
                                      }
                                  });
    }
}
