package com.alnonix.lmiotappv4.ui.adapter.device;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.db.entity.HomeItem;

/**
 * Base for per-device-type helpers. Each helper adds views to a device card and folds pushed state
 * into the device's stored content, which holds the state as JSON.
 */
public abstract class BaseDeviceItemHelper {

    /**
     * -1 means not resolved yet. The first resolved id is cached for this instance, so later calls
     * ignore the theme of the context they pass.
     */
    private int colorResId = -1;

    @Nullable
    protected DeviceDetail toEntity(Object item) {
        if (item instanceof DeviceDetail) {
            return (DeviceDetail) item;
        }
        if (item instanceof HomeItem) {
            return ((HomeItem) item).getDevice();
        }
        return null;
    }

    /**
     * The type key is the device type followed directly by the zone id. An empty key is returned
     * for other item types and for a HomeItem that has no device.
     */
    protected String getDeviceKey(Object item) {
        if (item instanceof DeviceDetail) {
            DeviceDetail device = (DeviceDetail) item;
            return device.getDeviceType() + device.getZoneId();
        }
        if (item instanceof HomeItem) {
            DeviceDetail device = ((HomeItem) item).getDevice();
            if (device == null) return "";
            return device.getDeviceType() + device.getZoneId();
        }
        return "";
    }

    /**
     * An empty or null content means no state is stored, and the result is null.
     */
    @Nullable
    protected DeviceStateRecv parseState(DeviceDetail device) {
        String content = device.getContent();
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        return MqttManager.getInstance().getGson().fromJson(content, DeviceStateRecv.class);
    }

    /**
     * Replaces the whole content with the serialized state. Items that are neither type are
     * left untouched.
     */
    protected void saveState(DeviceStateRecv stateRecv, Object item) {
        String json = MqttManager.getInstance().getGson().toJson(stateRecv);
        if (item instanceof DeviceDetail) {
            ((DeviceDetail) item).setContent(json);
        } else if (item instanceof HomeItem) {
            ((HomeItem) item).getDevice().setContent(json);
        }
    }

    protected int resolveColorPrimary(Context context) {
        if (colorResId == -1) {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            colorResId = typedValue.resourceId;
        }
        return colorResId;
    }

    /**
     * 判断当前设备类型是否由当前实例负责处理
     */
    public abstract boolean supportsDeviceType(String deviceType);

    /**
     * 往卡片列表中添加子view
     */
    public abstract void addItemView(LinearLayout container, DeviceDetail device);

    /**
     * 当设备状态发生变化时刷新设备状态（对于非此类型的设备不做处理）
     */
    public abstract <T> void updateState(BaseQuickAdapter<T, BaseViewHolder> adapter, Object item, int position, DeviceStateRecv stateRecv);
}
