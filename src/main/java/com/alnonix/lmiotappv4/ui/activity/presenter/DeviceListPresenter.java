/*
 * Presenter for the device list of one host. getDataFromDb reads that host's devices from the
 * local database, composed with RxUtils.ioMainTransformer, and passes them to the view if one is
 * still attached. loadDevices creates a DeviceSyncManager if none exists and asks it to fetch
 * devices for the inherited mqttServer and userId and this hostId. refreshDevices releases any
 * current manager, installs a new one and rereads the database on each completion event it emits.
 * loadDevices reuses whichever manager refreshDevices installed last, and onDestroy releases it
 * before the base cleanup.
 */
package com.alnonix.lmiotappv4.ui.activity.presenter;

import android.content.Context;

import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.bean.rx_msg.GetDevicesComplete;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.DeviceListActivity;
import com.alnonix.lmiotappv4.ui.base.BasePresenter;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.List;

public class DeviceListPresenter extends BasePresenter<DeviceListActivity> {

    /**
     * Null until loadDevices or refreshDevices first creates it.
     */
    private DeviceSyncManager repository;
    private String hostId;

    public DeviceListPresenter(Context context, DeviceListActivity activity, String hostId) {
        super(context, activity);
        this.hostId = hostId;
    }

    public void getDataFromDb() {
        // The subscription is added to the inherited disposables so the base class can dispose of
        // it; hostId is captured when this method is called.
        disposables.add(Observable.just(hostId)
                .map(new Function<String, List<DeviceDetail>>() {
                    @Override
                    public List<DeviceDetail> apply(String hostId) {
                        return AppDatabase.getDatabase().getDeviceDao().getDevicesByHostId(hostId);
                    }
                })
                .compose(RxUtils.<List<DeviceDetail>>ioMainTransformer())
                .subscribe(new Consumer<List<DeviceDetail>>() {
                    @Override
                    public void accept(List<DeviceDetail> deviceDetailList) {
                        // The result arrives asynchronously, so the view may already be gone.
                        if (view != null) {
                            view.setDeviceList(deviceDetailList);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Errors are only logged, and the view keeps whatever list it last had.
                        Logger.e(throwable.toString(),"getDataFromDb");
                    }
                }));
    }

    public void loadDevices() {
        // Created on demand so repeated loads share one manager.
        if (repository == null){
            repository = new DeviceSyncManager();
        }
        repository.fetchDevices(mqttServer,userId,hostId);
    }

    public void refreshDevices() {
        // The old manager is released before it is replaced, so it is not left holding resources.
        if (repository != null) {
            repository.release();
        }
        repository = new DeviceSyncManager();
        disposables.add(repository.observeDevicesComplete()
                .subscribe(new Consumer<GetDevicesComplete>() {
                    @Override
                    public void accept(GetDevicesComplete message) {
                        // Each completion event triggers a fresh database read rather than using
                        // the message contents.
                        getDataFromDb();
                    }
                }));
    }

    @Override
    public void onDestroy() {
        // Null when neither load nor refresh ran.
        if (repository != null) {
            repository.release();
        }
        super.onDestroy();
    }

}
