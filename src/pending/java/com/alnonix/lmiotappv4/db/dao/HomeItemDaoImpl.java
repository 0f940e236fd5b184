/*
 * Stores HomeItem rows in the home_item table by binding each item's fields to positional SQL
 * parameters, and rebuilds items from cursor rows. The constructor creates one adapter or query
 * object per write statement, each returning its SQL from c(), and the public methods reuse these
 * shared objects on every call. Writes follow one order: b() on the database, the statement work,
 * i(), then d() in a finally block, plus a(_stmt) on the query object for single statements. Reads
 * bind their arguments, map rows through fromCursor and close the cursor on every exit.
 */
package com.alnonix.lmiotappv4.db.dao;

import a.a.b.a.f;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.b_2;
import android.arch.persistence.room.c_2;
import android.arch.persistence.room.h;
import android.arch.persistence.room.i;
import android.database.Cursor;

import com.alnonix.lmiotappv4.db.entity.HomeItem;

import java.util.ArrayList;
import java.util.List;

public class HomeItemDaoImpl implements HomeItemDao {
  private final RoomDatabase database;

  /**
   * The insert adapter's a(f, HomeItem) fills eleven parameters in the column order listed in its
   * SQL.
   */
  private final c_2<HomeItem> insertAdapter;

  private final b_2<HomeItem> deleteAdapter;

  private final b_2<HomeItem> updateAdapter;

  private final i updateDetailsQuery;

  private final i deleteByIdQuery;

  private final i deleteAllQuery;

  private final i deleteByHostIdQuery;

