/*
 * Implements AreaDao by hand on top of a RoomDatabase. Writes go through an EntityInsertionAdapter
 * or through SharedSQLiteStatement objects; each is acquired, bound, run inside a transaction and
 * released in a finally block. Reads acquire a RoomSQLiteQuery, bind the arguments in placeholder
 * order, walk the Cursor and turn each row into a DeviceState2 with mapCursor. The insert bind
 * method and mapCursor must stay in step, because both pair DeviceState2 accessors with area
 * columns of other names, such as getCode with hostId and getValue with name.
 */
package com.alnonix.lmiotappv4.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.alnonix.lmiotappv4.db.entity.DeviceState2;

import java.util.ArrayList;
import java.util.List;

public class AreaDaoImpl implements AreaDao {
  /**
   * Every statement and query below runs against this database.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for every insert call.
   */
  private final EntityInsertionAdapter<DeviceState2> __insertionAdapterOfDeviceState2;

  /**
   * A SharedSQLiteStatement compiles its SQL once and hands out the same statement while it is not
   * in use. Each caller must release it after use.
   */
  private final SharedSQLiteStatement __deleteByIdStatement;

  private final SharedSQLiteStatement __deleteByNameStatement;

  private final SharedSQLiteStatement __updateNameStatement;

  private final SharedSQLiteStatement __deleteAllStatement;

