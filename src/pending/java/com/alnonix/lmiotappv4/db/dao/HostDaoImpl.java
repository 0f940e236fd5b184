/*
 * Implements the host queries by binding arguments to positional SQL parameters and mapping cursor
 * rows into SceneConfig objects. The constructor creates one adapter or query object per write
 * statement, each returning its SQL from c(), and every call reuses these shared objects. Each
 * write calls b() on the database first, i() once the statement work returns normally, and d() in
 * a finally block. The single-statement writes also call a(_stmt) on their query object there.
 * Reads bind the id, read the cursor through fromCursor or column 0, and close the cursor in
 * finally.
 */
package com.alnonix.lmiotappv4.db.dao;

import a.a.b.a.f;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.b_2;
import android.arch.persistence.room.c_2;
import android.arch.persistence.room.h;
import android.arch.persistence.room.i;
import android.database.Cursor;

import com.alnonix.lmiotappv4.db.entity.SceneConfig;

import java.util.ArrayList;
import java.util.List;

public class HostDaoImpl implements HostDao {
  private final RoomDatabase database;

  /**
   * The insert adapter's a(f, SceneConfig) fills nine parameters in the column order of its SQL.
   */
  private final c_2<SceneConfig> insertAdapter;

  private final b_2<SceneConfig> deleteAdapter;

  private final b_2<SceneConfig> updateAdapter;

  private final i updateHomeNameQuery;

  private final i updateNameQuery;

  private final i updateUsableOnlineQuery;

  private final i updateUserTypeQuery;

  private final i updateHostIpQuery;

  private final i deleteByIdQuery;

  private final i deleteAllQuery;

