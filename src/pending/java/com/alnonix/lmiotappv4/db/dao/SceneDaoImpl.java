/*
 * Implements SceneDao with Room's runtime classes written out by hand. Each write runs inside a
 * database transaction: commit happens only after setTransactionSuccessful, and endTransaction
 * sits in a finally block. Each read binds its arguments into a pooled RoomSQLiteQuery, walks the
 * resulting Cursor, and turns row reads into RecordEntity objects through fromCursor. The
 * constructor builds the insert, delete and update adapters and the shared statements once, and
 * every later call reuses them. Null String arguments are bound as SQL NULL, which no = comparison
 * in these queries matches.
 */
package com.alnonix.lmiotappv4.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.alnonix.lmiotappv4.db.entity.RecordEntity;

import java.util.ArrayList;
import java.util.List;

public class SceneDaoImpl implements SceneDao {
  /**
   * The adapters and shared statements are all built against this same instance, so every
   * transaction and query in the class uses this one database.
   */
  private final RoomDatabase database;

  /**
   * Writes with INSERT OR REPLACE. A row that clashes on a primary or unique key is removed, and
   * the new row is written in its place.
   */
  private final EntityInsertionAdapter insertAdapter;

  /**
   * Deletes by entityId only; every other field of the passed record is ignored.
   */
  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  /**
   * Rewrites every column of the row whose entityId matches. UPDATE OR ABORT fails the statement
   * on a constraint clash.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Compiled once and reused by updateSecondaryArea. Each acquire is paired with a release in that
   * method's finally block.
   */
  private final SharedSQLiteStatement updateSecondaryAreaStatement;

