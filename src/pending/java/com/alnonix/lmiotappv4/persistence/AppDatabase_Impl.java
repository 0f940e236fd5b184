/*
 * Defines the app's local SQLite schema of six tables (area, device, home_item, host, scene and
 * voice) and hands out six data-access objects that all share this one database instance.
 * createOpenHelper wires a delegate into a RoomOpenHelper: the delegate creates or drops the
 * tables, checks an opened file against the expected column, key and index layout, and notifies
 * registered callbacks when the database opens. The invalidation tracker watches the same six
 * table names. Each DAO accessor builds its implementation on first use behind a lock and returns
 * that same instance on every later call.
 */
package com.alnonix.lmiotappv4.persistence;

import android.content.Context;

import d8.AlarmDao;
import d8.AlarmDao_Impl;
import d8.DeviceDao;
import d8.DeviceDao_Impl;
import d8.GroupDao;
import d8.GroupDao_Impl;
import d8.RoomDao;
import d8.RoomDao_Impl;
import d8.SceneDao;
import d8.SceneDao_Impl;
import d8.TimerDao;
import d8.TimerDao_Impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import a2.SupportSQLiteDatabase;
import w1.DatabaseConfiguration;
import w1.InvalidationTracker;
import w1.RoomOpenHelper;
import x1.AutoMigrationSpec;
import x1.Migration;
import y1.DBUtil;
import y1.TableInfo;
import z1.SupportSQLiteOpenHelper;

