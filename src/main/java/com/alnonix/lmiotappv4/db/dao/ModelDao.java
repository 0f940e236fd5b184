/*
 * Declares Room access to the device table as an abstract class so it can also hold saveAll, a
 * hand-written method that applies a partial update to each given device inside one transaction.
 * Most queries are keyed by deviceId, hostId, secondaryAreaId or mac, and many appear two or more
 * times under different names with the same SQL. Several lookups also accept a device whose hostId
 * is empty and whose communicationMode is 'wifi_cloud', so such a device shows up under every
 * host. Updates keyed only by deviceId change that id's row in every host.
 */
package com.alnonix.lmiotappv4.db.dao;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import com.alnonix.lmiotappv4.db.entity.DeviceDetail;

import java.util.List;

@Dao
public abstract class ModelDao {
    /**
     * The caller supplies any % or _ wildcards. A pattern without them matches only an exact
     * deviceId.
     */
    @Query("SELECT * FROM device WHERE deviceId LIKE (:pattern)")
    public abstract List<DeviceDetail> findAllForHost(String pattern);

    /**
     * Matches the device under the given host, or the same device id stored with an empty host and
     * communicationMode 'wifi_cloud'. There is no ORDER BY, so when both kinds of row exist, LIMIT
     * 1 returns whichever one SQLite yields first.
     */
    @Query("SELECT * FROM device WHERE (hostId = (:hostId) AND deviceId = (:deviceId))OR (deviceId = (:deviceId) AND hostId = '' AND communicationMode = 'wifi_cloud')LIMIT 1")
    public abstract DeviceDetail findByKeys(String hostId, String deviceId);

    /**
     * Not scoped by host, so when several hosts hold the same device id, the value comes from one
     * of their rows. Room returns null when no row matches.
     */
    @Query("SELECT content FROM device WHERE deviceId = (:deviceId)")
    public abstract String getValueByKey(String deviceId);

    /**
     * Sets deviceName, and only for the row under the given host. The two-argument updateStatus
     * further down sets status instead.
     */
    @Query("UPDATE device SET deviceName = (:name) WHERE deviceId = (:deviceId) AND hostId = (:hostId)")
    public abstract void updateStatus(String hostId, String deviceId, String name);

    /**
     * Not scoped by host.
     */
    @Query("UPDATE device SET secondaryAreaId = (:areaId), secondaryAreaName = (:areaName) WHERE deviceId = (:deviceId)")
    public abstract void updateSecondaryArea(String deviceId, String areaId, String areaName);

    @Query("UPDATE device SET deviceName = (:name) WHERE deviceId = (:deviceId)")
    public abstract void updateName(String deviceId, String name);

    @Query("UPDATE device SET deviceImg = (:imageUrl) WHERE deviceId = (:deviceId)")
    public abstract void updateImage(String deviceId, String imageUrl);

    @Query("SELECT * FROM device WHERE hostId = (:hostId)")
    public abstract List<DeviceDetail> findByKey(String hostId);

    @Query("UPDATE device SET onNet = (:onNet) WHERE deviceId = (:deviceId)")
    public abstract void updateOnNet(String deviceId, String onNet);

    @Query("SELECT * FROM device WHERE hostId = (:hostId) AND secondaryAreaId = (:areaId)")
    public abstract List<DeviceDetail> findByHostAndKey(String hostId, String areaId);

    /**
     * Returns camera rows from every host.
     */
    @Query("SELECT * FROM device WHERE deviceType = 'camera'")
    public abstract List<DeviceDetail> findAll();

    /**
     * Sets the status column. It deletes nothing.
     */
    @Query("UPDATE device SET status = (:status) WHERE deviceId = (:deviceId)")
    public abstract void deleteStale(String deviceId, String status);

    /**
     * Counts the host's devices that have no secondary area, whether the value is null or an empty
     * string.
     */
    @Query("SELECT count(*) FROM device WHERE hostId = (:hostId) AND (secondaryAreaId is NULL OR secondaryAreaId == \"\")")
    public abstract int countByKey(String hostId);

