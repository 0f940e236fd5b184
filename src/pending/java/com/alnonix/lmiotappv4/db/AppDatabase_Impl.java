/*
 * Implements the Room-backed AppDatabase by creating six SQLite tables, checking their shape after
 * migrations, and handing out lazily built DAO implementations. createOpenHelper wraps an
 * anonymous RoomOpenHelper.Delegate in a RoomOpenHelper. That helper becomes the callback of the
 * platform open helper, so create, open and upgrade events reach the delegate's methods. Each DAO
 * getter caches its instance in a volatile field and builds it at most once under a lock on this
 * database. createInvalidationTracker names the same six tables, so change notifications cover
 * exactly the tables createAllTables makes.
 */
package com.alnonix.lmiotappv4.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.alnonix.lmiotappv4.db.dao.AreaDao;
import com.alnonix.lmiotappv4.db.dao.AreaDaoImpl;
import com.alnonix.lmiotappv4.db.dao.DeviceDaoImpl;
import com.alnonix.lmiotappv4.db.dao.HomeItemDao;
import com.alnonix.lmiotappv4.db.dao.HomeItemDaoImpl;
import com.alnonix.lmiotappv4.db.dao.HostDao;
import com.alnonix.lmiotappv4.db.dao.HostDaoImpl;
import com.alnonix.lmiotappv4.db.dao.ItemDao;
import com.alnonix.lmiotappv4.db.dao.ModelDao;
import com.alnonix.lmiotappv4.db.dao.SceneDao;
import com.alnonix.lmiotappv4.db.dao.SceneDaoImpl;
import com.alnonix.lmiotappv4.db.dao.VoiceDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The unchecked warning comes from the raw mCallbacks list, whose elements are cast to
 * RoomDatabase.Callback in onCreate and onOpen.
 */
