/*
 * Lists the devices and scenes that the local database's pending queries return for the current
 * host, and lets the user assign each one to an area over MQTT. initData builds an empty adapter,
 * adds an unread-message header when the launch count is positive, then starts loadAreas and
 * loadPendingTasks. The area lists from loadAreas are shared with the click path:
 * chooseAreaAndImport shows them, and importTaskToArea sends the chosen area. A successful import
 * removes the row, posts TaskDeal on RxBus and writes the area into the local row. MessageReadAll
 * events re-fetch the unread count through subscribeDeviceStates.
 */
package com.alnonix.lmiotappv4.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.AreaApi;
import com.alnonix.alnonix_mqtt_sdk.api.MsgApi;
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaAllObject;
import com.alnonix.alnonix_mqtt_sdk.bean.msg.MsgUnDealCount;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.rx_msg.MessageReadAll;
import com.alnonix.lmiotappv4.bean.rx_msg.TaskDeal;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.db.entity.DeviceState2;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;
import com.alnonix.lmiotappv4.ui.activity.message.MessageHistoryActivity;
import com.alnonix.lmiotappv4.ui.adapter.PendingTaskAdapter;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.DateUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.alnonix.lmiotappv4.util.rx.TaggedObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class PendingTaskActivity extends BaseActivity {
    /**
     * Null until loadAreas delivers. It is index-aligned with areaNames, so a dialog position
     * picks the matching entry here.
     */
    private List<DeviceState2> areaList;
    /**
     * Built in the same order as areaList. It stays null when the query returned null, which is
     * harmless because chooseAreaAndImport checks areaList first.
     */
    private List<String>       areaNames;
    PendingTaskAdapter adapter;
    private AreaApi areaApi;
    private MsgApi msgApi;

    private RecyclerView recyclerView;
    /**
     * Non-null only while the unread header exists. It is set in initData only when the launch
     * count is positive, and cleared once the count drops to zero.
     */
    private TextView     countView;

    @SuppressLint("CheckResult")
    private void loadAreas() {
        // Runs the area query through RxUtils.executorTransformer, bound to the activity
        // lifecycle. Failures are only logged, which leaves areaList null.
        Observable.create(new ObservableOnSubscribe<List<DeviceState2>>() {
            @Override
            public void subscribe(@NonNull
                                          ObservableEmitter<List<DeviceState2>> e) {
                e.onNext(AppDatabase.getInstance().areaDao().getSecondAreas(getHostId()));
                e.onComplete();
            }
        }).compose(bindToLifecycle()).compose(RxUtils.executorTransformer())
          .subscribe(new Consumer<List<DeviceState2>>() {
              @Override
              public void accept(List<DeviceState2> deviceStates) {
                  // Replaces any earlier list. The names are rebuilt from the same list so both
                  // keep one order.
                  areaList = deviceStates;
                  if (areaList != null) {
                      areaNames = new ArrayList<>();
                      for (DeviceState2 deviceState : deviceStates) {
                          areaNames.add(deviceState.getValue());
                      }
                  }
              }
          }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) {
                  Logger.e(throwable, "getSecondAreas");
              }
          });
    }

    /**
     * Builds one flat list: a device header row followed by each device, then a scene header row
     * followed by each scene. A section whose query returns null or empty gets no header at all.
     * For example, 2 devices and 0 scenes give 3 rows: the device header and the 2 devices. With
     * nothing pending, the adapter receives an empty list.
     */
    private void loadPendingTasks() {
        RxUtils.runDbWithLifecycle(this, new Action() {
            @Override
            public void run() {
                List<DeviceDetail>                devices = AppDatabase.getInstance().deviceDao().getPendingDevices(
                        getHostId());
                List<RecordEntity>                scenes  = AppDatabase
                        .getInstance()
                        .sceneDao()
                        .getPendingScenes(getHostId());
                final List<PendingTaskAdapter.PendingTask> tasks   = new ArrayList<>();
                if (devices != null && !devices.isEmpty()) {
                    tasks.add(
                            new PendingTaskAdapter.PendingTask(true, getString(
                                    R.string.pending_task_device)));
                    for (DeviceDetail device : devices) {
                        tasks.add(new PendingTaskAdapter.PendingTask(device));
                    }
                }
                if (scenes != null && !scenes.isEmpty()) {
                    tasks.add(
                            new PendingTaskAdapter.PendingTask(true, getString(
                                    R.string.pending_task_scene)));
                    for (RecordEntity scene : scenes) {
                        tasks.add(new PendingTaskAdapter.PendingTask(scene));
                    }
                }

                // Hands the finished list to the UI through the lifecycle-bound helper, so the
                // adapter is replaced only while the activity is alive.
                RxUtils.runUiWithLifecycle(PendingTaskActivity.this, new Action() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.setNewData(tasks);
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks MQTT for the unread message count and updates or removes the header. The MsgApi is
     * created lazily and reused.
     */
    public void subscribeDeviceStates() {
        if (msgApi == null) {
            msgApi = new MsgApi(getMqttServer(), getUserIdHash(), getHostId());
        }
        msgApi.getUnDealMsgCount(
                new ErrorToastCallback<MsgUnDealCount.Recv>() {
                    @Override
                    public void onSuccess(MsgUnDealCount.Recv data, int requestCode,
                                          String msg) {
                        // A count that is not numeric is logged and treated as 0, which removes
                        // the header.
                        int count;
                        try {
                            count = Integer.parseInt(data.getCount());
                        } catch (NumberFormatException e) {
                            count = 0;
                            Logger.e(e.toString());
                        }

                        // At zero the header is removed and countView is nulled. Any later
                        // positive count then has no view to update, and the header is not
                        // recreated.
                        if (count == 0) {
                            if (adapter != null && adapter.getHeaderLayoutCount() > 0) {
                                adapter.removeAllHeaderView();
                                countView = null;
                            }
                        } else if (countView != null) {
                            // Display is capped at two digits, so a count of 150 shows "99".
                            if (count > 99) {
                                count = 99;
                            }
                            countView.setText(String.valueOf(count));
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapter and dropping the API callbacks keeps late MQTT responses from
        // touching this destroyed screen.
        recyclerView.setAdapter(null);
        if (areaApi != null) {
            areaApi.removeAllCallbacks();
        }
        if (msgApi != null) {
            msgApi.removeAllCallbacks();
        }
        super.onDestroy();
    }

    /**
     * The "unreadMsgCount" key must match the read in initData; a missing extra reads as 0, which
     * means no header.
     */
    public static void startPendingTask(@NonNull Context context, int msgUnreadCount) {
        Intent intent = new Intent(context, PendingTaskActivity.class);
        intent.putExtra("unreadMsgCount", msgUnreadCount);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pending_task;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setSupportActionBar((Toolbar) findView(R.id.activity_pending_task_toolbar));
        enableHomeAsUp();

        recyclerView = (RecyclerView) findView(R.id.activity_pending_task_rv);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Starts empty; loadPendingTasks replaces the data later.
        adapter = new PendingTaskAdapter(new ArrayList<PendingTaskAdapter.PendingTask>());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view,
                                    int i) {
                PendingTaskAdapter.PendingTask item = adapter.getItem(i);
                // Section header rows and rows without a payload are not clickable.
                if (item == null || item.t == null || item.isHeader) {
                    return;
                }
                Object object = item.t;
                // The "device" and "scene" strings passed here later select which DAO gets its
                // area updated.
                if (object instanceof DeviceDetail) {
                    final DeviceDetail deviceDetail = (DeviceDetail) object;
                    // Devices pass their device id and name. Scenes pass key as id and
                    // type as name.
                    chooseAreaAndImport(deviceDetail.getDeviceId(),
                                        deviceDetail.getDeviceName(), "device", i);
                } else if (object instanceof RecordEntity) {
                    final RecordEntity record = (RecordEntity) object;
                    chooseAreaAndImport(record.getKey(), record.getType(), "scene",
                                        i);
                }
            }
        });
        recyclerView.setAdapter(adapter);


        int count = getIntent().getIntExtra("unreadMsgCount", 0);
        // The header is added only for a positive count, using the same 99 cap as
        // subscribeDeviceStates.
        if (count > 0) {
            FrameLayout header = (FrameLayout) getLayoutInflater().inflate(
                    R.layout.item_rv_home_header_msg, null);
            countView = (TextView) header.findViewById(R.id.item_rv_header_msg_count_iv);
            if (count > 99) {
                count = 99;
            }
            countView.setText(String.valueOf(count));
            countView.setVisibility(View.VISIBLE);
            header.findViewById(R.id.item_rv_header_msg_layout).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(
                                    new Intent(PendingTaskActivity.this,
                                               MessageHistoryActivity.class));
                        }
                    });
            adapter.setHeaderView(header);
        }

        // Both loads are asynchronous. A click that lands before the areas arrive shows the
        // empty-area toast.
        loadAreas();
        loadPendingTasks();

        // The subscription is bound to the lifecycle. Each MessageReadAll event re-queries the
        // unread count so the header reflects messages read elsewhere.
        RxBus.getInstance().toObservable(MessageReadAll.class).compose(bindToLifecycle())
             .subscribe(new TaggedObserver<MessageReadAll>(
                     "registerSomeEvent-MessageReadAll") {
                 @Override
                 public void onValue(MessageReadAll messageReadAll) {
                     subscribeDeviceStates();
                 }
             });
    }

    /**
     * Shows areaNames in a dialog and passes the matching areaList entry to importTaskToArea. The
     * position is the adapter index captured at click time.
     */
    private void chooseAreaAndImport(final String id, final String name, final String type,
                                     final int position) {
        // This also covers the case where loadAreas has not finished or failed.
        if (areaList == null || areaList.isEmpty()) {
            showToast(R.string.pending_task_area_empty);
            return;
        }
        new MaterialDialog.Builder(this).title(R.string.pending_task_select_area).items(areaNames)
                                  .itemsCallback(
                                          new MaterialDialog.ListCallback() {
                                              @Override
                                              public void onSelection(MaterialDialog dialog,
                                                            View view, int which,
                                                            CharSequence text) {
                                                  importTaskToArea(id, name,
                                                                   areaList.get(which),
                                                                   type, position);
                                              }
                                          }).negativeText(R.string.cancel).build()
                                  .show();
    }

    /**
     * Sends one object to the chosen area. The area's name is used as the area id, the status is
     * "0", the remark is empty and the creation time is now.
     */
    private void importTaskToArea(final String id, String name, final DeviceState2 area, final String type,
                                  final int position) {
        if (areaApi == null) {
            areaApi = new AreaApi(getMqttServer(), getUserIdHash(), getHostId());
        }
        AreaAllObject.Recv.Objects.Object object = new AreaAllObject.Recv.Objects.Object();
        object.setAreaId(area.getName());
        object.setId(id);
        object.setName(name);
        object.setCreateDate(DateUtils.getDateTime());
        object.setStatus("0");
        object.setRemark("");

        // The wait dialog is dismissed in both onSuccess and onFailure.
        showWaitDialog();
        areaApi.importObjectToArea(area.getName(), area.getType(), type, object,
                                   new ErrorToastCallback<String>() {
                                       @Override
                                       public void onSuccess(String data,
                                                             int requestCode,
                                                             String msg) {
                                           dismissLoading();

                                           // The row is removed only if the captured position is
                                           // still inside the list. Otherwise the TaskDeal post
                                           // and the database update are skipped as well.
                                           if(adapter!=null && adapter.getItemCount()>position){
                                               adapter.remove(position);

                                               // Lets other screens react to the handled task. The
                                               // type tells them whether a device or a scene was
                                               // handled.
                                               RxBus.getInstance().post(new TaskDeal(type));

                                               // Stores the area name and value on the local row
                                               // through the same database helper used by
                                               // loadPendingTasks. A later loadPendingTasks query
                                               // sees that row's stored area. Types other than
                                               // "device" or "scene" update nothing.
                                               RxUtils.runDbWithLifecycle(PendingTaskActivity.this,
                                                                          new Action() {
                                                                              @Override
                                                                              public void run() {
                                                                                  if(TextUtils.equals("device", type)) {
                                                                                      AppDatabase.getInstance().deviceDao().updateArea(
                                                                                              id,
                                                                                              area.getName(), area.getValue());
                                                                                  }else if(TextUtils.equals("scene", type)) {
                                                                                      AppDatabase.getInstance().sceneDao().updateArea(id, area.getName(), area.getValue());
                                                                                  }
                                                                              }
                                                                          });
                                           }
                                       }

                                       // Closes the wait dialog before delegating error handling
                                       // to ErrorToastCallback.
                                       @Override
                                       public void onFailure(int errorCode,
                                                             String errorMsg) {
                                           dismissLoading();
                                           super.onFailure(errorCode, errorMsg);
                                       }
                                   });

    }
}