    @Query("SELECT * FROM device WHERE hostId = (:hostId) AND secondaryAreaId = (:areaId)")
    public abstract List<DeviceDetail> findByKeysList(String hostId, String areaId);

    @Query("SELECT * FROM device WHERE hostId = (:hostId) AND deviceName = (:name) LIMIT 1")
    public abstract DeviceDetail findOne(String hostId, String name);

    @Query("SELECT count(*) FROM device WHERE hostId = (:hostId) AND secondaryAreaId = (:areaId)")
    public abstract int countByKeys(String hostId, String areaId);

    /**
     * Returns the host's own devices plus every cloud device that has an empty host.
     */
    @Query("SELECT * FROM device WHERE hostId = (:hostId) OR (hostId = '' AND communicationMode = 'wifi_cloud')")
    public abstract List<DeviceDetail> findByHost(String hostId);

    /**
     * Returns a count, which is 0 when the device is absent under this host. The arguments run
     * deviceId before hostId.
     */
    @Query("SELECT count(*) FROM device WHERE deviceId = (:deviceId) AND hostId = (:hostId)")
    public abstract Integer findCodeByKeys(String deviceId, String hostId);

    @Query("SELECT count(*) FROM device WHERE hostId = (:hostId)")
    public abstract int countByHost(String hostId);

    /**
     * Sets rssi. Nothing is deleted.
     */
    @Query("UPDATE device SET rssi = (:rssi) WHERE deviceId = (:deviceId)")
    public abstract void deleteLink(String deviceId, String rssi);

    @Query("UPDATE device SET primaryAreaId = (:areaId), primaryAreaName = (:areaName) WHERE deviceId = (:deviceId)")
    public abstract void updatePrimaryArea(String deviceId, String areaId, String areaName);

    /**
     * An empty or null online value counts as online. Example: four devices in the area whose
     * online values are 'online', '', NULL and 'offline' give a count of 3.
     */
    @Query("SELECT count(*) FROM device WHERE hostId = (:hostId) AND secondaryAreaId = (:areaId) AND (online = 'online' OR online ='' OR online is NULL)")
    public abstract int countPairs(String hostId, String areaId);

    @Query("UPDATE device SET online = (:online) WHERE deviceId = (:deviceId)")
    public abstract void updateOnlineFlag(String deviceId, String online);

    /**
     * A conflicting row is replaced as a whole, unlike saveAll, which changes single columns.
     */
    @Insert(onConflict = REPLACE)
    public abstract void insert(DeviceDetail... data);

    @Query("SELECT * FROM device WHERE hostId = (:hostId) AND (secondaryAreaId is NULL OR secondaryAreaId == \"\")")
    public abstract List<DeviceDetail> findDirty(String hostId);

    /**
     * IN with one bound string behaves as equality here.
     */
    @Query("DELETE FROM device WHERE hostId IN (:hostId)")
    public abstract void deleteByHost(String hostId);

    /**
     * Deletes by mac, across all hosts.
     */
    @Query("DELETE FROM device WHERE mac IN (:mac)")
    public abstract void deleteByKey(String mac);

    /**
     * Writes all seven columns unconditionally, so a null argument stores NULL.
     */
    @Query("UPDATE device SET communicationMode = (:communicationMode), hardwareVersion = (:hardwareVersion), softwareVersion = (:softwareVersion), stackVersion = (:stackVersion), manufacturerName = (:manufacturerName), modelId = (:modelId), dateCode = (:dateCode)WHERE deviceId = (:deviceId)")
    public abstract void updateDetails(String deviceId, String communicationMode, String hardwareVersion, String softwareVersion, String stackVersion, String manufacturerName, String modelId, String dateCode);

    /**
     * Clears the devices of every host.
     */
    @Query("DELETE FROM device")
    public abstract void deleteAll();

    @Query("UPDATE device SET content = (:content) WHERE deviceId = (:deviceId)")
    public abstract void updateContent(String deviceId, String content);