  /**
   * Backs deleteById. Like the other shared statements, it is acquired per call and released after
   * the transaction ends.
   */
  private final SharedSQLiteStatement deleteByIdStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  /**
   * Builds each adapter and statement once, against the same database, so method calls only bind
   * values and execute.
   */
  public SceneDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<RecordEntity>(database) {
      @Override
      public String createQuery() {
        // Lists 23 columns, with placeholders in the same order that bind fills them. Adding or
        // moving a column means changing both this list and every index number in bind. nullif(?,
        // 0) at the fifth position turns an entityId of 0 into NULL.
        return "INSERT OR REPLACE INTO `scene`(`primaryAreaId`,`primaryAreaName`,`secondaryAreaId`,`secondaryAreaName`,`entityId`,`id`,`name`,`typeId`,`img`,`userId`,`type`,`status`,`execType`,`createDate`,`updateDate`,`remark`,`hostId`,`reserved1`,`reserved2`,`reserved3`,`reserved4`,`reserved5`,`reserved6`) VALUES (?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordEntity value) {
        // Each String column binds NULL when the field is null, because bindString is not given
        // null. Indexes 1 to 23 follow the column order of createQuery.
        if (value.getPrimaryAreaId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPrimaryAreaId());
        }
        if (value.getPrimaryAreaName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPrimaryAreaName());
        }
        if (value.getSecondaryAreaId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSecondaryAreaId());
        }
        if (value.getSecondaryAreaName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSecondaryAreaName());
        }
        // entityId has no null branch, unlike the String columns. Through nullif in the query, an
        // entityId of 0 is written as NULL, while 42 is written as 42.
        stmt.bindLong(5, value.getEntityId());
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        if (value.getTypeId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTypeId());
        }
        if (value.getImg() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImg());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUserId());
        }
        if (value.getType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getType());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getStatus());
        }
        if (value.getExecType() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getExecType());
        }
        if (value.getCreateDate() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCreateDate());
        }
        if (value.getUpdateDate() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUpdateDate());
        }
        if (value.getRemark() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getRemark());
        }
        // hostId lands at index 17. Nearly every read in this DAO filters on this column.
        if (value.getHostId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getHostId());
        }
        if (value.getReserved1() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getReserved1());
        }
        if (value.getReserved2() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getReserved2());
        }
        if (value.getReserved3() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getReserved3());
        }
        if (value.getReserved4() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getReserved4());
        }
        if (value.getReserved5() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getReserved5());
        }
        if (value.getReserved6() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getReserved6());
        }
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<RecordEntity>(database) {
      @Override
      public String createQuery() {
        // Matches on entityId, not on the string id that findById and deleteById use.
        return "DELETE FROM `scene` WHERE `entityId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordEntity value) {
        stmt.bindLong(1, value.getEntityId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<RecordEntity>(database) {
      @Override
      public String createQuery() {
        // Sets all 23 columns, including entityId to its own value, and repeats entityId as a 24th
        // placeholder for the WHERE clause. A record whose entityId matches no row changes
        // nothing.
        return "UPDATE OR ABORT `scene` SET `primaryAreaId` = ?,`primaryAreaName` = ?,`secondaryAreaId` = ?,`secondaryAreaName` = ?,`entityId` = ?,`id` = ?,`name` = ?,`typeId` = ?,`img` = ?,`userId` = ?,`type` = ?,`status` = ?,`execType` = ?,`createDate` = ?,`updateDate` = ?,`remark` = ?,`hostId` = ?,`reserved1` = ?,`reserved2` = ?,`reserved3` = ?,`reserved4` = ?,`reserved5` = ?,`reserved6` = ? WHERE `entityId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordEntity value) {
        if (value.getPrimaryAreaId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPrimaryAreaId());
        }
        if (value.getPrimaryAreaName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPrimaryAreaName());
        }
        if (value.getSecondaryAreaId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSecondaryAreaId());
        }
        if (value.getSecondaryAreaName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSecondaryAreaName());
        }
        // Same index layout as the insert adapter, but with no nullif, so an entityId of 0 is
        // bound as 0 here.
        stmt.bindLong(5, value.getEntityId());
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        if (value.getTypeId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTypeId());
        }
        if (value.getImg() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImg());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUserId());
        }
        if (value.getType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getType());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getStatus());
        }
        if (value.getExecType() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getExecType());
        }
        if (value.getCreateDate() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCreateDate());
        }
        if (value.getUpdateDate() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUpdateDate());
        }
        if (value.getRemark() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getRemark());
        }
        if (value.getHostId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getHostId());
        }
        if (value.getReserved1() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getReserved1());
        }
        if (value.getReserved2() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getReserved2());
        }
        if (value.getReserved3() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getReserved3());
        }
        if (value.getReserved4() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getReserved4());
        }
        if (value.getReserved5() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getReserved5());
        }
        if (value.getReserved6() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getReserved6());
        }
        // Index 24 fills the WHERE placeholder with the same entityId as index 5, so the row keeps
        // its key.
        stmt.bindLong(24, value.getEntityId());
      }
    };
    this.updateSecondaryAreaStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Placeholders run area id, area name, then scene id, which is the order
        // updateSecondaryArea binds them.
        return "UPDATE scene SET secondaryAreaId = (?) , secondaryAreaName = (?) WHERE id = (?)";
      }
    };
    // Created but never kept; no method of this DAO updates the primary area.
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "UPDATE scene SET primaryAreaId = (?) , primaryAreaName = (?) WHERE id = (?)";
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The single placeholder inside IN takes one value, so this deletes only rows whose id
        // equals the bound string.
        return "DELETE FROM scene WHERE id IN (?)";
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it removes the scenes of every host.
        return "DELETE FROM scene";
      }
    };
  }

  /**
   * One transaction makes the batch all-or-nothing. If any insert throws, setTransactionSuccessful
   * is skipped and endTransaction rolls back every row of the call. An empty array commits with no
   * change.
   */
  @Override
  public void insertAll(RecordEntity... records) {
    database.beginTransaction();
    try {
      insertAdapter.insert(records);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateAll(RecordEntity... records) {
    database.beginTransaction();
    try {
      // handleMultiple runs the update once per record, in array order. A failure on the third
      // record rolls back the first two, because they share this transaction.
      updateAdapter.handleMultiple(records);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteById(String id) {
    // The statement is acquired before the transaction begins and released after endTransaction in
    // finally, so it is returned even when execution throws.
    final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    database.beginTransaction();
    try {
      // A null id binds NULL, and id = NULL matches no row, so nothing is deleted.
      if (id == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, id);
      }
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByIdStatement.release(_stmt);
    }
  }

  @Override
  public List<RecordEntity> findUnassigned(String hostId) {
    // The second argument, 1, is the number of placeholders and sizes the bind slots for the
    // single ?.
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM scene WHERE hostId = (?) AND (secondaryAreaId is NULL OR secondaryAreaId == \"\")", 1);
    if (hostId == null) {
      _sql.bindNull(1);
    } else {
      _sql.bindString(1, hostId);
    }
    final Cursor _cursor = database.query(_sql);
    try {
      // getCount sizes the list up front, and the loop turns each row into an entity through
      // fromCursor. A host with no unassigned scenes gets an empty list, not null.
      final List<RecordEntity> _result = new ArrayList<RecordEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(fromCursor(_cursor));
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if fromCursor throws partway through the
      // rows.
      _cursor.close();
      _sql.release();
    }
  }

  @Override
  public void delete(RecordEntity record) {
    database.beginTransaction();
    try {
      // Only the record's entityId is used. A record whose entityId is absent from the table
      // deletes nothing and does not fail.
      deleteAdapter.handle(record);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public RecordEntity findById(String hostId, String id) {
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM scene WHERE hostId = (?) AND id = (?) LIMIT 1", 2);
    if (hostId == null) {
      _sql.bindNull(1);
    } else {
      _sql.bindString(1, hostId);
    }
    if (id == null) {
      _sql.bindNull(2);
    } else {
      _sql.bindString(2, id);
    }
    final Cursor _cursor = database.query(_sql);
    try {
      RecordEntity _result;
      // moveToFirst is false when no row matches, and the method then returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        _result = fromCursor(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _sql.release();
    }
  }

  @Override
  public void updateSecondaryArea(String id, String secondaryAreaId,
      String secondaryAreaName) {
    // acquire hands out the shared compiled statement, and each bind below overwrites the values
    // of the previous call.
    final SupportSQLiteStatement _stmt = updateSecondaryAreaStatement.acquire();
    database.beginTransaction();
    try {
      // Binding a null secondaryAreaId writes NULL, which makes the scene match findUnassigned and
      // countUnassigned afterwards.
      if (secondaryAreaId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, secondaryAreaId);
      }
      if (secondaryAreaName == null) {
        _stmt.bindNull(2);
      } else {
        _stmt.bindString(2, secondaryAreaName);
      }
      // The scene id binds last because its ? comes last in the SQL. Swapping the order would
      // write the id into an area column.
      if (id == null) {
        _stmt.bindNull(3);
      } else {
        _stmt.bindString(3, id);
      }
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateSecondaryAreaStatement.release(_stmt);
    }
  }

  @Override
  public List<RecordEntity> findBySecondaryArea(String hostId,
      String secondaryAreaId) {
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM scene WHERE hostId = (?) AND secondaryAreaId = (?)", 2);
    if (hostId == null) {
      _sql.bindNull(1);
    } else {
      _sql.bindString(1, hostId);
    }
    // A null secondaryAreaId binds NULL, and the = test never matches NULL, so the result is an
    // empty list.
    if (secondaryAreaId == null) {
      _sql.bindNull(2);
    } else {
      _sql.bindString(2, secondaryAreaId);
    }
    final Cursor _cursor = database.query(_sql);
    try {
      final List<RecordEntity> _result = new ArrayList<RecordEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(fromCursor(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _sql.release();
    }
  }

  /**
   * Runs the same SQL with the same row handling as findBySecondaryArea, so equal arguments give
   * equal lists.
   */
  @Override
  public List<RecordEntity> findBySecondaryAreaList(String hostId,
      String secondaryAreaId) {
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM scene WHERE hostId = (?) AND secondaryAreaId = (?)", 2);
    if (hostId == null) {
      _sql.bindNull(1);
    } else {
      _sql.bindString(1, hostId);
    }
    if (secondaryAreaId == null) {
      _sql.bindNull(2);
    } else {
      _sql.bindString(2, secondaryAreaId);
    }
    final Cursor _cursor = database.query(_sql);
    try {
      final List<RecordEntity> _result = new ArrayList<RecordEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(fromCursor(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _sql.release();
    }
  }

  @Override
  public int countUnassigned(String hostId) {
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT count(*) FROM scene WHERE hostId = (?) AND (secondaryAreaId is NULL OR secondaryAreaId == \"\")", 1);
    if (hostId == null) {
      _sql.bindNull(1);
    } else {
      _sql.bindString(1, hostId);
    }
    final Cursor _cursor = database.query(_sql);
    try {
      int _result;
      // count(*) returns exactly one row, so column 0 holds the count, and the else branch covers
      // only an empty cursor. For a host with three scenes, two of them without a secondary area,
      // the result is 2.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _sql.release();
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      // Deletes every row in the scene table in one statement. Inside the transaction, a failure
      // leaves the table unchanged.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public List<RecordEntity> findByHostIds(String hostIds) {
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM scene WHERE hostId IN (?)", 1);
    if (hostIds == null) {
      _sql.bindNull(1);
    } else {
      // The whole string binds to the one ? in IN. The value a,b therefore matches only a hostId
      // equal to a,b, never a or b on their own.
      _sql.bindString(1, hostIds);
    }
    final Cursor _cursor = database.query(_sql);
    try {
      final List<RecordEntity> _result = new ArrayList<RecordEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(fromCursor(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _sql.release();
    }
  }

  @Override
  public RecordEntity findByHostAndName(String hostId, String name) {
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM scene WHERE hostId = (?) AND name = (?) LIMIT 1", 2);
    if (hostId == null) {
      _sql.bindNull(1);
    } else {
      _sql.bindString(1, hostId);
    }
    if (name == null) {
      _sql.bindNull(2);
    } else {
      _sql.bindString(2, name);
    }
    final Cursor _cursor = database.query(_sql);
    try {
      RecordEntity _result;
      // If two scenes of a host share a name, LIMIT 1 returns one of them, and no ORDER BY fixes
      // which one.
      if(_cursor.moveToFirst()) {
        _result = fromCursor(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _sql.release();
    }
  }

  private RecordEntity fromCursor(Cursor cursor) {
    // Column positions are looked up by name on each call, so any SELECT whose cursor holds some
    // or all scene columns can be read. A missing column gives -1, and its field keeps whatever
    // the RecordEntity constructor set.
    final int _cursorIndexOfPrimaryAreaId = cursor.getColumnIndex("primaryAreaId");
    final int _cursorIndexOfPrimaryAreaName = cursor.getColumnIndex("primaryAreaName");
    final int _cursorIndexOfSecondaryAreaId = cursor.getColumnIndex("secondaryAreaId");
    final int _cursorIndexOfSecondaryAreaName = cursor.getColumnIndex("secondaryAreaName");
    final int _cursorIndexOfEntityId = cursor.getColumnIndex("entityId");
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfName = cursor.getColumnIndex("name");
    final int _cursorIndexOfTypeId = cursor.getColumnIndex("typeId");
    final int _cursorIndexOfImg = cursor.getColumnIndex("img");
    final int _cursorIndexOfUserId = cursor.getColumnIndex("userId");
    final int _cursorIndexOfType = cursor.getColumnIndex("type");
    final int _cursorIndexOfStatus = cursor.getColumnIndex("status");
    final int _cursorIndexOfExecType = cursor.getColumnIndex("execType");
    final int _cursorIndexOfCreateDate = cursor.getColumnIndex("createDate");
    final int _cursorIndexOfUpdateDate = cursor.getColumnIndex("updateDate");
    final int _cursorIndexOfRemark = cursor.getColumnIndex("remark");
    final int _cursorIndexOfHostId = cursor.getColumnIndex("hostId");
    final int _cursorIndexOfReserved1 = cursor.getColumnIndex("reserved1");
    final int _cursorIndexOfReserved2 = cursor.getColumnIndex("reserved2");
    final int _cursorIndexOfReserved3 = cursor.getColumnIndex("reserved3");
    final int _cursorIndexOfReserved4 = cursor.getColumnIndex("reserved4");
    final int _cursorIndexOfReserved5 = cursor.getColumnIndex("reserved5");
    final int _cursorIndexOfReserved6 = cursor.getColumnIndex("reserved6");

    // id is read before the others because RecordEntity is constructed with it. A cursor without
    // an id column yields an entity built with null.
    final String _tmpId;
    if (_cursorIndexOfId == -1) {
      _tmpId = null;
    } else {
      _tmpId = cursor.getString(_cursorIndexOfId);
    }
    final RecordEntity _result = new RecordEntity(_tmpId);
    // Every other field is set through its setter only when its column exists in the cursor. A
    // column that is present but holds NULL is passed on as null.
    if (_cursorIndexOfPrimaryAreaId != -1) {
      _result.setPrimaryAreaId(cursor.getString(_cursorIndexOfPrimaryAreaId));
    }
    if (_cursorIndexOfPrimaryAreaName != -1) {
      _result.setPrimaryAreaName(cursor.getString(_cursorIndexOfPrimaryAreaName));
    }
    if (_cursorIndexOfSecondaryAreaId != -1) {
      _result.setSecondaryAreaId(cursor.getString(_cursorIndexOfSecondaryAreaId));
    }
    if (_cursorIndexOfSecondaryAreaName != -1) {
      _result.setSecondaryAreaName(cursor.getString(_cursorIndexOfSecondaryAreaName));
    }
    // entityId is the one field read with getLong. Every other column is read as a String.
    if (_cursorIndexOfEntityId != -1) {
      _result.setEntityId(cursor.getLong(_cursorIndexOfEntityId));
    }
    if (_cursorIndexOfName != -1) {
      _result.setName(cursor.getString(_cursorIndexOfName));
    }
    if (_cursorIndexOfTypeId != -1) {
      _result.setTypeId(cursor.getString(_cursorIndexOfTypeId));
    }
    if (_cursorIndexOfImg != -1) {
      _result.setImg(cursor.getString(_cursorIndexOfImg));
    }
    if (_cursorIndexOfUserId != -1) {
      _result.setUserId(cursor.getString(_cursorIndexOfUserId));
    }
    if (_cursorIndexOfType != -1) {
      _result.setType(cursor.getString(_cursorIndexOfType));
    }
    if (_cursorIndexOfStatus != -1) {
      _result.setStatus(cursor.getString(_cursorIndexOfStatus));
    }
    if (_cursorIndexOfExecType != -1) {
      _result.setExecType(cursor.getString(_cursorIndexOfExecType));
    }
    if (_cursorIndexOfCreateDate != -1) {
      _result.setCreateDate(cursor.getString(_cursorIndexOfCreateDate));
    }
    if (_cursorIndexOfUpdateDate != -1) {
      _result.setUpdateDate(cursor.getString(_cursorIndexOfUpdateDate));
    }
    if (_cursorIndexOfRemark != -1) {
      _result.setRemark(cursor.getString(_cursorIndexOfRemark));
    }
    if (_cursorIndexOfHostId != -1) {
      _result.setHostId(cursor.getString(_cursorIndexOfHostId));
    }
    if (_cursorIndexOfReserved1 != -1) {
      _result.setReserved1(cursor.getString(_cursorIndexOfReserved1));
    }
    if (_cursorIndexOfReserved2 != -1) {
      _result.setReserved2(cursor.getString(_cursorIndexOfReserved2));
    }
    if (_cursorIndexOfReserved3 != -1) {
      _result.setReserved3(cursor.getString(_cursorIndexOfReserved3));
    }
    if (_cursorIndexOfReserved4 != -1) {
      _result.setReserved4(cursor.getString(_cursorIndexOfReserved4));
    }
    if (_cursorIndexOfReserved5 != -1) {
      _result.setReserved5(cursor.getString(_cursorIndexOfReserved5));
    }
    if (_cursorIndexOfReserved6 != -1) {
      _result.setReserved6(cursor.getString(_cursorIndexOfReserved6));
    }
    return _result;
  }
}
