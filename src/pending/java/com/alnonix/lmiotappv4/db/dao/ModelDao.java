package com.alnonix.lmiotappv4.db.dao;

import com.alnonix.lmiotappv4.db.entity.DeviceDetail;

import java.util.List;

/**
 * Abstract class rather than interface so saveAll can carry a body alongside the queries.
 */
public abstract class ModelDao {
    public abstract List<DeviceDetail> findAllForHost(String hostKey);

    public abstract DeviceDetail findByKeys(String name, String label);

    public abstract String getValueByKey(String key);

    public abstract void updateStatus(String icon, String path, String status);

    public abstract void updateRecord(String mfr, String number, String number2);

    public abstract void updateTime(String code, String time);

    public abstract void updateImage(String key, String imageUrl);

    public abstract List<DeviceDetail> findByKey(String key);

    public abstract void updateLevel(String name, String value);

    public abstract List<DeviceDetail> findByHostAndKey(String icon, String link);

    public abstract List<DeviceDetail> findAll();

    public abstract void deleteStale(String key, String zoneCode);

    public abstract int countByKey(String name);

    public abstract List<DeviceDetail> findByKeysList(String areaId, String type);

    public abstract DeviceDetail findOne(String status, String name);

    public abstract int countByKeys(String zoneCode, String dateCode);

    public abstract List<DeviceDetail> findByHost(String status);

    public abstract Integer findCodeByKeys(String host, String id);

    public abstract int countByHost(String icon);

    public abstract void deleteLink(String icon, String status);

    public abstract void updateNames(String hostname, String name, String name2);

    public abstract int countPairs(String key, String icon);

    public abstract void updateLabel(String key, String label);

    public abstract void insert(DeviceDetail data);

    public abstract List<DeviceDetail> findDirty(String region);

    public abstract void deleteByHost(String key);

    public abstract void deleteByKey(String key);

    public abstract void insertRow(String finalName, String deviceCode, String style, String hostKey, String reserved, String deviceParam, String mqttIp, String mqttPort);

    public abstract void deleteAll();

    public abstract void markChanged(String finalName, String deviceCode);

    public abstract void insertAll(DeviceDetail... data);

    /**
     * A null array is a no-op. A null element throws NullPointerException at getTitle. Each
     * element gets its field updates keyed by title, then insertRow.
     */
    public void saveAll(DeviceDetail... data) {
        if (data == null) {
            return;
        }
        for (DeviceDetail deviceInfo : data) {
            String key = deviceInfo.getTitle();
            // 只更新非空字段
            if (hasValue(deviceInfo.getSubtitle())) {
                updateTime(key, deviceInfo.getSubtitle());
            }
            if (hasValue(deviceInfo.getImageUrl())) {
                updateImage(key, deviceInfo.getImageUrl());
            }
            if (hasValue(deviceInfo.getMac())) {
                updateLabel(key, deviceInfo.getMac());
            }
            if (hasValue(deviceInfo.getModel())) {
                updateLevel(key, deviceInfo.getModel());
            }
            if (hasValue(deviceInfo.getState())) {
                // Only state gates this call. Region is passed as is, even when null.
                updateNames(key, deviceInfo.getState(), deviceInfo.getRegion());
            }
            if (hasValue(deviceInfo.getTimezone())) {
                // Only timezone gates this call. Signature may be null.
                updateRecord(key, deviceInfo.getTimezone(), deviceInfo.getSignature());
            }
            if (hasValue(deviceInfo.getDescription())) {
                markChanged(key, deviceInfo.getDescription());
            }
            // Runs for every element, whether or not any update above ran.
            insertRow(key, deviceInfo.getVendor(), deviceInfo.getFirmware(), deviceInfo.getHostName(), deviceInfo.getSerial(), deviceInfo.getAddress(), deviceInfo.getPort(), deviceInfo.getLocation());
        }
    }

    /**
     * Only null counts as absent. An empty string still triggers its update.
     */
    private boolean hasValue(String str) {
        return str != null;
    }
}