    @Insert(onConflict = REPLACE)
    public abstract void insertAll(DeviceDetail... data);

    @Query("SELECT count(*) FROM device WHERE hostId = (:hostId)")
    public abstract int countByHostId(String hostId);

    @Query("SELECT count(*) FROM device WHERE hostId = (:hostId)")
    public abstract int countDevices(String hostId);

    /**
     * Same SQL as countByKey: it counts devices without a secondary area and does not look at
     * online state.
     */
    @Query("SELECT count(*) FROM device WHERE hostId = (:hostId) AND (secondaryAreaId is NULL OR secondaryAreaId == \"\")")
    public abstract int countOnlineDevices(String hostId);

    /**
     * countById and getCount run the same SQL as findCodeByKeys.
     */
    @Query("SELECT count(*) FROM device WHERE deviceId = (:deviceId) AND hostId = (:hostId)")
    public abstract Integer countById(String deviceId, String hostId);

    @Query("SELECT count(*) FROM device WHERE deviceId = (:deviceId) AND hostId = (:hostId)")
    public abstract int getCount(String deviceId, String hostId);

    @Query("SELECT count(*) FROM device WHERE hostId = (:hostId) AND secondaryAreaId = (:areaId)")
    public abstract int getDeviceCount(String hostId, String areaId);

    /**
     * Same SQL as countPairs.
     */
    @Query("SELECT count(*) FROM device WHERE hostId = (:hostId) AND secondaryAreaId = (:areaId) AND (online = 'online' OR online ='' OR online is NULL)")
    public abstract int getOnlineDeviceCount(String hostId, String areaId);

    /**
     * This method and the six after it return the same rows as findByKey, which are only the
     * host's own devices.
     */
    @Query("SELECT * FROM device WHERE hostId = (:hostId)")
    public abstract List<DeviceDetail> getDevicesByHostId(String hostId);

    @Query("SELECT * FROM device WHERE hostId = (:hostId)")
    public abstract List<DeviceDetail> getByHostId(String hostId);

    @Query("SELECT * FROM device WHERE hostId = (:hostId)")
    public abstract List<DeviceDetail> findByHostId(String hostId);

    @Query("SELECT * FROM device WHERE hostId = (:hostId)")
    public abstract List<DeviceDetail> getAllByHostId(String hostId);

    @Query("SELECT * FROM device WHERE hostId = (:hostId)")
    public abstract List<DeviceDetail> loadByHostId(String hostId);

    @Query("SELECT * FROM device WHERE hostId = (:hostId)")
    public abstract List<DeviceDetail> getDevices(String hostId);

    @Query("SELECT * FROM device WHERE hostId = (:hostId)")
    public abstract List<DeviceDetail> getAreaImportDevices(String hostId);

    /**
     * getDevicesByHost and getHomeImportDevices share findByHost's SQL, so they include cloud
     * devices with an empty host.
     */
    @Query("SELECT * FROM device WHERE hostId = (:hostId) OR (hostId = '' AND communicationMode = 'wifi_cloud')")
    public abstract List<DeviceDetail> getDevicesByHost(String hostId);

    @Query("SELECT * FROM device WHERE hostId = (:hostId) OR (hostId = '' AND communicationMode = 'wifi_cloud')")
    public abstract List<DeviceDetail> getHomeImportDevices(String hostId);

    /**
     * Same SQL as findDirty.
     */
    @Query("SELECT * FROM device WHERE hostId = (:hostId) AND (secondaryAreaId is NULL OR secondaryAreaId == \"\")")
    public abstract List<DeviceDetail> getPendingDevices(String hostId);

    @Query("SELECT * FROM device WHERE hostId = (:hostId) AND secondaryAreaId = (:areaId)")
    public abstract List<DeviceDetail> getByArea(String hostId, String areaId);

    @Query("SELECT * FROM device WHERE deviceId LIKE (:pattern)")
    public abstract List<DeviceDetail> getDevicesLike(String pattern);