  public AreaDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceState2 = new EntityInsertionAdapter<DeviceState2>(__db) {
      @Override
      public String createQuery() {
        // Binds fourteen values in the column order listed here. nullif makes an index of 0 reach
        // entityId as NULL rather than 0.
        return "INSERT OR REPLACE INTO `area`(`entityId`,`id`,`hostId`,`parentId`,`name`,`typeCode`,`level`,`img`,`createDate`,`status`,`lockFlag`,`remark`,`totalDeviceCount`,`onlineDeviceCount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceState2 value) {
        // Positions follow the column list: index goes to entityId, name to id, code to hostId,
        // type to parentId, value to name, and so on up to priority in onlineDeviceCount.
        // mapCursor reads the same pairs back. Example: an area with code "h1" and type "-99" is
        // stored as a root of host h1.
        stmt.bindLong(1, value.getIndex());
        // Each nullable string binds SQL NULL instead of a string when it is null.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCode());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        if (value.getValue() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getValue());
        }
        if (value.getUnit() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUnit());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStatus());
        }
        if (value.getExtra() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getExtra());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getIcon());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLabel());
        }
        if (value.getColor() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getColor());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDescription());
        }
        // The last two values are bound as numbers with no null check.
        stmt.bindLong(13, value.getMinValue());
        stmt.bindLong(14, value.getPriority());
      }
    };
    new EntityDeletionOrUpdateAdapter<DeviceState2>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `area` WHERE `entityId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceState2 value) {
        stmt.bindLong(1, value.getIndex());
      }
    };
    // These four statements share the SQL declared on the matching AreaDao methods.
    this.__deleteByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM area WHERE hostId = (?) AND id = (?)";
        return _query;
      }
    };
    this.__deleteByNameStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM area WHERE hostId = (?) AND name = (?) AND parentId = ('-99')";
        return _query;
      }
    };
    this.__updateNameStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE area SET name = (?) WHERE hostId = (?) AND id = (?)";
        return _query;
      }
    };
    this.__deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM area";
        return _query;
      }
    };
  }

  /**
   * All the varargs rows go in under one transaction. If one insert throws,
   * setTransactionSuccessful is skipped, and endTransaction rolls back the rows already written.
   */
  @Override
  public void insert(DeviceState2... areas) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeviceState2.insert(areas);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(String hostId, String id) {
    // The statement is acquired before the transaction starts and released in finally after it
    // ends, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __deleteByIdStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null hostId binds NULL, and hostId = NULL is never true in SQL, so nothing is deleted.
      if (hostId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, hostId);
      }
      _argIndex = 2;
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteByIdStatement.release(_stmt);
    }
  }

  @Override
  public void deleteByName(String hostId, String name) {
    final SupportSQLiteStatement _stmt = __deleteByNameStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (hostId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, hostId);
      }
      _argIndex = 2;
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteByNameStatement.release(_stmt);
    }
  }

  /**
   * Arguments are bound in placeholder order, not parameter order, so the SET value comes first.
   * Example: updateName("h1", "a7", "Kitchen") binds 1 = Kitchen, 2 = h1 and 3 = a7.
   */
  @Override
  public void updateName(String hostId, String areaId, String name) {
    final SupportSQLiteStatement _stmt = __updateNameStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      _argIndex = 2;
      if (hostId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, hostId);
      }
      _argIndex = 3;
      if (areaId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, areaId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateNameStatement.release(_stmt);
    }
  }

  /**
   * Deletes the rows of every host in one statement.
   */
  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __deleteAllStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public List<DeviceState2> findRootAreas(String hostId) {
    final String _sql = "SELECT * FROM area WHERE hostId IN (?) AND parentId = ('-99')";
    // The second argument is the number of ? placeholders. The query object is released in finally
    // together with the cursor, even if mapping a row throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (hostId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, hostId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Sized from the row count so the list does not grow while it fills.
      final List<DeviceState2> _result = new ArrayList<DeviceState2>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DeviceState2 _item;
        _item = mapCursor(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DeviceState2> findChildren(String hostId, String parentId) {
    final String _sql = "SELECT * FROM area WHERE hostId = (?) AND parentId = (?) AND parentId != ('-99')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (hostId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, hostId);
    }
    _argIndex = 2;
    // A null parentId binds NULL, which matches no row.
    if (parentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<DeviceState2> _result = new ArrayList<DeviceState2>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DeviceState2 _item;
        _item = mapCursor(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DeviceState2> findNonRootAreas(String hostId) {
    final String _sql = "SELECT * FROM area WHERE hostId IN (?) AND parentId != ('-99')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (hostId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, hostId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<DeviceState2> _result = new ArrayList<DeviceState2>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DeviceState2 _item;
        _item = mapCursor(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DeviceState2 findById(String hostId, String id) {
    final String _sql = "SELECT * FROM area WHERE hostId = (?) AND id = (?) AND parentId != ('-99') LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (hostId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, hostId);
    }
    _argIndex = 2;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final DeviceState2 _result;
      // moveToFirst fails on an empty result, so a missing id or a root area yields null.
      if (_cursor.moveToFirst()) {
        _result = mapCursor(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countByName(String hostId, String name) {
    final String _sql = "SELECT count(*) FROM area WHERE hostId = (?) AND name = (?) AND parentId = ('-99')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (hostId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, hostId);
    }
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // count(*) always yields one row, so the 0 fallback covers only a cursor that has no rows.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up each column by name on every call, so it works for any SELECT * row from area. A
   * column the cursor lacks gives index -1, its setter is skipped, and that field keeps its
   * DeviceState2 default.
   */
  private DeviceState2 mapCursor(Cursor cursor) {
    final int _cursorIndexOfIndex = cursor.getColumnIndex("entityId");
    final int _cursorIndexOfName = cursor.getColumnIndex("id");
    final int _cursorIndexOfCode = cursor.getColumnIndex("hostId");
    final int _cursorIndexOfType = cursor.getColumnIndex("parentId");
    final int _cursorIndexOfValue = cursor.getColumnIndex("name");
    final int _cursorIndexOfUnit = cursor.getColumnIndex("typeCode");
    final int _cursorIndexOfStatus = cursor.getColumnIndex("level");
    final int _cursorIndexOfExtra = cursor.getColumnIndex("img");
    final int _cursorIndexOfIcon = cursor.getColumnIndex("createDate");
    final int _cursorIndexOfLabel = cursor.getColumnIndex("status");
    final int _cursorIndexOfColor = cursor.getColumnIndex("lockFlag");
    final int _cursorIndexOfDescription = cursor.getColumnIndex("remark");
    final int _cursorIndexOfMinValue = cursor.getColumnIndex("totalDeviceCount");
    final int _cursorIndexOfPriority = cursor.getColumnIndex("onlineDeviceCount");
    final DeviceState2 _entity;
    _entity = new DeviceState2();
    if (_cursorIndexOfIndex != -1) {
      final int _tmpIndex;
      // entityId is read back into index, the reverse of the insert binding.
      _tmpIndex = cursor.getInt(_cursorIndexOfIndex);
      _entity.setIndex(_tmpIndex);
    }
    if (_cursorIndexOfName != -1) {
      final String _tmpName;
      _tmpName = cursor.getString(_cursorIndexOfName);
      _entity.setName(_tmpName);
    }
    if (_cursorIndexOfCode != -1) {
      final String _tmpCode;
      _tmpCode = cursor.getString(_cursorIndexOfCode);
      _entity.setCode(_tmpCode);
    }
    if (_cursorIndexOfType != -1) {
      final String _tmpType;
      _tmpType = cursor.getString(_cursorIndexOfType);
      _entity.setType(_tmpType);
    }
    if (_cursorIndexOfValue != -1) {
      final String _tmpValue;
      _tmpValue = cursor.getString(_cursorIndexOfValue);
      _entity.setValue(_tmpValue);
    }
    if (_cursorIndexOfUnit != -1) {
      final String _tmpUnit;
      _tmpUnit = cursor.getString(_cursorIndexOfUnit);
      _entity.setUnit(_tmpUnit);
    }
    if (_cursorIndexOfStatus != -1) {
      final String _tmpStatus;
      _tmpStatus = cursor.getString(_cursorIndexOfStatus);
      _entity.setStatus(_tmpStatus);
    }
    if (_cursorIndexOfExtra != -1) {
      final String _tmpExtra;
      _tmpExtra = cursor.getString(_cursorIndexOfExtra);
      _entity.setExtra(_tmpExtra);
    }
    if (_cursorIndexOfIcon != -1) {
      final String _tmpIcon;
      _tmpIcon = cursor.getString(_cursorIndexOfIcon);
      _entity.setIcon(_tmpIcon);
    }
    if (_cursorIndexOfLabel != -1) {
      final String _tmpLabel;
      _tmpLabel = cursor.getString(_cursorIndexOfLabel);
      _entity.setLabel(_tmpLabel);
    }
    if (_cursorIndexOfColor != -1) {
      final String _tmpColor;
      _tmpColor = cursor.getString(_cursorIndexOfColor);
      _entity.setColor(_tmpColor);
    }
    if (_cursorIndexOfDescription != -1) {
      final String _tmpDescription;
      _tmpDescription = cursor.getString(_cursorIndexOfDescription);
      _entity.setDescription(_tmpDescription);
    }
    // The two count columns are read as ints into minValue and priority, matching the insert
    // binding.
    if (_cursorIndexOfMinValue != -1) {
      final int _tmpMinValue;
      _tmpMinValue = cursor.getInt(_cursorIndexOfMinValue);
      _entity.setMinValue(_tmpMinValue);
    }
    if (_cursorIndexOfPriority != -1) {
      final int _tmpPriority;
      _tmpPriority = cursor.getInt(_cursorIndexOfPriority);
      _entity.setPriority(_tmpPriority);
    }
    return _entity;
  }
}
