/*
 * Implements ItemDao by hand against the voice table. The constructor compiles an insert adapter,
 * a delete adapter, an update adapter and a shared enable statement once, all bound to the same
 * RoomDatabase. Write methods wrap their statement in a transaction. Read methods acquire a pooled
 * RoomSQLiteQuery, bind the argument, turn each cursor row into a ListItemEntity through
 * readEntity, and then close the cursor and release the query in a finally block.
 */
package com.alnonix.lmiotappv4.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.alnonix.lmiotappv4.db.entity.ListItemEntity;

import java.util.ArrayList;
import java.util.List;

public class VoiceDaoImpl implements ItemDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<ListItemEntity> insertAdapter;
    private final EntityDeletionOrUpdateAdapter<ListItemEntity> deleteAdapter;
    private final EntityDeletionOrUpdateAdapter<ListItemEntity> updateAdapter;
    private final SharedSQLiteStatement enableStatement;

    public VoiceDaoImpl(RoomDatabase database){
        super();
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<ListItemEntity>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) passes NULL instead of an entityId of 0, which leaves the key to
                // the table; any other id goes in as given. OR REPLACE removes an existing row
                // that conflicts with the new one before inserting. Example: inserting entity 0
                // adds a row, while inserting entity 5 when row 5 exists replaces it.
                return "INSERT OR REPLACE INTO `voice`(`entityId`,`hostId`,`command`,`type`,`sceneId`,`isEnable`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }
            @Override
            public void bind(SupportSQLiteStatement stmt, ListItemEntity value) {
                // Parameters bind in the column order of the INSERT, from 1 for entityId through 6
                // for isEnable. A null string gets bindNull rather than bindString, and the
                // boolean goes in as 1 or 0.
                stmt.bindLong(1, value.getEntityId());
                if (value.getHostId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getHostId());
                }
                if (value.getCommand() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCommand());
                }
                stmt.bindLong(4, value.getType());
                if (value.getSceneId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSceneId());
                }
                stmt.bindLong(6, value.isEnable() ? 1 : 0);
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ListItemEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `voice` WHERE `entityId` = ?";
            }
            @Override
            public void bind(SupportSQLiteStatement stmt, ListItemEntity value) {
                // Only the key is bound, so delete removes the row with this entityId whatever the
                // other fields hold; an id that matches no row deletes nothing.
                stmt.bindLong(1, value.getEntityId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ListItemEntity>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `voice` SET `entityId` = ?,`hostId` = ?,`command` = ?,`type` = ?,`sceneId` = ?,`isEnable` = ? WHERE `entityId` = ?";
            }
            @Override
            public void bind(SupportSQLiteStatement stmt, ListItemEntity value) {
                stmt.bindLong(1, value.getEntityId());
                if (value.getHostId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getHostId());
                }
                if (value.getCommand() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCommand());
                }
                stmt.bindLong(4, value.getType());
                if (value.getSceneId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSceneId());
                }
                stmt.bindLong(6, value.isEnable() ? 1 : 0);
                stmt.bindLong(7, value.getEntityId());
            }
        };
        this.enableStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // A single compiled statement is shared across calls, so updateFlag acquires it,
                // binds both parameters and releases it each time.
                return "UPDATE voice SET isEnable = (?) WHERE entityId = (?)";
            }
        };
    }

    @Override
    public void insertAll(ListItemEntity... items) {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls back, so
        // either every item of the batch is written or none is.
        database.beginTransaction();
        try {
            insertAdapter.insert(items);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(ListItemEntity obj) {
        database.beginTransaction();
        try {
            deleteAdapter.handle(obj);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insert(ListItemEntity obj) {
        database.beginTransaction();
        try {
            insertAdapter.insert(obj);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public ListItemEntity findByName(String keyword) {
        // Matches command exactly and returns the first match or null. A null keyword binds NULL,
        // and because command = NULL is never true in SQL, the result is then always null.
        RoomSQLiteQuery room = RoomSQLiteQuery.acquire("SELECT * FROM voice WHERE command = (?) LIMIT 1", 1);
        if (keyword == null) {
            room.bindNull(1);
        } else {
            room.bindString(1, keyword);
        }
        Cursor cursor = database.query(room);
        try {
            return cursor.moveToFirst() ? this.readEntity(cursor) : null;
        } finally {
            // The cursor is closed before the query goes back to the pool, on both the return path
            // and the exception path.
            cursor.close();
            room.release();
        }
    }

    @Override
    public void updateFlag(int eid, boolean flag) {
        // The statement is acquired outside the transaction and released in finally after
        // endTransaction, so it returns to the shared slot even when the update fails. Example:
        // updateFlag(3, true) runs UPDATE voice SET isEnable = 1 WHERE entityId = 3, and an
        // unknown id changes no row without reporting anything.
        SupportSQLiteStatement stmt = enableStatement.acquire();
        database.beginTransaction();
        try {
            stmt.bindLong(1, flag ? 1 : 0);
            stmt.bindLong(2, eid);
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            enableStatement.release(stmt);
        }
    }

    @Override
    public List<ListItemEntity> getAllByHost(String hid) {
        RoomSQLiteQuery room = RoomSQLiteQuery.acquire("SELECT * FROM voice WHERE hostId = (?)", 1);
        // As in findByName, a null hid binds NULL and matches no row, which gives an empty list
        // rather than null.
        if (hid == null) {
            room.bindNull(1);
        } else {
            room.bindString(1, hid);
        }
        Cursor cursor = database.query(room);
        try {
            // getCount sizes the list up front. moveToNext starts before the first row, so the
            // loop visits each row exactly once.
            List<ListItemEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(this.readEntity(cursor));
            }
            return result;
        } finally {
            cursor.close();
            room.release();
        }
    }

    @Override
    public ListItemEntity getById(int eid) {
        RoomSQLiteQuery room = RoomSQLiteQuery.acquire("SELECT * FROM voice WHERE entityId = (?) LIMIT 1", 1);
        room.bindLong(1, eid);
        Cursor cursor = database.query(room);
        try {
            return cursor.moveToFirst() ? this.readEntity(cursor) : null;
        } finally {
            cursor.close();
            room.release();
        }
    }

    private ListItemEntity readEntity(Cursor cursor) {
        // Column positions are looked up by name, so the order of columns in the query does not
        // matter. getColumnIndex returns -1 for an absent column, and the matching field then
        // keeps its default.
        final int entityId = cursor.getColumnIndex("entityId");
        final int hostId = cursor.getColumnIndex("hostId");
        final int command = cursor.getColumnIndex("command");
        final int type = cursor.getColumnIndex("type");
        final int sceneId = cursor.getColumnIndex("sceneId");
        final int isEnable = cursor.getColumnIndex("isEnable");
        ListItemEntity obj = new ListItemEntity();
        if (entityId != -1) {
            obj.setEntityId(cursor.getInt(entityId));
        }
        if (hostId != -1) {
            obj.setHostId(cursor.getString(hostId));
        }
        if (command != -1) {
            obj.setCommand(cursor.getString(command));
        }
        if (type != -1) {
            obj.setType(cursor.getInt(type));
        }
        if (sceneId != -1) {
            obj.setSceneId(cursor.getString(sceneId));
        }
        if (isEnable != -1) {
            // Any non-zero stored value reads back as enabled.
            obj.setEnable(cursor.getInt(isEnable) != 0);
        }
        return obj;
    }
}