    @Query("SELECT * FROM device WHERE deviceType = 'camera'")
    public abstract List<DeviceDetail> getAll();

    /**
     * findDevice, getDevice, findById, getById and getDeviceDetail all share the SQL of
     * findByKeys.
     */
    @Query("SELECT * FROM device WHERE (hostId = (:hostId) AND deviceId = (:deviceId))OR (deviceId = (:deviceId) AND hostId = '' AND communicationMode = 'wifi_cloud')LIMIT 1")
    public abstract DeviceDetail findDevice(String hostId, String deviceId);

    @Query("SELECT * FROM device WHERE (hostId = (:hostId) AND deviceId = (:deviceId))OR (deviceId = (:deviceId) AND hostId = '' AND communicationMode = 'wifi_cloud')LIMIT 1")
    public abstract DeviceDetail getDevice(String hostId, String deviceId);

    @Query("SELECT * FROM device WHERE (hostId = (:hostId) AND deviceId = (:deviceId))OR (deviceId = (:deviceId) AND hostId = '' AND communicationMode = 'wifi_cloud')LIMIT 1")
    public abstract DeviceDetail findById(String hostId, String deviceId);

    @Query("SELECT * FROM device WHERE (hostId = (:hostId) AND deviceId = (:deviceId))OR (deviceId = (:deviceId) AND hostId = '' AND communicationMode = 'wifi_cloud')LIMIT 1")
    public abstract DeviceDetail getById(String hostId, String deviceId);

    @Query("SELECT * FROM device WHERE (hostId = (:hostId) AND deviceId = (:deviceId))OR (deviceId = (:deviceId) AND hostId = '' AND communicationMode = 'wifi_cloud')LIMIT 1")
    public abstract DeviceDetail getDeviceDetail(String hostId, String deviceId);

    @Query("SELECT * FROM device WHERE hostId = (:hostId) AND deviceName = (:name) LIMIT 1")
    public abstract DeviceDetail findByName(String hostId, String name);

    /**
     * These three share the SQL of getValueByKey.
     */
    @Query("SELECT content FROM device WHERE deviceId = (:deviceId)")
    public abstract String getDeviceJson(String deviceId);

    @Query("SELECT content FROM device WHERE deviceId = (:deviceId)")
    public abstract String getDeviceState(String deviceId);

    @Query("SELECT content FROM device WHERE deviceId = (:deviceId)")
    public abstract String getState(String deviceId);

    /**
     * The four content writers starting here share the SQL of updateContent.
     */
    @Query("UPDATE device SET content = (:content) WHERE deviceId = (:deviceId)")
    public abstract void saveDeviceJson(String deviceId, String content);

    @Query("UPDATE device SET content = (:content) WHERE deviceId = (:deviceId)")
    public abstract void saveDeviceState(String deviceId, String content);

    @Query("UPDATE device SET content = (:content) WHERE deviceId = (:deviceId)")
    public abstract void updateDeviceState(String deviceId, String content);

    @Query("UPDATE device SET content = (:content) WHERE deviceId = (:deviceId)")
    public abstract void updateState(String deviceId, String content);

    /**
     * Overloads the three-argument updateStatus by its number of arguments. This one sets status
     * for every row with the device id.
     */
    @Query("UPDATE device SET status = (:status) WHERE deviceId = (:deviceId)")
    public abstract void updateStatus(String deviceId, String status);

    @Query("UPDATE device SET status = (:status) WHERE deviceId = (:deviceId)")
    public abstract void updateOnOff(String deviceId, String status);

    @Query("UPDATE device SET online = (:online) WHERE deviceId = (:deviceId)")
    public abstract void updateOnline(String deviceId, String online);

    @Query("UPDATE device SET rssi = (:rssi) WHERE deviceId = (:deviceId)")
    public abstract void updateRssi(String deviceId, String rssi);