@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Each volatile field below caches one DAO for its getter; volatile makes the double-checked
   * read outside the lock see a fully built object. Pair each field with its getter by the code,
   * not by the field's name.
   */
  private volatile HostDao hostDao;

  private volatile SceneDao voiceDao;

  private volatile AreaDao sceneDao;

  private volatile ModelDao deviceDao;

  private volatile HomeItemDao areaDao;

  private volatile ItemDao homeItemDao;

  /**
   * Returns the cached AreaDao held in sceneDao, creating an AreaDaoImpl bound to this database on
   * first use.
   */
  @Override
  public AreaDao getHomeItemDao() {
    // Fast path without locking once the DAO exists; only the first callers pay for
    // synchronization.
    if (sceneDao != null) {
      return sceneDao;
    } else {
      // Locks on this database instance, and every getter uses the same monitor, so two getters
      // building at the same time wait on each other.
      synchronized(this) {
        // Re-check inside the lock, because another thread may have built the DAO between the
        // unlocked check and entering the block. Without it two instances could be created and one
        // caller would keep a different object.
        if(sceneDao == null) {
          sceneDao = new AreaDaoImpl(this);
        }
        return sceneDao;
      }
    }
  }

  /**
   * Returns the ModelDao cached in deviceDao, built as a DeviceDaoImpl on first call with the same
   * double-checked pattern.
   */
  @Override
  public ModelDao getDeviceDao() {
    if (deviceDao != null) {
      return deviceDao;
    } else {
      synchronized(this) {
        if(deviceDao == null) {
          deviceDao = new DeviceDaoImpl(this);
        }
        return deviceDao;
      }
    }
  }

  /**
   * Returns the HomeItemDao cached in areaDao, built as a HomeItemDaoImpl on first call.
   */
  @Override
  public HomeItemDao getDeviceInfoDao() {
    if (areaDao != null) {
      return areaDao;
    } else {
      synchronized(this) {
        if(areaDao == null) {
          areaDao = new HomeItemDaoImpl(this);
        }
        return areaDao;
      }
    }
  }

  /**
   * Returns the HostDao cached in hostDao, built as a HostDaoImpl on first call.
   */
  @Override
  public HostDao getDao() {
    if (hostDao != null) {
      return hostDao;
    } else {
      synchronized(this) {
        if(hostDao == null) {
          hostDao = new HostDaoImpl(this);
        }
        return hostDao;
      }
    }
  }

  /**
   * Returns the SceneDao cached in voiceDao, built as a SceneDaoImpl on first call.
   */
  @Override
  public SceneDao getHomeDao() {
    if (voiceDao != null) {
      return voiceDao;
    } else {
      synchronized(this) {
        if(voiceDao == null) {
          voiceDao = new SceneDaoImpl(this);
        }
        return voiceDao;
      }
    }
  }

  /**
   * Returns the ItemDao cached in homeItemDao, built as a VoiceDaoImpl on first call.
   */
  @Override
  public ItemDao getAreaDao() {
    if (homeItemDao != null) {
      return homeItemDao;
    } else {
      synchronized(this) {
        if(homeItemDao == null) {
          homeItemDao = new VoiceDaoImpl(this);
        }
        return homeItemDao;
      }
    }
  }

  /**
   * Lists the tables whose writes the invalidation tracker watches so observers of queries on them
   * are notified. A table added to createAllTables but left out here would never trigger
   * refreshes.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "scene","device","area","host","voice","home_item");
  }

  /**
   * Called by RoomDatabase during initialization. The returned helper opens the named database
   * file and routes its lifecycle through RoomOpenHelper.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's argument is the schema version; opening a file at a lower version makes
    // RoomOpenHelper run configured migrations and then validateMigration. The two strings after
    // the delegate are the expected identity hash and a legacy hash checked against
    // room_master_table.
    final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      // Runs only when the database file is new, and also after dropAllTables during a destructive
      // migration. Tables use IF NOT EXISTS, but the index statements do not.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // entityId is the autoincrement primary key, while the TEXT id column gets its own unique
        // index next. Inserting a second row with the same id fails or replaces according to the
        // DAO's conflict strategy.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `scene` (`primaryAreaId` TEXT, `primaryAreaName` TEXT, `secondaryAreaId` TEXT, `secondaryAreaName` TEXT, `entityId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `name` TEXT, `typeId` TEXT, `img` TEXT, `userId` TEXT, `type` TEXT, `status` TEXT, `execType` TEXT, `createDate` TEXT, `updateDate` TEXT, `remark` TEXT, `hostId` TEXT, `reserved1` TEXT, `reserved2` TEXT, `reserved3` TEXT, `reserved4` TEXT, `reserved5` TEXT, `reserved6` TEXT)");
        // Unique index on the text id. Dropping a table in SQLite also drops its indices, so this
        // plain CREATE does not clash after dropAllTables.
        _db.execSQL("CREATE UNIQUE INDEX `index_scene_id` ON `scene` (`id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device` (`entityId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceId` TEXT, `deviceName` TEXT, `deviceType` TEXT, `deviceImg` TEXT, `status` TEXT, `online` TEXT, `onNet` TEXT, `communicationMode` TEXT, `hardwareVersion` TEXT, `softwareVersion` TEXT, `stackVersion` TEXT, `manufacturerName` TEXT, `modelId` TEXT, `rssi` TEXT, `mac` TEXT, `ep` TEXT, `zoneId` TEXT, `primaryAreaId` TEXT, `primaryAreaName` TEXT, `secondaryAreaId` TEXT, `secondaryAreaName` TEXT, `createDate` TEXT, `dateCode` TEXT, `hostId` TEXT, `content` TEXT)");
        // deviceId, not entityId, is the unique business key for devices.
        _db.execSQL("CREATE UNIQUE INDEX `index_device_deviceId` ON `device` (`deviceId`)");
        // totalDeviceCount and onlineDeviceCount are NOT NULL integers, so rows must supply
        // numbers for them; the other columns accept null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `area` (`entityId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `hostId` TEXT, `parentId` TEXT, `name` TEXT, `typeCode` TEXT, `level` TEXT, `img` TEXT, `createDate` TEXT, `status` TEXT, `lockFlag` TEXT, `remark` TEXT, `totalDeviceCount` INTEGER NOT NULL, `onlineDeviceCount` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_area_id` ON `area` (`id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `host` (`entityId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `name` TEXT, `userTypeCode` TEXT, `usable` TEXT, `online` TEXT, `hostIp` TEXT, `accountCount` TEXT, `homeName` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX `index_host_id` ON `host` (`id`)");
        // voice and home_item get no index, which matches the empty index sets built for them in
        // validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `voice` (`entityId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hostId` TEXT, `command` TEXT, `type` INTEGER NOT NULL, `sceneId` TEXT, `isEnable` INTEGER NOT NULL)");
        // order is backtick-quoted because it is an SQL keyword; any hand-written query on this
        // column needs the same quoting.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `home_item` (`entityId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hostId` TEXT, `itemType` INTEGER NOT NULL, `order` INTEGER NOT NULL, `id` TEXT, `icon` TEXT, `name` TEXT, `areaName` TEXT, `status` TEXT, `online` TEXT, `onNet` TEXT)");
        // Room's bookkeeping table, holding the schema identity hash that RoomOpenHelper compares
        // on every open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one row at the fixed id, so rerunning creation
        // overwrites the stored hash rather than adding a row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e4e5046baac382f2e4511c65e0adf719\")");
      }

      // Drops the six data tables for destructive migration. room_master_table stays and is
      // rewritten by createAllTables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `scene`");
        _db.execSQL("DROP TABLE IF EXISTS `device`");
        _db.execSQL("DROP TABLE IF EXISTS `area`");
        _db.execSQL("DROP TABLE IF EXISTS `host`");
        _db.execSQL("DROP TABLE IF EXISTS `voice`");
        _db.execSQL("DROP TABLE IF EXISTS `home_item`");
      }

      // Called once after createAllTables on a freshly created file, forwarding to each registered
      // RoomDatabase.Callback in list order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered on the builder, so the loop is
        // skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration step.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open handle before the tracker and callbacks run, because both may issue
        // statements through the database.
        mDatabase = _db;
        // Sets up change tracking on this connection; it must run before any DAO query relies on
        // invalidation.
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        // User callbacks see the database only after tracking is ready.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      // Runs after migrations. For each table it builds the expected TableInfo from the entity
      // definition, reads the actual one with TableInfo.read, and throws IllegalStateException on
      // the first table that differs. The message prints both forms so a migration that skipped a
      // column or index is easy to spot.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The initial capacity equals the column count, 23 for scene.
        final HashMap<String, TableInfo.Column> _columnsScene = new HashMap<String, TableInfo.Column>(23);
        // The Column arguments are name, SQL type affinity, notNull, and primary key position (0
        // means not part of the key).
        _columnsScene.put("primaryAreaId", new TableInfo.Column("primaryAreaId", "TEXT", false, 0));
        _columnsScene.put("primaryAreaName", new TableInfo.Column("primaryAreaName", "TEXT", false, 0));
        _columnsScene.put("secondaryAreaId", new TableInfo.Column("secondaryAreaId", "TEXT", false, 0));
        _columnsScene.put("secondaryAreaName", new TableInfo.Column("secondaryAreaName", "TEXT", false, 0));
        // entityId is the only column with notNull true and primary key position 1, which matches
        // INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL in createAllTables.
        _columnsScene.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 1));
        _columnsScene.put("id", new TableInfo.Column("id", "TEXT", false, 0));
        _columnsScene.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsScene.put("typeId", new TableInfo.Column("typeId", "TEXT", false, 0));
        _columnsScene.put("img", new TableInfo.Column("img", "TEXT", false, 0));
        _columnsScene.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsScene.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsScene.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsScene.put("execType", new TableInfo.Column("execType", "TEXT", false, 0));
        _columnsScene.put("createDate", new TableInfo.Column("createDate", "TEXT", false, 0));
        _columnsScene.put("updateDate", new TableInfo.Column("updateDate", "TEXT", false, 0));
        _columnsScene.put("remark", new TableInfo.Column("remark", "TEXT", false, 0));
        _columnsScene.put("hostId", new TableInfo.Column("hostId", "TEXT", false, 0));
        _columnsScene.put("reserved1", new TableInfo.Column("reserved1", "TEXT", false, 0));
        _columnsScene.put("reserved2", new TableInfo.Column("reserved2", "TEXT", false, 0));
        _columnsScene.put("reserved3", new TableInfo.Column("reserved3", "TEXT", false, 0));
        _columnsScene.put("reserved4", new TableInfo.Column("reserved4", "TEXT", false, 0));
        _columnsScene.put("reserved5", new TableInfo.Column("reserved5", "TEXT", false, 0));
        _columnsScene.put("reserved6", new TableInfo.Column("reserved6", "TEXT", false, 0));
        // No foreign keys are declared on any table, so each foreign key set stays empty, and the
        // comparison expects none in the file.
        final HashSet<TableInfo.ForeignKey> _foreignKeysScene = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScene = new HashSet<TableInfo.Index>(1);
        // The index must match by name, uniqueness and column list; a migration that creates
        // index_scene_id without UNIQUE fails this check.
        _indicesScene.add(new TableInfo.Index("index_scene_id", true, Arrays.asList("id")));
        final TableInfo _infoScene = new TableInfo("scene", _columnsScene, _foreignKeysScene, _indicesScene);
        final TableInfo _existingScene = TableInfo.read(_db, "scene");
        // TableInfo equality compares name, columns, foreign keys and indices. One extra, missing
        // or retyped column, for example scene.id as INTEGER instead of TEXT, is enough to throw.
        if (! _infoScene.equals(_existingScene)) {
          throw new IllegalStateException("Migration didn't properly handle scene(com.alnonix.lmiotappv4.db.entity.Scene).\n"
                  + " Expected:\n" + _infoScene + "\n"
                  + " Found:\n" + _existingScene);
        }
        // Device has 26 columns, and deviceId carries the unique index checked below.
        final HashMap<String, TableInfo.Column> _columnsDevice = new HashMap<String, TableInfo.Column>(26);
        _columnsDevice.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 1));
        _columnsDevice.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0));
        _columnsDevice.put("deviceName", new TableInfo.Column("deviceName", "TEXT", false, 0));
        _columnsDevice.put("deviceType", new TableInfo.Column("deviceType", "TEXT", false, 0));
        _columnsDevice.put("deviceImg", new TableInfo.Column("deviceImg", "TEXT", false, 0));
        _columnsDevice.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsDevice.put("online", new TableInfo.Column("online", "TEXT", false, 0));
        _columnsDevice.put("onNet", new TableInfo.Column("onNet", "TEXT", false, 0));
        _columnsDevice.put("communicationMode", new TableInfo.Column("communicationMode", "TEXT", false, 0));
        _columnsDevice.put("hardwareVersion", new TableInfo.Column("hardwareVersion", "TEXT", false, 0));
        _columnsDevice.put("softwareVersion", new TableInfo.Column("softwareVersion", "TEXT", false, 0));
        _columnsDevice.put("stackVersion", new TableInfo.Column("stackVersion", "TEXT", false, 0));
        _columnsDevice.put("manufacturerName", new TableInfo.Column("manufacturerName", "TEXT", false, 0));
        _columnsDevice.put("modelId", new TableInfo.Column("modelId", "TEXT", false, 0));
        _columnsDevice.put("rssi", new TableInfo.Column("rssi", "TEXT", false, 0));
        _columnsDevice.put("mac", new TableInfo.Column("mac", "TEXT", false, 0));
        _columnsDevice.put("ep", new TableInfo.Column("ep", "TEXT", false, 0));
        _columnsDevice.put("zoneId", new TableInfo.Column("zoneId", "TEXT", false, 0));
        _columnsDevice.put("primaryAreaId", new TableInfo.Column("primaryAreaId", "TEXT", false, 0));
        _columnsDevice.put("primaryAreaName", new TableInfo.Column("primaryAreaName", "TEXT", false, 0));
        _columnsDevice.put("secondaryAreaId", new TableInfo.Column("secondaryAreaId", "TEXT", false, 0));
        _columnsDevice.put("secondaryAreaName", new TableInfo.Column("secondaryAreaName", "TEXT", false, 0));
        _columnsDevice.put("createDate", new TableInfo.Column("createDate", "TEXT", false, 0));
        _columnsDevice.put("dateCode", new TableInfo.Column("dateCode", "TEXT", false, 0));
        _columnsDevice.put("hostId", new TableInfo.Column("hostId", "TEXT", false, 0));
        _columnsDevice.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDevice = new HashSet<TableInfo.Index>(1);
        _indicesDevice.add(new TableInfo.Index("index_device_deviceId", true, Arrays.asList("deviceId")));
        final TableInfo _infoDevice = new TableInfo("device", _columnsDevice, _foreignKeysDevice, _indicesDevice);
        final TableInfo _existingDevice = TableInfo.read(_db, "device");
        if (! _infoDevice.equals(_existingDevice)) {
          throw new IllegalStateException("Migration didn't properly handle device(com.alnonix.lmiotappv4.db.entity.Device).\n"
                  + " Expected:\n" + _infoDevice + "\n"
                  + " Found:\n" + _existingDevice);
        }
        // Area expects 14 columns; the two device count columns are checked as non-null INTEGER.
        final HashMap<String, TableInfo.Column> _columnsArea = new HashMap<String, TableInfo.Column>(14);
        _columnsArea.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 1));
        _columnsArea.put("id", new TableInfo.Column("id", "TEXT", false, 0));
        _columnsArea.put("hostId", new TableInfo.Column("hostId", "TEXT", false, 0));
        _columnsArea.put("parentId", new TableInfo.Column("parentId", "TEXT", false, 0));
        _columnsArea.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsArea.put("typeCode", new TableInfo.Column("typeCode", "TEXT", false, 0));
        _columnsArea.put("level", new TableInfo.Column("level", "TEXT", false, 0));
        _columnsArea.put("img", new TableInfo.Column("img", "TEXT", false, 0));
        _columnsArea.put("createDate", new TableInfo.Column("createDate", "TEXT", false, 0));
        _columnsArea.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsArea.put("lockFlag", new TableInfo.Column("lockFlag", "TEXT", false, 0));
        _columnsArea.put("remark", new TableInfo.Column("remark", "TEXT", false, 0));
        // notNull true here means a migration that adds this column must declare it NOT NULL,
        // typically with a default, or validation fails.
        _columnsArea.put("totalDeviceCount", new TableInfo.Column("totalDeviceCount", "INTEGER", true, 0));
        _columnsArea.put("onlineDeviceCount", new TableInfo.Column("onlineDeviceCount", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysArea = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesArea = new HashSet<TableInfo.Index>(1);
        _indicesArea.add(new TableInfo.Index("index_area_id", true, Arrays.asList("id")));
        final TableInfo _infoArea = new TableInfo("area", _columnsArea, _foreignKeysArea, _indicesArea);
        final TableInfo _existingArea = TableInfo.read(_db, "area");
        if (! _infoArea.equals(_existingArea)) {
          throw new IllegalStateException("Migration didn't properly handle area(com.alnonix.lmiotappv4.db.entity.Area).\n"
                  + " Expected:\n" + _infoArea + "\n"
                  + " Found:\n" + _existingArea);
        }
        // Host expects 9 columns with a unique index on id.
        final HashMap<String, TableInfo.Column> _columnsHost = new HashMap<String, TableInfo.Column>(9);
        _columnsHost.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 1));
        _columnsHost.put("id", new TableInfo.Column("id", "TEXT", false, 0));
        _columnsHost.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsHost.put("userTypeCode", new TableInfo.Column("userTypeCode", "TEXT", false, 0));
        _columnsHost.put("usable", new TableInfo.Column("usable", "TEXT", false, 0));
        _columnsHost.put("online", new TableInfo.Column("online", "TEXT", false, 0));
        _columnsHost.put("hostIp", new TableInfo.Column("hostIp", "TEXT", false, 0));
        _columnsHost.put("accountCount", new TableInfo.Column("accountCount", "TEXT", false, 0));
        _columnsHost.put("homeName", new TableInfo.Column("homeName", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHost = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHost = new HashSet<TableInfo.Index>(1);
        _indicesHost.add(new TableInfo.Index("index_host_id", true, Arrays.asList("id")));
        final TableInfo _infoHost = new TableInfo("host", _columnsHost, _foreignKeysHost, _indicesHost);
        final TableInfo _existingHost = TableInfo.read(_db, "host");
        if (! _infoHost.equals(_existingHost)) {
          throw new IllegalStateException("Migration didn't properly handle host(com.alnonix.lmiotappv4.db.entity.Host).\n"
                  + " Expected:\n" + _infoHost + "\n"
                  + " Found:\n" + _existingHost);
        }
        // Voice expects 6 columns; type and isEnable are non-null INTEGER, while the text columns
        // may be null.
        final HashMap<String, TableInfo.Column> _columnsVoice = new HashMap<String, TableInfo.Column>(6);
        _columnsVoice.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 1));
        _columnsVoice.put("hostId", new TableInfo.Column("hostId", "TEXT", false, 0));
        _columnsVoice.put("command", new TableInfo.Column("command", "TEXT", false, 0));
        _columnsVoice.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsVoice.put("sceneId", new TableInfo.Column("sceneId", "TEXT", false, 0));
        _columnsVoice.put("isEnable", new TableInfo.Column("isEnable", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoice = new HashSet<TableInfo.ForeignKey>(0);
        // Zero indices are expected, so a migration that adds an index to voice would also fail
        // validation.
        final HashSet<TableInfo.Index> _indicesVoice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVoice = new TableInfo("voice", _columnsVoice, _foreignKeysVoice, _indicesVoice);
        final TableInfo _existingVoice = TableInfo.read(_db, "voice");
        if (! _infoVoice.equals(_existingVoice)) {
          throw new IllegalStateException("Migration didn't properly handle voice(com.alnonix.lmiotappv4.db.entity.Voice).\n"
                  + " Expected:\n" + _infoVoice + "\n"
                  + " Found:\n" + _existingVoice);
        }
        // home_item expects 11 columns; itemType and order are non-null INTEGER.
        final HashMap<String, TableInfo.Column> _columnsHomeItem = new HashMap<String, TableInfo.Column>(11);
        _columnsHomeItem.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 1));
        _columnsHomeItem.put("hostId", new TableInfo.Column("hostId", "TEXT", false, 0));
        _columnsHomeItem.put("itemType", new TableInfo.Column("itemType", "INTEGER", true, 0));
        _columnsHomeItem.put("order", new TableInfo.Column("order", "INTEGER", true, 0));
        _columnsHomeItem.put("id", new TableInfo.Column("id", "TEXT", false, 0));
        _columnsHomeItem.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsHomeItem.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsHomeItem.put("areaName", new TableInfo.Column("areaName", "TEXT", false, 0));
        _columnsHomeItem.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsHomeItem.put("online", new TableInfo.Column("online", "TEXT", false, 0));
        _columnsHomeItem.put("onNet", new TableInfo.Column("onNet", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHomeItem = new HashSet<TableInfo.ForeignKey>(0);
        // As with voice, no index is expected on home_item.
        final HashSet<TableInfo.Index> _indicesHomeItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHomeItem = new TableInfo("home_item", _columnsHomeItem, _foreignKeysHomeItem, _indicesHomeItem);
        final TableInfo _existingHomeItem = TableInfo.read(_db, "home_item");
        // This is the last check; if it passes, the open continues and onOpen runs.
        if (! _infoHomeItem.equals(_existingHomeItem)) {
          throw new IllegalStateException("Migration didn't properly handle home_item(com.alnonix.lmiotappv4.db.entity.HomeItem).\n"
                  + " Expected:\n" + _infoHomeItem + "\n"
                  + " Found:\n" + _existingHomeItem);
        }
      }
    }, "e4e5046baac382f2e4511c65e0adf719", "62b5b5346be6fd29633d71cafde1d5de");
    // Builds the platform-level configuration from the context Room was given.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    // Uses the database file name from the Room builder; a null name gives an in-memory database.
    _sqliteConfigBuilder.name(configuration.name);
    // The RoomOpenHelper is the callback, so SQLite create, upgrade, downgrade and open events
    // pass through it to the delegate above.
    _sqliteConfigBuilder.callback(openHelper);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory from the configuration creates the concrete helper; the default is the framework
    // SQLite implementation unless the builder supplied another factory.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
}