  public HostDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new c_2<SceneConfig>(database) {
      @Override
      public String c() {
        // nullif(?, 0) stores NULL instead of an entityId of 0, so a config with entityId 0 is
        // written with NULL while 12 stays 12. OR REPLACE replaces any row that conflicts on a
        // unique key.
        return "INSERT OR REPLACE INTO `host`(`entityId`,`id`,`name`,`userTypeCode`,`usable`,`online`,`hostIp`,`accountCount`,`homeName`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void a(f stmt, SceneConfig value) {
        // Only entityId is bound without a null check. Each other field takes the c(index) branch
        // when its getter returns null.
        stmt.a(1, value.getEntityId());
        if (value.getId() == null) {
          stmt.c(2);
        } else {
          stmt.a(2, value.getId());
        }
        if (value.getName() == null) {
          stmt.c(3);
        } else {
          stmt.a(3, value.getName());
        }
        if (value.getUserTypeCode() == null) {
          stmt.c(4);
        } else {
          stmt.a(4, value.getUserTypeCode());
        }
        if (value.getUsable() == null) {
          stmt.c(5);
        } else {
          stmt.a(5, value.getUsable());
        }
        if (value.getOnline() == null) {
          stmt.c(6);
        } else {
          stmt.a(6, value.getOnline());
        }
        if (value.getHostIp() == null) {
          stmt.c(7);
        } else {
          stmt.a(7, value.getHostIp());
        }
        if (value.getAccountCount() == null) {
          stmt.c(8);
        } else {
          stmt.a(8, value.getAccountCount());
        }
        if (value.getHomeName() == null) {
          stmt.c(9);
        } else {
          stmt.a(9, value.getHomeName());
        }
      }
    };
    this.deleteAdapter = new b_2<SceneConfig>(database) {
      @Override
      public String c() {
        // Only entityId identifies the row to delete.
        return "DELETE FROM `host` WHERE `entityId` = ?";
      }

      @Override
      public void a(f stmt, SceneConfig value) {
        stmt.a(1, value.getEntityId());
      }
    };
    this.updateAdapter = new b_2<SceneConfig>(database) {
      @Override
      public String c() {
        // UPDATE OR ABORT stops the statement on a constraint conflict. Parameter 10 repeats
        // entityId as the WHERE key.
        return "UPDATE OR ABORT `host` SET `entityId` = ?,`id` = ?,`name` = ?,`userTypeCode` = ?,`usable` = ?,`online` = ?,`hostIp` = ?,`accountCount` = ?,`homeName` = ? WHERE `entityId` = ?";
      }

      @Override
      public void a(f stmt, SceneConfig value) {
        stmt.a(1, value.getEntityId());
        if (value.getId() == null) {
          stmt.c(2);
        } else {
          stmt.a(2, value.getId());
        }
        if (value.getName() == null) {
          stmt.c(3);
        } else {
          stmt.a(3, value.getName());
        }
        if (value.getUserTypeCode() == null) {
          stmt.c(4);
        } else {
          stmt.a(4, value.getUserTypeCode());
        }
        if (value.getUsable() == null) {
          stmt.c(5);
        } else {
          stmt.a(5, value.getUsable());
        }
        if (value.getOnline() == null) {
          stmt.c(6);
        } else {
          stmt.a(6, value.getOnline());
        }
        if (value.getHostIp() == null) {
          stmt.c(7);
        } else {
          stmt.a(7, value.getHostIp());
        }
        if (value.getAccountCount() == null) {
          stmt.c(8);
        } else {
          stmt.a(8, value.getAccountCount());
        }
        if (value.getHomeName() == null) {
          stmt.c(9);
        } else {
          stmt.a(9, value.getHomeName());
        }
        stmt.a(10, value.getEntityId());
      }
    };
    this.updateHomeNameQuery = new i(database) {
      @Override
      public String c() {
        // Parameter 1 is the new home name and parameter 2 the id, the reverse of updateHomeName's
        // argument order.
        return "UPDATE host SET homeName = (?) WHERE id = (?)";
      }
    };
    this.updateNameQuery = new i(database) {
      @Override
      public String c() {
        return "UPDATE host SET name = (?) WHERE id = (?)";
      }
    };
    this.updateUsableOnlineQuery = new i(database) {
      @Override
      public String c() {
        // Three parameters: usable, then online, then the id for the WHERE clause.
        return "UPDATE host SET usable = (?) , online = (?)WHERE id = (?)";
      }
    };
    this.updateUserTypeQuery = new i(database) {
      @Override
      public String c() {
        return "UPDATE host SET userTypeCode = (?) WHERE id = (?)";
      }
    };
    this.updateHostIpQuery = new i(database) {
      @Override
      public String c() {
        return "UPDATE host SET hostIp = (?) WHERE id = (?)";
      }
    };
    this.deleteByIdQuery = new i(database) {
      @Override
      public String c() {
        // IN with one bound value matches only that single id.
        return "DELETE FROM host WHERE id IN (?)";
      }
    };
    this.deleteAllQuery = new i(database) {
      @Override
      public String c() {
        return "DELETE FROM host";
      }
    };
  }

  @Override
  public void insert(SceneConfig... model) {
    // b() precedes the adapter call, and d() sits in finally so it runs even when the adapter
    // throws. i() is reached only when the adapter returns normally.
    database.b();
    try {
      insertAdapter.a(model);
      database.i();
    } finally {
      database.d();
    }
  }

  @Override
  public void delete(SceneConfig... model) {
    database.b();
    try {
      deleteAdapter.a(model);
      database.i();
    } finally {
      database.d();
    }
  }

  /**
   * Binds newHomeName at index 1 and id at index 2 to follow the SQL. Swapping the two _argIndex
   * blocks would write the id into homeName and match rows by the name.
   */
  @Override
  public void updateHomeName(String id, String newHomeName) {
    final f _stmt = updateHomeNameQuery.a();
    database.b();
    try {
      int _argIndex = 1;
      if (newHomeName == null) {
        _stmt.c(_argIndex);
      } else {
        _stmt.a(_argIndex, newHomeName);
      }
      _argIndex = 2;
      if (id == null) {
        _stmt.c(_argIndex);
      } else {
        _stmt.a(_argIndex, id);
      }
      _stmt.d();
      database.i();
    } finally {
      database.d();
      // The query object is shared by every caller, so a(_stmt) is placed in finally and runs
      // after each call, including calls that throw.
      updateHomeNameQuery.a(_stmt);
    }
  }

  /**
   * Same two-parameter layout as updateHomeName: the new name at index 1, the id at index 2.
   */
  @Override
  public void updateName(String id, String name) {
    final f _stmt = updateNameQuery.a();
    database.b();
    try {
      int _argIndex = 1;
      if (name == null) {
        _stmt.c(_argIndex);
      } else {
        _stmt.a(_argIndex, name);
      }
      _argIndex = 2;
      if (id == null) {
        _stmt.c(_argIndex);
      } else {
        _stmt.a(_argIndex, id);
      }
      _stmt.d();
      database.i();
    } finally {
      database.d();
      updateNameQuery.a(_stmt);
    }
  }

  /**
   * A null online takes the c(2) branch, while usable and id are still bound at indexes 1 and 3.
   */
  @Override
  public void updateUsableAndOnline(String id, String usable, String online) {
    final f _stmt = updateUsableOnlineQuery.a();
    database.b();
    try {
      int _argIndex = 1;
      if (usable == null) {
        _stmt.c(_argIndex);
      } else {
        _stmt.a(_argIndex, usable);
      }
      _argIndex = 2;
      if (online == null) {
        _stmt.c(_argIndex);
      } else {
        _stmt.a(_argIndex, online);
      }
      _argIndex = 3;
      if (id == null) {
        _stmt.c(_argIndex);
      } else {
        _stmt.a(_argIndex, id);
      }
      _stmt.d();
      database.i();
    } finally {
      database.d();
      updateUsableOnlineQuery.a(_stmt);
    }
  }

  /**
   * The new code is bound at index 1 and the id at index 2, following the SQL rather than the
   * argument order.
   */
  @Override
  public void updateUserTypeCode(String id, String newTypeCode) {
    final f _stmt = updateUserTypeQuery.a();
    database.b();
    try {
      int _argIndex = 1;
      if (newTypeCode == null) {
        _stmt.c(_argIndex);
      } else {
        _stmt.a(_argIndex, newTypeCode);
      }
      _argIndex = 2;
      if (id == null) {
        _stmt.c(_argIndex);
      } else {
        _stmt.a(_argIndex, id);
      }
      _stmt.d();
      database.i();
    } finally {
      database.d();
      updateUserTypeQuery.a(_stmt);
    }
  }

  /**
   * The new address is bound at index 1 and the id at index 2, following the SQL rather than the
   * argument order.
   */
  @Override
  public void updateHostIp(String id, String newHostIp) {
    final f _stmt = updateHostIpQuery.a();
    database.b();
    try {
      int _argIndex = 1;
      if (newHostIp == null) {
        _stmt.c(_argIndex);
      } else {
        _stmt.a(_argIndex, newHostIp);
      }
      _argIndex = 2;
      if (id == null) {
        _stmt.c(_argIndex);
      } else {
        _stmt.a(_argIndex, id);
      }
      _stmt.d();
      database.i();
    } finally {
      database.d();
      updateHostIpQuery.a(_stmt);
    }
  }

  /**
   * A null id takes the c(1) branch. A non-null id removes the host rows whose id equals it.
   */
  @Override
  public void deleteById(String id) {
    final f _stmt = deleteByIdQuery.a();
    database.b();
    try {
      if (id == null) {
        _stmt.c(1);
      } else {
        _stmt.a(1, id);
      }
      _stmt.d();
      database.i();
    } finally {
      database.d();
      deleteByIdQuery.a(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // Clears every host row.
    final f _stmt = deleteAllQuery.a();
    database.b();
    try {
      _stmt.d();
      database.i();
    } finally {
      database.d();
      deleteAllQuery.a(_stmt);
    }
  }

  @Override
  public String getUserTypeCode(String id) {
    // Column 0 holds the value aliased as target, which is the host's userTypeCode.
    final h _statement = h.b("select userTypeCode as target from host where id = (?)", 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.c(_argIndex);
    } else {
      _statement.a(_argIndex, id);
    }
    final Cursor _cursor = database.a(_statement);
    try {
      final String _result;
      // No matching host gives null. When several rows share the id, only the first row's code is
      // read.
      if(_cursor.moveToFirst()) {
        final String _tmp;
        _tmp = _cursor.getString(0);
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public int countById(String id) {
    // Returns 0 for an unknown id, and 2 when two rows share the id.
    final h _statement = h.b("SELECT count(*) FROM host WHERE id = (?)", 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.c(_argIndex);
    } else {
      _statement.a(_argIndex, id);
    }
    final Cursor _cursor = database.a(_statement);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public List<SceneConfig> getAll() {
    // No placeholders, so the argument count is 0.
    final h _statement = h.b("SELECT * FROM host", 0);
    final Cursor _cursor = database.a(_statement);
    try {
      // The list is presized from the row count. An empty table gives an empty list, not null.
      final List<SceneConfig> _result = new ArrayList<SceneConfig>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SceneConfig _item;
        _item = fromCursor(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public SceneConfig get(String id) {
    // LIMIT 1 returns at most one config even if several rows share the id. No match gives null.
    final h _statement = h.b("SELECT * FROM host WHERE  id = (?) LIMIT 1", 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.c(_argIndex);
    } else {
      _statement.a(_argIndex, id);
    }
    final Cursor _cursor = database.a(_statement);
    try {
      final SceneConfig _result;
      if(_cursor.moveToFirst()) {
        _result = fromCursor(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  /**
   * SceneConfig is built with no arguments, and every field, including entityId, is set through
   * its setter.
   */
  private SceneConfig fromCursor(Cursor _cursor) {
    final SceneConfig _result = new SceneConfig();
    // getColumnIndex returns -1 for a column absent from the cursor, and each such field is left
    // as the new object holds it.
    final int _cursorIndexOfEntityId = _cursor.getColumnIndex("entityId");
    final int _cursorIndexOfId = _cursor.getColumnIndex("id");
    final int _cursorIndexOfName = _cursor.getColumnIndex("name");
    final int _cursorIndexOfUserTypeCode = _cursor.getColumnIndex("userTypeCode");
    final int _cursorIndexOfUsable = _cursor.getColumnIndex("usable");
    final int _cursorIndexOfOnline = _cursor.getColumnIndex("online");
    final int _cursorIndexOfHostIp = _cursor.getColumnIndex("hostIp");
    final int _cursorIndexOfAccountCount = _cursor.getColumnIndex("accountCount");
    final int _cursorIndexOfHomeName = _cursor.getColumnIndex("homeName");
    // entityId is the only column read with getInt. Every other column, accountCount included, is
    // read with getString.
    if (_cursorIndexOfEntityId != -1) {
      _result.setEntityId(_cursor.getInt(_cursorIndexOfEntityId));
    }
    if (_cursorIndexOfId != -1) {
      _result.setId(_cursor.getString(_cursorIndexOfId));
    }
    if (_cursorIndexOfName != -1) {
      _result.setName(_cursor.getString(_cursorIndexOfName));
    }
    if (_cursorIndexOfUserTypeCode != -1) {
      _result.setUserTypeCode(_cursor.getString(_cursorIndexOfUserTypeCode));
    }
    if (_cursorIndexOfUsable != -1) {
      _result.setUsable(_cursor.getString(_cursorIndexOfUsable));
    }
    if (_cursorIndexOfOnline != -1) {
      _result.setOnline(_cursor.getString(_cursorIndexOfOnline));
    }
    if (_cursorIndexOfHostIp != -1) {
      _result.setHostIp(_cursor.getString(_cursorIndexOfHostIp));
    }
    if (_cursorIndexOfAccountCount != -1) {
      _result.setAccountCount(_cursor.getString(_cursorIndexOfAccountCount));
    }
    if (_cursorIndexOfHomeName != -1) {
      _result.setHomeName(_cursor.getString(_cursorIndexOfHomeName));
    }
    return _result;
  }
}
