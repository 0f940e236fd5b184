/*
 * Shows and controls one towel rack device. The base activity loads the device record, and its
 * callback then sets the name and area, binds the clicks, creates the control API and a local
 * DeviceStateRecv, and asks for the device state. Each function icon writes an on/off code and a
 * timer into that shared currentState object and sends only the code. After a successful send or a
 * matching state push, updateState repaints the icon and text tints and the temperature and timer
 * texts. Clicks are bound only inside the load callback, so deviceApi and currentState always
 * exist before any click can reach them.
 */
package com.alnonix.lmiotappv4.ui.activity.device.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;

import io.reactivex.functions.Consumer;

/**
 * Intro:毛巾架
 */

public class TowelRackActivity extends BaseDeviceActivity implements View.OnClickListener {

    private TextView areaNameTv;
    private TextView nameTv;
    private TextView funTv1;
    private TextView funTv2;
    private TextView funTv3;
    private TextView funTv4;
    private TextView funTv5;
    private TextView funTv6;
    private ImageView funImage1;
    private ImageView funImage2;
    private ImageView funImage3;
    private ImageView funImage4;
    private ImageView funImage5;
    private ImageView funImage6;
    private ImageView funImage7;

    /**
     * The theme's colorPrimary attribute, resolved once in initViews; only its resourceId is read,
     * as the "on" tint colour.
     */
    private TypedValue primaryColor;
    private TextView tempTv;
    private TextView timeTv;
    /**
     * Local copy of the device state, shared by the click handlers, the timer menu and
     * updateState. It is null until the device record loads.
     */
    private DeviceStateRecv currentState;
    /**
     * Null until the device record loads; both state queries and control commands go through it.
     */
    private DeviceBaseApi deviceApi;

    /**
     * Opens this screen with the device id put in the Intent extra under the key "deviceId".
     */
    public static void start(@NonNull Context context, @NonNull String deviceId) {
        Intent starter = new Intent(context, TowelRackActivity.class);
        starter.putExtra("deviceId", deviceId);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_towel_rack;
    }