  public HomeItemDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new c_2<HomeItem>(database) {
      @Override
      public String c() {
        // nullif(?, 0) writes NULL in place of an entityId of 0, so an item with entityId 0 is
        // stored with NULL while entityId 7 stays 7. OR REPLACE replaces any row that conflicts on
        // a unique key.
        return "INSERT OR REPLACE INTO `home_item`(`entityId`,`hostId`,`itemType`,`order`,`id`,`icon`,`name`,`areaName`,`status`,`online`,`onNet`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void a(f stmt, HomeItem value) {
        // entityId, itemType and order are bound without a null check. Every other field takes the
        // c(index) branch when its getter returns null.
        stmt.a(1, value.getEntityId());
        if (value.getHostId() == null) {
          stmt.c(2);
        } else {
          stmt.a(2, value.getHostId());
        }
        stmt.a(3, value.getItemType());
        stmt.a(4, value.getOrder());
        if (value.getId() == null) {
          stmt.c(5);
        } else {
          stmt.a(5, value.getId());
        }
        if (value.getIcon() == null) {
          stmt.c(6);
        } else {
          stmt.a(6, value.getIcon());
        }
        if (value.getName() == null) {
          stmt.c(7);
        } else {
          stmt.a(7, value.getName());
        }
        if (value.getAreaName() == null) {
          stmt.c(8);
        } else {
          stmt.a(8, value.getAreaName());
        }
        if (value.getStatus() == null) {
          stmt.c(9);
        } else {
          stmt.a(9, value.getStatus());
        }
        if (value.getOnline() == null) {
          stmt.c(10);
        } else {
          stmt.a(10, value.getOnline());
        }
        if (value.getOnNet() == null) {
          stmt.c(11);
        } else {
          stmt.a(11, value.getOnNet());
        }
      }
    };
    this.deleteAdapter = new b_2<HomeItem>(database) {
      @Override
      public String c() {
        // Rows are matched only by entityId; the passed item's other fields play no part.
        return "DELETE FROM `home_item` WHERE `entityId` = ?";
      }

      @Override
      public void a(f stmt, HomeItem value) {
        stmt.a(1, value.getEntityId());
      }
    };
    this.updateAdapter = new b_2<HomeItem>(database) {
      @Override
      public String c() {
        // UPDATE OR ABORT stops the statement on a constraint conflict. The twelfth parameter
        // repeats entityId as the WHERE key, so the row is found by the item's current entityId.
        return "UPDATE OR ABORT `home_item` SET `entityId` = ?,`hostId` = ?,`itemType` = ?,`order` = ?,`id` = ?,`icon` = ?,`name` = ?,`areaName` = ?,`status` = ?,`online` = ?,`onNet` = ? WHERE `entityId` = ?";
      }

      @Override
      public void a(f stmt, HomeItem value) {
        stmt.a(1, value.getEntityId());
        if (value.getHostId() == null) {
          stmt.c(2);
        } else {
          stmt.a(2, value.getHostId());
        }
        stmt.a(3, value.getItemType());
        stmt.a(4, value.getOrder());
        if (value.getId() == null) {
          stmt.c(5);
        } else {
          stmt.a(5, value.getId());
        }
        if (value.getIcon() == null) {
          stmt.c(6);
        } else {
          stmt.a(6, value.getIcon());
        }
        if (value.getName() == null) {
          stmt.c(7);
        } else {
          stmt.a(7, value.getName());
        }
        if (value.getAreaName() == null) {
          stmt.c(8);
        } else {
          stmt.a(8, value.getAreaName());
        }
        if (value.getStatus() == null) {
          stmt.c(9);
        } else {
          stmt.a(9, value.getStatus());
        }
        if (value.getOnline() == null) {
          stmt.c(10);
        } else {
          stmt.a(10, value.getOnline());
        }
        if (value.getOnNet() == null) {
          stmt.c(11);
        } else {
          stmt.a(11, value.getOnNet());
        }
        // The WHERE key is bound last, after the eleven SET values, because its ? comes last in
        // the SQL.
        stmt.a(12, value.getEntityId());
      }
    };
    this.updateDetailsQuery = new i(database) {
      @Override
      public String c() {
        // Parameter order is name, icon, areaName, online, onNet, then id for the WHERE clause.
        // insertFromFields binds in this order, not in its own argument order.
        return "UPDATE home_item SET name = (?), icon = (?), areaName = (?), online = (?), onNet = (?)WHERE id = (?)";
      }
    };
    // Created but never kept or used
    new i(database) {
      @Override
      public String c() {
        return "DELETE FROM home_item WHERE entityId = (?)";
      }
    };
    this.deleteByIdQuery = new i(database) {
      @Override
      public String c() {
        return "DELETE FROM home_item WHERE id = (?)";
      }
    };
    this.deleteAllQuery = new i(database) {
      @Override
      public String c() {
        return "DELETE FROM home_item";
      }
    };
    this.deleteByHostIdQuery = new i(database) {
      @Override
      public String c() {
        return "DELETE FROM home_item WHERE hostId = (?)";
      }
    };
  }

  @Override
  public void insertAll(HomeItem... items) {
    // b() comes before the adapter call, and d() sits in finally so it runs even when the adapter
    // throws. i() is reached only when the adapter returns normally.
    database.b();
    try {
      insertAdapter.a(items);
      database.i();
    } finally {
      database.d();
    }
  }

  @Override
  public void insert(HomeItem items) {
    database.b();
    try {
      insertAdapter.a(items);
      database.i();
    } finally {
      database.d();
    }
  }

  @Override
  public void deleteItems(HomeItem... items) {
    database.b();
    try {
      deleteAdapter.a(items);
      database.i();
    } finally {
      database.d();
    }
  }

  /**
   * Deletes rows whose id column equals the argument, using deleteByIdQuery. deleteById is the
   * method that matches on hostId. A null id takes the c(1) branch.
   */
  @Override
  public void deleteByHost(String id) {
    // The query object is shared by every caller, so a(_stmt) is placed in finally and runs after
    // each call, including calls that throw.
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
  public HomeItem findById(String id) {
    // The second argument, 1, matches the single ? in the SQL. LIMIT 1 returns at most one item
    // even if several rows share an id.
    final h _statement = h.b("SELECT * FROM home_item WHERE id = (?) LIMIT 1", 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.c(_argIndex);
    } else {
      _statement.a(_argIndex, id);
    }
    final Cursor _cursor = database.a(_statement);
    try {
      final HomeItem _result;
      // An empty cursor gives null rather than an exception, so callers must handle a missing
      // item.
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
   * Matches on hostId, removing every item of that host. deleteByHost is the method that matches
   * on id.
   */
  @Override
  public void deleteById(String hostId) {
    final f _stmt = deleteByHostIdQuery.a();
    database.b();
    try {
      if (hostId == null) {
        _stmt.c(1);
      } else {
        _stmt.a(1, hostId);
      }
      _stmt.d();
      database.i();
    } finally {
      database.d();
      deleteByHostIdQuery.a(_stmt);
    }
  }

  @Override
  public Integer getCount() {
    // The second argument is 0 because this SQL has no placeholders.
    final h _statement = h.b("SELECT count(*) FROM home_item", 0);
    final Cursor _cursor = database.a(_statement);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        if(_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
        }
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
  public Integer countByHost(String id) {
    // Counts rows whose id column matches, not hostId. An id with no rows gives 0.
    final h _statement = h.b("SELECT count(*) FROM home_item WHERE id = (?)", 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.c(_argIndex);
    } else {
      _statement.a(_argIndex, id);
    }
    final Cursor _cursor = database.a(_statement);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        if(_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
        }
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
   * Runs an UPDATE, not an insert. It overwrites name, icon, areaName, online and onNet on rows
   * whose id matches, and changes nothing when no row matches.
   */
  @Override
  public void insertFromFields(String id, String name, String icon, String areaName, String online,
      String onNet) {
    final f _stmt = updateDetailsQuery.a();
    database.b();
    try {
      // Indexes start at 1 because SQLite positional parameters are 1-based. id goes last, at
      // index 6, because it fills the WHERE clause.
      int _argIndex = 1;
      if (name == null) {
        _stmt.c(_argIndex);
      } else {
        _stmt.a(_argIndex, name);
      }
      _argIndex = 2;
      if (icon == null) {
        _stmt.c(_argIndex);
      } else {
        _stmt.a(_argIndex, icon);
      }
      _argIndex = 3;
      if (areaName == null) {
        _stmt.c(_argIndex);
      } else {
        _stmt.a(_argIndex, areaName);
      }
      _argIndex = 4;
      if (online == null) {
        _stmt.c(_argIndex);
      } else {
        _stmt.a(_argIndex, online);
      }
      _argIndex = 5;
      if (onNet == null) {
        _stmt.c(_argIndex);
      } else {
        _stmt.a(_argIndex, onNet);
      }
      _argIndex = 6;
      if (id == null) {
        _stmt.c(_argIndex);
      } else {
        _stmt.a(_argIndex, id);
      }
      _stmt.d();
      database.i();
    } finally {
      database.d();
      updateDetailsQuery.a(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // Removes every home_item row, for all hosts.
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
  public List<HomeItem> findByHost(String hostId) {
    // order is backquoted because ORDER is an SQL keyword. Items for a host with order values 3, 1
    // and 2 come back as 1, 2, 3.
    final h _statement = h.b("SELECT * FROM home_item WHERE hostId = (?) ORDER BY `order`", 1);
    int _argIndex = 1;
    if (hostId == null) {
      _statement.c(_argIndex);
    } else {
      _statement.a(_argIndex, hostId);
    }
    final Cursor _cursor = database.a(_statement);
    try {
      // The list is presized from the cursor's row count. A host with no items gives an empty
      // list, never null.
      final List<HomeItem> _result = new ArrayList<HomeItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HomeItem _item;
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
  public List<HomeItem> findByHostAndType(String host, int type) {
    // host is bound at index 1, taking c(1) when null. The primitive type is bound at index 2 with
    // no null check.
    final h _statement = h.b("SELECT * FROM home_item WHERE hostId = (?) AND itemType = (?) ORDER BY `order`", 2);
    int _argIndex = 1;
    if (host == null) {
      _statement.c(_argIndex);
    } else {
      _statement.a(_argIndex, host);
    }
    _argIndex = 2;
    _statement.a(_argIndex, type);
    final Cursor _cursor = database.a(_statement);
    try {
      final List<HomeItem> _result = new ArrayList<HomeItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HomeItem _item;
        _item = fromCursor(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  /**
   * Maps the cursor's current row. getColumnIndex returns -1 for a column the query did not
   * select, and each such field keeps its default.
   */
  private HomeItem fromCursor(Cursor _cursor) {
    final int _cursorIndexOfEntityId = _cursor.getColumnIndex("entityId");
    final int _cursorIndexOfHostId = _cursor.getColumnIndex("hostId");
    final int _cursorIndexOfItemType = _cursor.getColumnIndex("itemType");
    final int _cursorIndexOfOrder = _cursor.getColumnIndex("order");
    final int _cursorIndexOfId = _cursor.getColumnIndex("id");
    final int _cursorIndexOfIcon = _cursor.getColumnIndex("icon");
    final int _cursorIndexOfName = _cursor.getColumnIndex("name");
    final int _cursorIndexOfAreaName = _cursor.getColumnIndex("areaName");
    final int _cursorIndexOfStatus = _cursor.getColumnIndex("status");
    final int _cursorIndexOfOnline = _cursor.getColumnIndex("online");
    final int _cursorIndexOfOnNet = _cursor.getColumnIndex("onNet");
    // hostId and itemType are read first because they are the constructor arguments. A missing
    // itemType column gives 0, and a missing hostId column gives null.
    final String _tmpHostId;
    if (_cursorIndexOfHostId == -1) {
      _tmpHostId = null;
    } else {
      _tmpHostId = _cursor.getString(_cursorIndexOfHostId);
    }
    final int _tmpItemType;
    if (_cursorIndexOfItemType == -1) {
      _tmpItemType = 0;
    } else {
      _tmpItemType = _cursor.getInt(_cursorIndexOfItemType);
    }
    final HomeItem _result = new HomeItem(_tmpItemType,_tmpHostId);
    // The remaining fields go through setters, each only when its column exists in the cursor.
    if (_cursorIndexOfEntityId != -1) {
      _result.setEntityId(_cursor.getInt(_cursorIndexOfEntityId));
    }
    if (_cursorIndexOfOrder != -1) {
      _result.setOrder(_cursor.getInt(_cursorIndexOfOrder));
    }
    if (_cursorIndexOfId != -1) {
      _result.setId(_cursor.getString(_cursorIndexOfId));
    }
    if (_cursorIndexOfIcon != -1) {
      _result.setIcon(_cursor.getString(_cursorIndexOfIcon));
    }
    if (_cursorIndexOfName != -1) {
      _result.setName(_cursor.getString(_cursorIndexOfName));
    }
    if (_cursorIndexOfAreaName != -1) {
      _result.setAreaName(_cursor.getString(_cursorIndexOfAreaName));
    }
    if (_cursorIndexOfStatus != -1) {
      _result.setStatus(_cursor.getString(_cursorIndexOfStatus));
    }
    if (_cursorIndexOfOnline != -1) {
      _result.setOnline(_cursor.getString(_cursorIndexOfOnline));
    }
    if (_cursorIndexOfOnNet != -1) {
      _result.setOnNet(_cursor.getString(_cursorIndexOfOnNet));
    }
    return _result;
  }
}