/**
 * The DAO fields are null until their accessor is first called. Tables and DAOs do not pair up by
 * name: for example, there is no scene-only DAO per table, and the GroupDao, TimerDao and AlarmDao
 * names do not match any table created here.
 */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that a thread reading this field outside the lock in sceneDao() sees either null
   * or a fully constructed instance, never a half-built one.
   */
  public volatile SceneDao_Impl _sceneDao;

  /**
   * Filled once by roomDao(); volatile for the same unlocked read as _sceneDao.
   */
  public volatile RoomDao_Impl _roomDao;

  /**
   * Filled once by deviceDao(); volatile for the same unlocked read as _sceneDao.
   */
  public volatile DeviceDao_Impl _deviceDao;

  /**
   * Filled once by groupDao(); volatile for the same unlocked read as _sceneDao.
   */
  public volatile GroupDao_Impl _groupDao;

  /**
   * Filled once by timerDao(); volatile for the same unlocked read as _sceneDao.
   */
  public volatile TimerDao_Impl _timerDao;

  /**
   * Filled once by alarmDao(); volatile for the same unlocked read as _sceneDao.
   */
  public volatile AlarmDao_Impl _alarmDao;

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no shadow tables and no views, so every tracked
    // name is a plain table.
    HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    // These names must match the tables in createAllTables exactly. A table created there but left
    // out of this list would never signal changes to anything observing it through the tracker.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "area","device","home_item","host","scene","voice");
  }

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 8 passed to the delegate is the schema version of this layout. f() supplies no
    // migrations, so no migration step is defined here for any version change. The first hash
    // string after the delegate is the same value written into room_master_table in
    // createAllTables; the second is a different string.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public final void createAllTables(SupportSQLiteDatabase _db) {
        // entityId is the autoincrement row key, separate from the text id column. The unique
        // index on id on the next line lets at most one row hold a given id, so a second insert of
        // the same id violates the index unless the DAO resolves the conflict.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `area` (`hostId` TEXT NOT NULL, `id` TEXT NOT NULL, `parentId` TEXT NOT NULL, `parentName` TEXT NOT NULL, `name` TEXT NOT NULL, `typeCode` TEXT, `level` TEXT, `img` TEXT NOT NULL, `createDate` TEXT, `status` TEXT, `lockFlag` TEXT, `remark` TEXT, `totalDeviceCount` INTEGER NOT NULL, `onlineDeviceCount` INTEGER NOT NULL, `entityId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_area_id` ON `area` (`id`)");
        // As with area, the unique index on the next line allows one row per deviceId, while
        // entityId remains the row key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device` (`hostId` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `deviceName` TEXT NOT NULL, `deviceType` TEXT NOT NULL, `zoneId` TEXT NOT NULL, `deviceImg` TEXT, `status` TEXT, `online` TEXT, `onNet` TEXT, `communicationMode` TEXT, `hardwareVersion` TEXT, `softwareVersion` TEXT, `stackVersion` TEXT, `manufacturerName` TEXT, `modelId` TEXT, `rssi` TEXT, `mac` TEXT, `ep` TEXT, `primaryAreaId` TEXT, `primaryAreaName` TEXT, `secondaryAreaId` TEXT, `secondaryAreaName` TEXT, `createDate` TEXT, `dateCode` TEXT, `content` TEXT, `manufacturerId` TEXT, `imageType` TEXT, `firmwareVersion` TEXT, `entityId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_device_deviceId` ON `device` (`deviceId`)");
        // The `order` column name is quoted because ORDER is an SQL keyword. This table gets no
        // index, so nothing at the schema level stops two rows from sharing the same id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `home_item` (`hostId` TEXT NOT NULL, `itemType` INTEGER NOT NULL, `order` INTEGER NOT NULL, `id` TEXT NOT NULL, `icon` TEXT NOT NULL, `name` TEXT NOT NULL, `areaName` TEXT NOT NULL, `entityId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` TEXT, `online` TEXT, `onNet` TEXT)");
        // host is the only table without a hostId column. Its own id is made unique by the index
        // on the next line.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `host` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `userTypeCode` TEXT NOT NULL, `usable` TEXT NOT NULL, `online` TEXT NOT NULL, `hostIp` TEXT NOT NULL, `accountCount` TEXT, `homeName` TEXT NOT NULL, `zigbeeMac` TEXT NOT NULL, `zigbeeChannel` TEXT NOT NULL, `entityId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_host_id` ON `host` (`id`)");
        // All six reserved columns and gwId are nullable TEXT. Only hostId, id, name and typeId
        // are required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `scene` (`hostId` TEXT NOT NULL, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `typeId` TEXT NOT NULL, `img` TEXT, `userId` TEXT, `type` TEXT, `status` TEXT, `execType` TEXT, `createDate` TEXT, `updateDate` TEXT, `remark` TEXT, `primaryAreaId` TEXT, `primaryAreaName` TEXT, `secondaryAreaId` TEXT, `secondaryAreaName` TEXT, `reserved1` TEXT, `reserved2` TEXT, `reserved3` TEXT, `reserved4` TEXT, `reserved5` TEXT, `reserved6` TEXT, `gwId` TEXT, `entityId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_scene_id` ON `scene` (`id`)");
        // type and isEnable are stored as INTEGER. No index is created, so rows with the same
        // command or sceneId can coexist.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `voice` (`hostId` TEXT NOT NULL, `command` TEXT NOT NULL, `type` INTEGER NOT NULL, `sceneId` TEXT NOT NULL, `isEnable` INTEGER NOT NULL, `entityId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Row 42 of this table holds the identity hash. INSERT OR REPLACE on the next line keeps
        // exactly one such row even when this method runs again. The hash there must stay equal to
        // the first hash string passed to the delegate.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '42c3a49cc8a3bc24589e6af9fb074516')");
      }

      @Override
      public final void dropAllTables(SupportSQLiteDatabase _db) {
        // The order of the drops does not matter, because every table's foreign-key set in
        // onValidateSchema is empty. room_master_table is not dropped here.
        _db.execSQL("DROP TABLE IF EXISTS `area`");
        _db.execSQL("DROP TABLE IF EXISTS `device`");
        _db.execSQL("DROP TABLE IF EXISTS `home_item`");
        _db.execSQL("DROP TABLE IF EXISTS `host`");
        _db.execSQL("DROP TABLE IF EXISTS `scene`");
        _db.execSQL("DROP TABLE IF EXISTS `voice`");
        if (mCallbacks != null) {
          // Only checks each registered callback for null.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).getClass();
          }
        }
      }

      // Runs no SQL; apart from the null check on each callback, this hook has no effect.
      @Override
      public final void c() {
        if (mCallbacks != null) {
          // Only checks each registered callback for null.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).getClass();
          }
        }
      }

      @Override
      public final void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the tracker is initialised before any callback runs, so a
        // callback's onOpen already sees a working database field and tracker for the same _db.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public final void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs as the first step before migration work on the given database.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map capacity of 15 matches the 15 columns in the area CREATE statement. Every column
        // in that statement needs an entry here with the same type and nullability, or the
        // comparison fails.
        final HashMap<String, TableInfo.Column> _columnsArea = new HashMap<String, TableInfo.Column>(15);
        // The third argument true mirrors NOT NULL in the CREATE statement. For example, hostId is
        // TEXT NOT NULL there, so it is true here.
        _columnsArea.put("hostId", new TableInfo.Column("hostId", "TEXT", true, 0, null, 1));
        _columnsArea.put("id", new TableInfo.Column("id", "TEXT", true, 0, null, 1));
        _columnsArea.put("parentId", new TableInfo.Column("parentId", "TEXT", true, 0, null, 1));
        _columnsArea.put("parentName", new TableInfo.Column("parentName", "TEXT", true, 0, null, 1));
        _columnsArea.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        // typeCode has no NOT NULL in the CREATE statement, so it is false here. Flipping either
        // side alone makes validation fail.
        _columnsArea.put("typeCode", new TableInfo.Column("typeCode", "TEXT", false, 0, null, 1));
        _columnsArea.put("level", new TableInfo.Column("level", "TEXT", false, 0, null, 1));
        _columnsArea.put("img", new TableInfo.Column("img", "TEXT", true, 0, null, 1));
        _columnsArea.put("createDate", new TableInfo.Column("createDate", "TEXT", false, 0, null, 1));
        _columnsArea.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
        _columnsArea.put("lockFlag", new TableInfo.Column("lockFlag", "TEXT", false, 0, null, 1));
        _columnsArea.put("remark", new TableInfo.Column("remark", "TEXT", false, 0, null, 1));
        _columnsArea.put("totalDeviceCount", new TableInfo.Column("totalDeviceCount", "INTEGER", true, 0, null, 1));
        _columnsArea.put("onlineDeviceCount", new TableInfo.Column("onlineDeviceCount", "INTEGER", true, 0, null, 1));
        // entityId is the only column whose fourth argument is 1 rather than 0, matching the
        // single PRIMARY KEY column in the CREATE statement.
        _columnsArea.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysArea = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesArea = new HashSet<TableInfo.Index>(1);
        // The expected index must match the CREATE UNIQUE INDEX for area: the same name, unique,
        // the single column id, and ascending order.
        _indicesArea.add(new TableInfo.Index("index_area_id", true, Arrays.asList("id"), Arrays.asList("ASC")));
        final TableInfo _infoArea = new TableInfo("area", _columnsArea, _foreignKeysArea, _indicesArea);
        // Reads the layout actually stored in the file for comparison with the expected one built
        // above.
        final TableInfo _existingArea = TableInfo.read(_db, "area");
        if (! _infoArea.equals(_existingArea)) {
          // The returned result carries false, so the open treats the file as not matching.
          return new RoomOpenHelper.ValidationResult("area(com.alnonix.lmiotappv4.model.Area).\n"
                  + " Expected:\n" + _infoArea + "\n"
                  + " Found:\n" + _existingArea, false);
        }
        // The capacity of 29 matches the device columns: 28 text columns plus entityId.
        final HashMap<String, TableInfo.Column> _columnsDevice = new HashMap<String, TableInfo.Column>(29);
        _columnsDevice.put("hostId", new TableInfo.Column("hostId", "TEXT", true, 0, null, 1));
        _columnsDevice.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, 1));
        _columnsDevice.put("deviceName", new TableInfo.Column("deviceName", "TEXT", true, 0, null, 1));
        _columnsDevice.put("deviceType", new TableInfo.Column("deviceType", "TEXT", true, 0, null, 1));
        _columnsDevice.put("zoneId", new TableInfo.Column("zoneId", "TEXT", true, 0, null, 1));
        _columnsDevice.put("deviceImg", new TableInfo.Column("deviceImg", "TEXT", false, 0, null, 1));
        _columnsDevice.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
        _columnsDevice.put("online", new TableInfo.Column("online", "TEXT", false, 0, null, 1));
        _columnsDevice.put("onNet", new TableInfo.Column("onNet", "TEXT", false, 0, null, 1));
        _columnsDevice.put("communicationMode", new TableInfo.Column("communicationMode", "TEXT", false, 0, null, 1));
        _columnsDevice.put("hardwareVersion", new TableInfo.Column("hardwareVersion", "TEXT", false, 0, null, 1));
        _columnsDevice.put("softwareVersion", new TableInfo.Column("softwareVersion", "TEXT", false, 0, null, 1));
        _columnsDevice.put("stackVersion", new TableInfo.Column("stackVersion", "TEXT", false, 0, null, 1));
        _columnsDevice.put("manufacturerName", new TableInfo.Column("manufacturerName", "TEXT", false, 0, null, 1));
        _columnsDevice.put("modelId", new TableInfo.Column("modelId", "TEXT", false, 0, null, 1));
        _columnsDevice.put("rssi", new TableInfo.Column("rssi", "TEXT", false, 0, null, 1));
        _columnsDevice.put("mac", new TableInfo.Column("mac", "TEXT", false, 0, null, 1));
        _columnsDevice.put("ep", new TableInfo.Column("ep", "TEXT", false, 0, null, 1));
        _columnsDevice.put("primaryAreaId", new TableInfo.Column("primaryAreaId", "TEXT", false, 0, null, 1));
        _columnsDevice.put("primaryAreaName", new TableInfo.Column("primaryAreaName", "TEXT", false, 0, null, 1));
        _columnsDevice.put("secondaryAreaId", new TableInfo.Column("secondaryAreaId", "TEXT", false, 0, null, 1));
        _columnsDevice.put("secondaryAreaName", new TableInfo.Column("secondaryAreaName", "TEXT", false, 0, null, 1));
        _columnsDevice.put("createDate", new TableInfo.Column("createDate", "TEXT", false, 0, null, 1));
        _columnsDevice.put("dateCode", new TableInfo.Column("dateCode", "TEXT", false, 0, null, 1));
        _columnsDevice.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
        _columnsDevice.put("manufacturerId", new TableInfo.Column("manufacturerId", "TEXT", false, 0, null, 1));
        _columnsDevice.put("imageType", new TableInfo.Column("imageType", "TEXT", false, 0, null, 1));
        _columnsDevice.put("firmwareVersion", new TableInfo.Column("firmwareVersion", "TEXT", false, 0, null, 1));
        _columnsDevice.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDevice = new HashSet<TableInfo.Index>(1);
        // Matches the unique index on deviceId from createAllTables.
        _indicesDevice.add(new TableInfo.Index("index_device_deviceId", true, Arrays.asList("deviceId"), Arrays.asList("ASC")));
        final TableInfo _infoDevice = new TableInfo("device", _columnsDevice, _foreignKeysDevice, _indicesDevice);
        final TableInfo _existingDevice = TableInfo.read(_db, "device");
        if (! _infoDevice.equals(_existingDevice)) {
          return new RoomOpenHelper.ValidationResult("device(com.alnonix.lmiotappv4.model.Device).\n"
                  + " Expected:\n" + _infoDevice + "\n"
                  + " Found:\n" + _existingDevice, false);
        }
        // The capacity of 11 matches the home_item columns. Unlike the other tables, entityId sits
        // before the nullable status, online and onNet columns, following the column order in the
        // CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsHomeItem = new HashMap<String, TableInfo.Column>(11);
        _columnsHomeItem.put("hostId", new TableInfo.Column("hostId", "TEXT", true, 0, null, 1));
        _columnsHomeItem.put("itemType", new TableInfo.Column("itemType", "INTEGER", true, 0, null, 1));
        // The map key is the plain name order, without backticks; the backticks in the CREATE
        // statement are only SQL quoting.
        _columnsHomeItem.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        _columnsHomeItem.put("id", new TableInfo.Column("id", "TEXT", true, 0, null, 1));
        _columnsHomeItem.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, 1));
        _columnsHomeItem.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsHomeItem.put("areaName", new TableInfo.Column("areaName", "TEXT", true, 0, null, 1));
        _columnsHomeItem.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 1, null, 1));
        _columnsHomeItem.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
        _columnsHomeItem.put("online", new TableInfo.Column("online", "TEXT", false, 0, null, 1));
        _columnsHomeItem.put("onNet", new TableInfo.Column("onNet", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHomeItem = new HashSet<TableInfo.ForeignKey>(0);
        // The index set is empty because home_item has no index. Adding an index to
        // createAllTables without adding it here would make every check of this table fail.
        final HashSet<TableInfo.Index> _indicesHomeItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHomeItem = new TableInfo("home_item", _columnsHomeItem, _foreignKeysHomeItem, _indicesHomeItem);
        final TableInfo _existingHomeItem = TableInfo.read(_db, "home_item");
        if (! _infoHomeItem.equals(_existingHomeItem)) {
          return new RoomOpenHelper.ValidationResult("home_item(com.alnonix.lmiotappv4.model.HomeItem).\n"
                  + " Expected:\n" + _infoHomeItem + "\n"
                  + " Found:\n" + _existingHomeItem, false);
        }
        // The capacity of 11 matches host's columns. Only accountCount is nullable.
        final HashMap<String, TableInfo.Column> _columnsHost = new HashMap<String, TableInfo.Column>(11);
        _columnsHost.put("id", new TableInfo.Column("id", "TEXT", true, 0, null, 1));
        _columnsHost.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsHost.put("userTypeCode", new TableInfo.Column("userTypeCode", "TEXT", true, 0, null, 1));
        _columnsHost.put("usable", new TableInfo.Column("usable", "TEXT", true, 0, null, 1));
        _columnsHost.put("online", new TableInfo.Column("online", "TEXT", true, 0, null, 1));
        _columnsHost.put("hostIp", new TableInfo.Column("hostIp", "TEXT", true, 0, null, 1));
        _columnsHost.put("accountCount", new TableInfo.Column("accountCount", "TEXT", false, 0, null, 1));
        _columnsHost.put("homeName", new TableInfo.Column("homeName", "TEXT", true, 0, null, 1));
        _columnsHost.put("zigbeeMac", new TableInfo.Column("zigbeeMac", "TEXT", true, 0, null, 1));
        _columnsHost.put("zigbeeChannel", new TableInfo.Column("zigbeeChannel", "TEXT", true, 0, null, 1));
        _columnsHost.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHost = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHost = new HashSet<TableInfo.Index>(1);
        // Matches the unique index on host.id created in createAllTables.
        _indicesHost.add(new TableInfo.Index("index_host_id", true, Arrays.asList("id"), Arrays.asList("ASC")));
        final TableInfo _infoHost = new TableInfo("host", _columnsHost, _foreignKeysHost, _indicesHost);
        final TableInfo _existingHost = TableInfo.read(_db, "host");
        if (! _infoHost.equals(_existingHost)) {
          return new RoomOpenHelper.ValidationResult("host(com.alnonix.lmiotappv4.model.Host).\n"
                  + " Expected:\n" + _infoHost + "\n"
                  + " Found:\n" + _existingHost, false);
        }
        // The capacity of 24 matches the scene columns: 23 text columns plus entityId.
        final HashMap<String, TableInfo.Column> _columnsScene = new HashMap<String, TableInfo.Column>(24);
        _columnsScene.put("hostId", new TableInfo.Column("hostId", "TEXT", true, 0, null, 1));
        _columnsScene.put("id", new TableInfo.Column("id", "TEXT", true, 0, null, 1));
        _columnsScene.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsScene.put("typeId", new TableInfo.Column("typeId", "TEXT", true, 0, null, 1));
        _columnsScene.put("img", new TableInfo.Column("img", "TEXT", false, 0, null, 1));
        _columnsScene.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, 1));
        _columnsScene.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsScene.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
        _columnsScene.put("execType", new TableInfo.Column("execType", "TEXT", false, 0, null, 1));
        _columnsScene.put("createDate", new TableInfo.Column("createDate", "TEXT", false, 0, null, 1));
        _columnsScene.put("updateDate", new TableInfo.Column("updateDate", "TEXT", false, 0, null, 1));
        _columnsScene.put("remark", new TableInfo.Column("remark", "TEXT", false, 0, null, 1));
        _columnsScene.put("primaryAreaId", new TableInfo.Column("primaryAreaId", "TEXT", false, 0, null, 1));
        _columnsScene.put("primaryAreaName", new TableInfo.Column("primaryAreaName", "TEXT", false, 0, null, 1));
        _columnsScene.put("secondaryAreaId", new TableInfo.Column("secondaryAreaId", "TEXT", false, 0, null, 1));
        _columnsScene.put("secondaryAreaName", new TableInfo.Column("secondaryAreaName", "TEXT", false, 0, null, 1));
        _columnsScene.put("reserved1", new TableInfo.Column("reserved1", "TEXT", false, 0, null, 1));
        _columnsScene.put("reserved2", new TableInfo.Column("reserved2", "TEXT", false, 0, null, 1));
        _columnsScene.put("reserved3", new TableInfo.Column("reserved3", "TEXT", false, 0, null, 1));
        _columnsScene.put("reserved4", new TableInfo.Column("reserved4", "TEXT", false, 0, null, 1));
        _columnsScene.put("reserved5", new TableInfo.Column("reserved5", "TEXT", false, 0, null, 1));
        _columnsScene.put("reserved6", new TableInfo.Column("reserved6", "TEXT", false, 0, null, 1));
        _columnsScene.put("gwId", new TableInfo.Column("gwId", "TEXT", false, 0, null, 1));
        _columnsScene.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScene = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScene = new HashSet<TableInfo.Index>(1);
        // Matches the unique index on scene.id created in createAllTables.
        _indicesScene.add(new TableInfo.Index("index_scene_id", true, Arrays.asList("id"), Arrays.asList("ASC")));
        final TableInfo _infoScene = new TableInfo("scene", _columnsScene, _foreignKeysScene, _indicesScene);
        final TableInfo _existingScene = TableInfo.read(_db, "scene");
        if (! _infoScene.equals(_existingScene)) {
          return new RoomOpenHelper.ValidationResult("scene(com.alnonix.lmiotappv4.model.Scene).\n"
                  + " Expected:\n" + _infoScene + "\n"
                  + " Found:\n" + _existingScene, false);
        }
        // The capacity of 6 matches the voice columns. type and isEnable are checked as INTEGER,
        // so storing them as another type in the CREATE statement would fail here.
        final HashMap<String, TableInfo.Column> _columnsVoice = new HashMap<String, TableInfo.Column>(6);
        _columnsVoice.put("hostId", new TableInfo.Column("hostId", "TEXT", true, 0, null, 1));
        _columnsVoice.put("command", new TableInfo.Column("command", "TEXT", true, 0, null, 1));
        _columnsVoice.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsVoice.put("sceneId", new TableInfo.Column("sceneId", "TEXT", true, 0, null, 1));
        _columnsVoice.put("isEnable", new TableInfo.Column("isEnable", "INTEGER", true, 0, null, 1));
        _columnsVoice.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoice = new HashSet<TableInfo.ForeignKey>(0);
        // The index set is empty because voice has no index, like home_item.
        final HashSet<TableInfo.Index> _indicesVoice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVoice = new TableInfo("voice", _columnsVoice, _foreignKeysVoice, _indicesVoice);
        final TableInfo _existingVoice = TableInfo.read(_db, "voice");
        if (! _infoVoice.equals(_existingVoice)) {
          return new RoomOpenHelper.ValidationResult("voice(com.alnonix.lmiotappv4.model.Voice).\n"
                  + " Expected:\n" + _infoVoice + "\n"
                  + " Found:\n" + _existingVoice, false);
        }
        // This point is reached only when all six tables matched, so the result carries no message
        // and a valid flag.
        return new RoomOpenHelper.ValidationResult(null, true);
      }

      // Empty override, so nothing runs at this hook.
      @Override
      public final void e() {
      }
    }, "42c3a49cc8a3bc24589e6af9fb074516", "3d4f1fbb35b9a3a0637a527825ab391f");
    // The context is checked only after the helper delegate is built; a null context stops the
    // open here before any SQLite configuration exists.
    final Context _context = configuration.context;
    final String _name = configuration.name;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // Bundles the context, the database name from the configuration and the RoomOpenHelper above,
    // so the factory's helper routes create, open and validation through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(_context, _name, _openHelper, false);
    // The factory supplied in the configuration decides how the file is actually opened; this
    // class only supplies the callbacks.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public final List f() {
    // Returns an empty list, so this class declares no migrations between schema versions.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Returns a new empty set, so no auto-migration spec classes are required.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO interface is mapped to an empty list, which records that none of the six needs a
    // type converter class.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SceneDao.class, Collections.emptyList());
    _typeConvertersMap.put(RoomDao.class, Collections.emptyList());
    _typeConvertersMap.put(DeviceDao.class, Collections.emptyList());
    _typeConvertersMap.put(GroupDao.class, Collections.emptyList());
    _typeConvertersMap.put(TimerDao.class, Collections.emptyList());
    _typeConvertersMap.put(AlarmDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final SceneDao sceneDao() {
    // Fast path with no lock once the DAO exists. The volatile read guarantees the returned object
    // is fully built.
    if (_sceneDao != null) {
      return _sceneDao;
    } else {
      // The second null check under the lock stops two threads that both saw null from creating
      // two instances. Only the first one to enter the lock constructs it.
      synchronized(this) {
        if(_sceneDao == null) {
          // The implementation receives this database, so it works on the same open file and
          // tracker as every other DAO.
          _sceneDao = new SceneDao_Impl(this);
        }
        return _sceneDao;
      }
    }
  }

  @Override
  public final RoomDao roomDao() {
    // Same lazy single-instance pattern as sceneDao(): an unlocked check, then a locked recheck
    // before construction.
    if (_roomDao != null) {
      return _roomDao;
    } else {
      synchronized(this) {
        if(_roomDao == null) {
          // Built only once; later calls return this same object without taking the lock.
          _roomDao = new RoomDao_Impl(this);
        }
        return _roomDao;
      }
    }
  }

  @Override
  public final DeviceDao deviceDao() {
    // Same lazy single-instance pattern as sceneDao(), guarded by the lock on this database
    // object.
    if (_deviceDao != null) {
      return _deviceDao;
    } else {
      synchronized(this) {
        if(_deviceDao == null) {
          // Built only once, and shares this database with the other DAOs.
          _deviceDao = new DeviceDao_Impl(this);
        }
        return _deviceDao;
      }
    }
  }

  @Override
  public final GroupDao groupDao() {
    // Same lazy single-instance pattern as sceneDao(); all six accessors lock on the same object,
    // so they serialise each other only while first creating a DAO.
    if (_groupDao != null) {
      return _groupDao;
    } else {
      synchronized(this) {
        if(_groupDao == null) {
          // Built only once; the volatile write publishes it to readers on the fast path.
          _groupDao = new GroupDao_Impl(this);
        }
        return _groupDao;
      }
    }
  }

  @Override
  public final TimerDao timerDao() {
    // Same lazy single-instance pattern as sceneDao().
    if (_timerDao != null) {
      return _timerDao;
    } else {
      synchronized(this) {
        if(_timerDao == null) {
          // Built only once and shares this database with the other DAOs.
          _timerDao = new TimerDao_Impl(this);
        }
        return _timerDao;
      }
    }
  }

  @Override
  public final AlarmDao alarmDao() {
    // Same lazy single-instance pattern as sceneDao(); after the first call this method never
    // blocks.
    if (_alarmDao != null) {
      return _alarmDao;
    } else {
      synchronized(this) {
        if(_alarmDao == null) {
          // Built only once; every later call returns this same instance.
          _alarmDao = new AlarmDao_Impl(this);
        }
        return _alarmDao;
      }
    }
  }
}