    @Query("UPDATE device SET secondaryAreaId = (:areaId), secondaryAreaName = (:areaName) WHERE deviceId = (:deviceId)")
    public abstract void updateArea(String deviceId, String areaId, String areaName);

    @Query("UPDATE device SET secondaryAreaId = (:areaId), secondaryAreaName = (:areaName) WHERE deviceId = (:deviceId)")
    public abstract void updateDeviceArea(String deviceId, String areaId, String areaName);

    @Query("UPDATE device SET deviceName = (:name) WHERE deviceId = (:deviceId) AND hostId = (:hostId)")
    public abstract void updateDeviceName(String hostId, String deviceId, String name);

    @Query("DELETE FROM device WHERE deviceId IN (:deviceId)")
    public abstract void deleteById(String deviceId);

    @Query("DELETE FROM device WHERE deviceId IN (:deviceId)")
    public abstract void deleteDevice(String deviceId);

    /**
     * Deletes by the mac column.
     */
    @Query("DELETE FROM device WHERE mac IN (:protocol)")
    public abstract void deleteByProtocol(String protocol);

    @Insert(onConflict = REPLACE)
    public abstract void insertDevices(DeviceDetail... data);

    /**
     * Room matches the rows to update by primary key and overwrites every column.
     */
    @Update
    public abstract void update(DeviceDetail... data);

    @Update
    public abstract void updateDevice(DeviceDetail... data);

    @Delete
    public abstract void delete(DeviceDetail... data);

    /**
     * A null array is a no-op. A null element throws NullPointerException at getDeviceId. Each
     * element gets its field updates keyed by device id, then updateDetails.
     */
    @Transaction
    public void saveAll(DeviceDetail... data) {
        if (data == null) {
            return;
        }
        // saveAll is a @Transaction method, so every update for every element runs in one
        // transaction. An exception from a later element, such as a null one, rolls back the
        // updates already made for earlier elements.
        for (DeviceDetail deviceInfo : data) {
            // Each update below is keyed by this id alone, so every row with this device id, in
            // any host, receives the change.
            String key = deviceInfo.getDeviceId();
            // 只更新非空字段
            if (hasValue(deviceInfo.getDeviceName())) {
                // Only null skips a field, and an empty string is still written. Example: a
                // deviceName of "" overwrites the stored name with "", while null leaves it
                // unchanged.
                updateName(key, deviceInfo.getDeviceName());
            }
            if (hasValue(deviceInfo.getDeviceImg())) {
                updateImage(key, deviceInfo.getDeviceImg());
            }
            if (hasValue(deviceInfo.getOnline())) {
                updateOnlineFlag(key, deviceInfo.getOnline());
            }
            if (hasValue(deviceInfo.getOnNet())) {
                updateOnNet(key, deviceInfo.getOnNet());
            }
            if (hasValue(deviceInfo.getPrimaryAreaId())) {
                // Only the primary area id gates this call. Its name is passed even when null.
                updatePrimaryArea(key, deviceInfo.getPrimaryAreaId(), deviceInfo.getPrimaryAreaName());
            }
            if (hasValue(deviceInfo.getSecondaryAreaId())) {
                // Only the secondary area id gates this call. Its name may be null.
                updateSecondaryArea(key, deviceInfo.getSecondaryAreaId(), deviceInfo.getSecondaryAreaName());
            }
            if (hasValue(deviceInfo.getContent())) {
                updateContent(key, deviceInfo.getContent());
            }
            // Unlike the guarded updates above, this call always runs, so null version, model or
            // date fields in deviceInfo overwrite the stored values with NULL.
            updateDetails(key, deviceInfo.getCommunicationMode(), deviceInfo.getHardwareVersion(), deviceInfo.getSoftwareVersion(), deviceInfo.getStackVersion(), deviceInfo.getManufacturerName(), deviceInfo.getModelId(), deviceInfo.getDateCode());
        }
    }

    /**
     * Treats only null as missing, so an empty string counts as a value.
     */
    private boolean hasValue(String str) {
        return str != null;
    }
}
