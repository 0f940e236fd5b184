/*
 * Checks AppDatabase in two ways: rows written through its DAOs are read back through
 * HomeItemLoader, and a database file hand-built in the old schema must be opened by migrating it.
 * setUp empties the static instance and deletes the file first. The second test's getDatabase
 * therefore finds only the file it wrote and has to run the migrations rather than create a new
 * database.
 */
package com.alnonix.lmiotappv4.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.db.entity.HomeItem;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * The app database through AppDatabase.getDatabase(): home items come back in their saved order,
 * and a version 1 file is migrated to version 4 with its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    /** Version 1 as the migrations imply: version 4 without home_item status/online/onNet and device content/dateCode. */
    private static final String[] V1_SCHEMA = {
            "CREATE TABLE `scene` (`primaryAreaId` TEXT, `primaryAreaName` TEXT, `secondaryAreaId` TEXT, `secondaryAreaName` TEXT, `entityId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `name` TEXT, `typeId` TEXT, `img` TEXT, `userId` TEXT, `type` TEXT, `status` TEXT, `execType` TEXT, `createDate` TEXT, `updateDate` TEXT, `remark` TEXT, `hostId` TEXT, `reserved1` TEXT, `reserved2` TEXT, `reserved3` TEXT, `reserved4` TEXT, `reserved5` TEXT, `reserved6` TEXT)",
            "CREATE UNIQUE INDEX `index_scene_id` ON `scene` (`id`)",
            "CREATE TABLE `device` (`entityId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceId` TEXT, `deviceName` TEXT, `deviceType` TEXT, `deviceImg` TEXT, `status` TEXT, `online` TEXT, `onNet` TEXT, `communicationMode` TEXT, `hardwareVersion` TEXT, `softwareVersion` TEXT, `stackVersion` TEXT, `manufacturerName` TEXT, `modelId` TEXT, `rssi` TEXT, `mac` TEXT, `ep` TEXT, `zoneId` TEXT, `primaryAreaId` TEXT, `primaryAreaName` TEXT, `secondaryAreaId` TEXT, `secondaryAreaName` TEXT, `createDate` TEXT, `hostId` TEXT)",
            "CREATE UNIQUE INDEX `index_device_deviceId` ON `device` (`deviceId`)",
            "CREATE TABLE `area` (`entityId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `hostId` TEXT, `parentId` TEXT, `name` TEXT, `typeCode` TEXT, `level` TEXT, `img` TEXT, `createDate` TEXT, `status` TEXT, `lockFlag` TEXT, `remark` TEXT, `totalDeviceCount` INTEGER NOT NULL, `onlineDeviceCount` INTEGER NOT NULL)",
            "CREATE UNIQUE INDEX `index_area_id` ON `area` (`id`)",
            "CREATE TABLE `host` (`entityId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `name` TEXT, `userTypeCode` TEXT, `usable` TEXT, `online` TEXT, `hostIp` TEXT, `accountCount` TEXT, `homeName` TEXT)",
            "CREATE UNIQUE INDEX `index_host_id` ON `host` (`id`)",
            "CREATE TABLE `voice` (`entityId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hostId` TEXT, `command` TEXT, `type` INTEGER NOT NULL, `sceneId` TEXT, `isEnable` INTEGER NOT NULL)",
            "CREATE TABLE `home_item` (`entityId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hostId` TEXT, `itemType` INTEGER NOT NULL, `order` INTEGER NOT NULL, `id` TEXT, `icon` TEXT, `name` TEXT, `areaName` TEXT)",
            "CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)",
    };

    @Before
    public void setUp() throws Exception {
        // Without this, the first getDatabase in a test could return an instance left open by an
        // earlier test.
        DbTestSupport.resetDatabase();
    }

    @Test
    public void homeItemsLoadInTheirSavedOrder() {
        AppDatabase db = AppDatabase.getDatabase();
        DeviceDetail lamp = new DeviceDetail();
        lamp.setDeviceId("sw1");
        lamp.setDeviceName("Lamp");
        lamp.setHostId("h1");
        db.getDeviceDao().insert(lamp);
        // The scene row that the scene item points to, keyed by its id sc1.
        RecordEntity evening = new RecordEntity("sc1");
        evening.setType("Evening");
        evening.setRoom("h1");
        db.getSceneDao().insert(evening);
        // The items are inserted scene first but ordered 2 and 1, so a result in insertion order
        // would fail the checks below.
        HomeItem scene = new HomeItem(2, "h1");
        scene.setDescription("sc1");
        scene.setOrder(2);
        HomeItem device = new HomeItem(1, "h1");
        device.setDescription("sw1");
        device.setOrder(1);
        // The same device under host h2, which the load for h1 must leave out; hence two items and
        // not three.
        HomeItem otherHost = new HomeItem(1, "h2");
        otherHost.setDescription("sw1");
        db.getHomeItemDao().insertAll(scene, device, otherHost);

        // The loader resolves each item's description to its row: sw1 to the Lamp device and sc1
        // to the Evening scene.
        List<HomeItem> items = HomeItemLoader.loadHomeItems("h1");

        assertEquals(2, items.size());
        assertEquals("Lamp", items.get(0).getDevice().getDeviceName());
        assertEquals("Evening", items.get(1).getData().getType());
    }

    @Test
    public void aVersion1FileIsMigratedWithItsRows() {
        // The same path getDatabase opens, so the file written here is the one it finds.
        File file = RuntimeEnvironment.getApplication().getDatabasePath(DbTestSupport.DB_NAME);
        // The databases directory may not exist yet in a fresh Robolectric app.
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : V1_SCHEMA) {
            v1.execSQL(sql);
        }
        // Room's own bookkeeping row, which Room keeps at id 42, so the file looks like one Room
        // created.
        v1.execSQL("INSERT INTO room_master_table (id, identity_hash) VALUES (?, ?)", new Object[]{42, "version-1"});
        v1.execSQL("INSERT INTO host (id, name, homeName) VALUES (?, ?, ?)", new Object[]{"h1", "Gateway", "Home"});
        // secondaryAreaId kitchen is what getByArea finds the lamp by after the migration.
        v1.execSQL("INSERT INTO device (deviceId, deviceName, hostId, secondaryAreaId) VALUES (?, ?, ?, ?)", new Object[]{"sw1", "Lamp", "h1", "kitchen"});
        // `order` is quoted because ORDER is an SQL keyword.
        v1.execSQL("INSERT INTO home_item (hostId, itemType, `order`, id, name) VALUES (?, ?, ?, ?, ?)", new Object[]{"h1", 1, 1, "sw1", "Lamp"});
        // This is SQLite's user_version, which Room reads to choose the migrations that take the
        // file up to its current version.
        v1.setVersion(1);
        // Closed here so that getDatabase can open the file itself.
        v1.close();

        AppDatabase db = AppDatabase.getDatabase();

        // The old homeName column is read back as the host's suffix.
        assertEquals("Home", db.getHostDao().get("h1").getSuffix());
        DeviceDetail lamp = db.getDeviceDao().getByArea("h1", "kitchen").get(0);
        assertEquals("Lamp", lamp.getDeviceName());
        // content is one of the columns the migration adds, and with no old value it comes back
        // null.
        assertNull(lamp.getContent());
        HomeItem item = db.getHomeItemDao().getHomeItems("h1").get(0);
        // The old name column survives as extra, and icon, which was never inserted, comes back as
        // a null image.
        assertEquals("Lamp", item.getExtra());
        assertNull(item.getImage());
    }
}