    @Override
    protected void initData(Bundle bundle) {
        //初始化View
        initViews();
        //初始化Observer
        subscribeDeviceStates();
        //查询设备
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail deviceDetail) throws Exception {
                //获取设备信息
                deviceName = deviceDetail.getDeviceName();
                // This value is built with + from the device type and the zone id, and it is what
                // every getDeviceState and controlDevice call receives as the type argument.
                deviceType = deviceDetail.getDeviceType() + deviceDetail.getZoneId();
                //初始化数据
                nameTv.setText(deviceName);
                areaNameTv.setText(DeviceSyncManager.nullToEmpty(deviceDetail.getSecondaryAreaName()));
                //绑定点击事件
                bindFunctionClicks();
                //初始化api
                deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
                reportApi = new HostReportMsgApi();
                currentState = new DeviceStateRecv();
                currentState.setId(deviceId);
                // The empty code makes showTimerMenu hit its default branch and open nothing until
                // a mode code has been set by a click or a state push.
                currentState.setOnOrOff("");
                //注册数据回调
                registerStateChange();
                //查询设备状态
                loadDeviceState();
            }
        });
    }

    private void initViews() {
        //获取主题色
        primaryColor = new TypedValue();
        // With resolveRefs set to true, resourceId refers to the colour resource itself, which
        // ContextCompat.getColor needs in the tint helpers.
        getTheme().resolveAttribute(R.attr.colorPrimary, primaryColor, true);
        //绑定View
        progressBar = findView(R.id.activity_device_towel_rack_state_pb);
        nameTv = findView(R.id.activity_device_towel_rack_name_tv);
        areaNameTv = findView(R.id.activity_device_towel_rack_area_name_tv);

        tempTv = findView(R.id.device_towel_rack_temp_tv);
        timeTv = findView(R.id.device_towel_rack_time_tv);

        funImage1 = findView(R.id.device_towel_rack_fun_1);
        funImage2 = findView(R.id.device_towel_rack_fun_2);
        funImage3 = findView(R.id.device_towel_rack_fun_3);
        funImage4 = findView(R.id.device_towel_rack_fun_4);
        funImage5 = findView(R.id.device_towel_rack_fun_5);
        funImage6 = findView(R.id.device_towel_rack_fun_6);
        funImage7 = findView(R.id.device_towel_rack_fun_7);

        funTv1 = findView(R.id.device_towel_rack_fun_tv_1);
        funTv2 = findView(R.id.device_towel_rack_fun_tv_2);
        funTv3 = findView(R.id.device_towel_rack_fun_tv_3);
        funTv4 = findView(R.id.device_towel_rack_fun_tv_4);
        funTv5 = findView(R.id.device_towel_rack_fun_tv_5);
        funTv6 = findView(R.id.device_towel_rack_fun_tv_6);

        // A tap on the outer container closes the screen.
        findView(R.id.activity_device_towel_rack_container).setOnClickListener(this);
    }

    private void loadDeviceState() {
        setLoading(true);
        // Only the RSSI of the first state entry is used from this reply, and it is saved to the
        // database. The on-screen state is not updated here. Screen updates come through
        // onDeviceStateChanged and the control callback.
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv data, int code, String msg) {
                setLoading(false);
                if (data.getStateList() != null && !data.getStateList().isEmpty()) {
                    String state = String.valueOf(data.getStateList().get(0).getRssi());
                    //更新数据库
                    DeviceSyncManager.updateRssi(deviceId, state);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                setLoading(false);
            }
        });
    }

    private void bindFunctionClicks() {
        findView(R.id.device_towel_rack_detail_btn).setOnClickListener(this);
        funImage1.setOnClickListener(this);
        funImage2.setOnClickListener(this);
        funImage3.setOnClickListener(this);
        funImage4.setOnClickListener(this);
        funImage5.setOnClickListener(this);
        funImage6.setOnClickListener(this);
        funImage7.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cases that return do not send a command. Cases that break set a code and a timer and
        // then fall through to controlDevice. For example, fun_2 stores code "7" with timer "30"
        // and sends "7".
        switch (v.getId()) {
            case R.id.activity_device_towel_rack_container:
                finish();
                return;
            case R.id.device_towel_rack_detail_btn:
                startDetailForResult(nameTv);
                return;
            case R.id.device_towel_rack_fun_1:
                currentState.setOnOrOff("3");
                currentState.setModelTimer("60");
                break;
            case R.id.device_towel_rack_fun_2:
                currentState.setOnOrOff("7");
                currentState.setModelTimer("30");
                break;
            case R.id.device_towel_rack_fun_3:
                currentState.setOnOrOff("14");
                currentState.setModelTimer("60");
                break;
            case R.id.device_towel_rack_fun_4:
                currentState.setOnOrOff("10");
                currentState.setModelTimer("60");
                break;
            case R.id.device_towel_rack_fun_5:
                currentState.setOnOrOff("2");
                currentState.setModelTimer("0");
                break;
            case R.id.device_towel_rack_fun_6:
                currentState.setOnOrOff("1");
                currentState.setModelTimer("0");
                break;
            case R.id.device_towel_rack_fun_7:
                showTimerMenu();
                return;
            default:
                return;
        }
        // Only the on/off code goes to the device. The timer stored just above is used only when
        // the screen repaints after a successful send.
        controlDevice(currentState.getOnOrOff());
    }

    private void showTimerMenu() {
        PopupMenu popup = new PopupMenu(this, funImage7);
        // The menu is built from the group that the current code belongs to. For codes "1", "2",
        // an empty code or any other code, no menu is shown.
        switch (currentState.getOnOrOff()) {
            case "3":
            case "4":
            case "5":
            case "6":
                // In Menu.add(groupId, itemId, order, title), the item id is the code to send and
                // the order is the timer value that the click listener reads back.
                popup.getMenu().add(1, 3, 60, "1小时");
                popup.getMenu().add(1, 4, 120, "2小时");
                popup.getMenu().add(1, 5, 180, "3小时");
                popup.getMenu().add(1, 6, 240, "4小时");
                break;
            case "10":
            case "11":
            case "12":
            case "13":
                popup.getMenu().add(2, 10, 60, "1小时");
                popup.getMenu().add(2, 11, 120, "2小时");
                popup.getMenu().add(2, 12, 180, "3小时");
                popup.getMenu().add(2, 13, 240, "4小时");
                break;
            case "14":
            case "15":
            case "16":
            case "17":
                popup.getMenu().add(3, 14, 60, "1小时");
                popup.getMenu().add(3, 15, 120, "2小时");
                popup.getMenu().add(3, 16, 180, "3小时");
                popup.getMenu().add(3, 17, 240, "4小时");
                break;
            case "7":
            case "8":
            case "9":
                popup.getMenu().add(4, 7, 30, "30分钟");
                popup.getMenu().add(4, 8, 45, "45分钟");
                popup.getMenu().add(4, 9, 60, "60分钟");
                break;
            default:
                return;
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Choosing "2小时" in the first group sends item id 4 as code "4", and its order
                // value 120 becomes the timer "120".
                String onOrOff = String.valueOf(item.getItemId());
                String timer = String.valueOf(item.getOrder());
                currentState.setOnOrOff(onOrOff);
                currentState.setModelTimer(timer);
                controlDevice(onOrOff);
                return true;
            }
        });
        popup.show();
    }

    /**
     * The parameter named deviceType carries the on/off code and hides the field of the same name,
     * so this.deviceType is used for the combined type value.
     */
    private void controlDevice(@NonNull String deviceType) {
        setLoading(true);
        deviceApi.controlDevice(deviceId, this.deviceType, deviceType, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int code, String msg) {
                setLoading(false);
                // The screen is repainted from the local currentState, not from the reply, so it
                // shows the code and timer that were requested.
                updateState(currentState);
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                setLoading(false);
            }
        });
    }

    @Override
    protected void onDeviceStateChanged(DeviceStateRecv result) {
        // Pushes whose id differs from this screen's device id are ignored.
        if (TextUtils.equals(result.getId(), deviceId)) {
            updateState(result);
        }
    }

    /**
     * Each of the three values is applied only when it is non-empty, so a partial push leaves the
     * other values as they were on screen and in currentState.
     */
    private void updateState(DeviceStateRecv result) {
        String onOrOff = result.getOnOrOff();
        if (!TextUtils.isEmpty(onOrOff)) {
            currentState.setOnOrOff(onOrOff);
            setImageTint(funImage1, false);
            setImageTint(funImage2, false);
            setImageTint(funImage3, false);
            setImageTint(funImage4, false);
            setImageTint(funImage5, false);
            // By default every icon is reset to off except funImage6, which starts lit. The switch
            // then adjusts this. Code "1" turns funImage6 off, leaving all icons off. Code "8"
            // lights funImage2 as well as funImage6. An unlisted code leaves only funImage6 lit.
            // funImage7 is never tinted.
            setImageTint(funImage6, true);
            setTextTint(funTv1, false);
            setTextTint(funTv2, false);
            setTextTint(funTv3, false);
            setTextTint(funTv4, false);
            setTextTint(funTv5, false);
            setTextTint(funTv6, true);
            switch (onOrOff) {
                case "1":
                    setImageTint(funImage6, false);
                    setTextTint(funTv6, false);
                    break;
                case "2":
                    setImageTint(funImage5, true);
                    setTextTint(funTv5, true);
                    break;
                case "3":
                case "4":
                case "5":
                case "6":
                    setImageTint(funImage1, true);
                    setTextTint(funTv1, true);
                    break;
                case "7":
                case "8":
                case "9":
                    setImageTint(funImage2, true);
                    setTextTint(funTv2, true);
                    break;
                case "10":
                case "11":
                case "12":
                case "13":
                    setImageTint(funImage4, true);
                    setTextTint(funTv4, true);
                    break;
                case "14":
                case "15":
                case "16":
                case "17":
                    setImageTint(funImage3, true);
                    setTextTint(funTv3, true);
                    break;
            }
        }

        // The temperature is only stored and displayed here. No click in this screen changes it.
        String settingTemp = result.getSettingTemp();
        if (!TextUtils.isEmpty(settingTemp)) {
            currentState.setSettingTemp(settingTemp);
            tempTv.setText(settingTemp);
        }

        String modelTimer = result.getModelTimer();
        if (!TextUtils.isEmpty(modelTimer)) {
            currentState.setModelTimer(modelTimer);
            timeTv.setText(modelTimer);
        }
    }

    /**
     * Tints the view's current drawable with the primary colour when on, or with the
     * off-background colour when off, and then sets the drawable back on the view.
     */
    private void setImageTint(ImageView image, boolean isOn) {
        Drawable drawable = image.getDrawable();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, isOn ? primaryColor.resourceId : R.color.device_switch_control_off_bg));
        image.setImageDrawable(drawable);
    }

    private void setTextTint(TextView text, boolean isOn) {
        text.setTextColor(ContextCompat.getColor(this, isOn ? primaryColor.resourceId : R.color.device_switch_control_off_bg));
    }

}
