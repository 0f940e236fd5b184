/*
 * Stores and reads DeviceDetail rows in the device table through Room's support SQLite layer,
 * extending ModelDao with concrete SQL. The constructor builds an insertion adapter and a set of
 * shared, reusable statements, all bound to one RoomDatabase. Each write method follows the same
 * sequence: it acquires its statement, binds arguments by position (using bindNull for nulls),
 * runs the statement inside a transaction and releases it in a finally block. Read methods borrow
 * a pooled RoomSQLiteQuery, map each row with cursorToEntity, then close the cursor and release
 * the query. The column a method changes is set by the statement it acquires, which can differ
 * from what its name suggests.
 */
package com.alnonix.lmiotappv4.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.alnonix.lmiotappv4.db.entity.DeviceDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete DAO for the device table. Every member shares __db, and the only state kept between
 * calls is the set of reusable statements built in the constructor.
 */
public class DeviceDaoImpl extends ModelDao {
    /**
     * Database that runs every query and owns every transaction opened below. All adapters and
     * statements are bound to this same instance.
     */
    private final RoomDatabase __db;
    /**
     * Writes whole DeviceDetail rows with INSERT OR REPLACE. Used by insert and insertAll.
     */
    private final EntityInsertionAdapter<DeviceDetail> __insertionAdapterOfDeviceDetail;
    /**
     * Deletes one row by entityId, binding only the key of the given DeviceDetail.
     */
    private final EntityDeletionOrUpdateAdapter<DeviceDetail> __deletionAdapterOfDeviceDetail;
    /**
     * Each SharedSQLiteStatement below holds one compiled statement that Room reuses across calls.
     * A method must acquire it, bind every placeholder, run it and release it; a statement left
     * unreleased stays marked in use, so later acquires compile a new one instead of reusing it.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateName;
    /**
     * Renames a device only when both deviceId and hostId match. Bound in updateByKey.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateNameAndHost;
    private final SharedSQLiteStatement __preparedStmtOfUpdateImg;
    private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;
    private final SharedSQLiteStatement __preparedStmtOfUpdateOnline;
    private final SharedSQLiteStatement __preparedStmtOfUpdateOnNet;
    private final SharedSQLiteStatement __preparedStmtOfUpdateRssi;
    /**
     * Sets primaryAreaId and primaryAreaName together in one statement. Used by updateNames.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdatePrimaryArea;
    private final SharedSQLiteStatement __preparedStmtOfUpdateSecondaryArea;
    /**
     * Sets seven descriptive columns of one device in a single update. Used by insertRow.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateCommunication;
    private final SharedSQLiteStatement __preparedStmtOfUpdateContent;
    /**
     * Deletes by deviceId. Used by deleteByHost.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;
    /**
     * Deletes by mac. Used by deleteByKey.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByMac;
    /**
     * Empties the table. Used by deleteAll.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds every adapter and statement up front against __db. Room asks each for its SQL through
     * createQuery only when it compiles the statement, so nothing is executed against the database
     * here.
     */
    public DeviceDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDeviceDetail = new EntityInsertionAdapter<DeviceDetail>(__db) {
            @Override
            public String createQuery() {
                // Columns are listed in the same order as placeholders 1 to 26 in bind below.
                // nullif(?, 0) stores NULL in place of an entityId of 0: a new entity left at 0 is
                // written with a NULL key, while one with id 7 keeps 7. OR REPLACE means a row
                // that clashes on a unique constraint is dropped and replaced rather than failing
                // the insert.
                return "INSERT OR REPLACE INTO `device`(`entityId`,`deviceId`,`deviceName`,`deviceType`,`deviceImg`,`status`,`online`,`onNet`,`communicationMode`,`hardwareVersion`,`softwareVersion`,`stackVersion`,`manufacturerName`,`modelId`,`rssi`,`mac`,`ep`,`zoneId`,`primaryAreaId`,`primaryAreaName`,`secondaryAreaId`,`secondaryAreaName`,`createDate`,`dateCode`,`hostId`,`content`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DeviceDetail value) {
                // entityId is a primitive and is bound as a long without a null check. Every other
                // column is a nullable string, bound with bindNull when absent.
                stmt.bindLong(1, value.getEntityId());
                // Each null field stores SQL NULL. Because the whole row is replaced, a field left
                // null does not keep the previously stored value.
                if (value.getDeviceId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDeviceId());
                }
                if (value.getDeviceName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDeviceName());
                }
                if (value.getDeviceType() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDeviceType());
                }
                if (value.getDeviceImg() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDeviceImg());
                }
                if (value.getStatus() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getStatus());
                }
                if (value.getOnline() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getOnline());
                }
                if (value.getOnNet() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getOnNet());
                }
                if (value.getCommunicationMode() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getCommunicationMode());
                }
                if (value.getHardwareVersion() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getHardwareVersion());
                }
                if (value.getSoftwareVersion() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getSoftwareVersion());
                }
                if (value.getStackVersion() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getStackVersion());
                }
                if (value.getManufacturerName() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getManufacturerName());
                }
                if (value.getModelId() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getModelId());
                }
                if (value.getRssi() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getRssi());
                }
                if (value.getMac() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getMac());
                }
                if (value.getEp() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getEp());
                }
                if (value.getZoneId() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getZoneId());
                }
                if (value.getPrimaryAreaId() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getPrimaryAreaId());
                }
                if (value.getPrimaryAreaName() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getPrimaryAreaName());
                }
                if (value.getSecondaryAreaId() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getSecondaryAreaId());
                }
                if (value.getSecondaryAreaName() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getSecondaryAreaName());
                }
                if (value.getCreateDate() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getCreateDate());
                }
                if (value.getDateCode() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getDateCode());
                }
                if (value.getHostId() == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, value.getHostId());
                }
                // content is placeholder 26, matching the last column in the INSERT list. Adding a
                // column means extending both that list and this binding sequence in step.
                if (value.getContent() == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.getContent());
                }
            }
        };
        // Removes the row whose entityId matches the given entity; the entity's other fields are
        // ignored.
        this.__deletionAdapterOfDeviceDetail = new EntityDeletionOrUpdateAdapter<DeviceDetail>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `device` WHERE `entityId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DeviceDetail value) {
                // Only the key is bound, so the delete targets exactly the entityId the entity
                // currently carries.
                stmt.bindLong(1, value.getEntityId());
            }
        };
        // Created but not kept; no method uses it.
        new EntityDeletionOrUpdateAdapter<DeviceDetail>(__db) {
            @Override
            public String createQuery() {
                // Uses 27 placeholders: 26 for the SET list in the same order as the insert, then
                // one for the WHERE key. OR ABORT makes a constraint clash fail the statement
                // instead of replacing a row.
                return "UPDATE OR ABORT `device` SET `entityId` = ?,`deviceId` = ?,`deviceName` = ?,`deviceType` = ?,`deviceImg` = ?,`status` = ?,`online` = ?,`onNet` = ?,`communicationMode` = ?,`hardwareVersion` = ?,`softwareVersion` = ?,`stackVersion` = ?,`manufacturerName` = ?,`modelId` = ?,`rssi` = ?,`mac` = ?,`ep` = ?,`zoneId` = ?,`primaryAreaId` = ?,`primaryAreaName` = ?,`secondaryAreaId` = ?,`secondaryAreaName` = ?,`createDate` = ?,`dateCode` = ?,`hostId` = ?,`content` = ? WHERE `entityId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DeviceDetail value) {
                // Placeholders 1 to 26 mirror the insert binding, except that entityId is bound
                // directly rather than passed through nullif.
                stmt.bindLong(1, value.getEntityId());
                if (value.getDeviceId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDeviceId());
                }
                if (value.getDeviceName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDeviceName());
                }
                if (value.getDeviceType() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDeviceType());
                }
                if (value.getDeviceImg() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDeviceImg());
                }
                if (value.getStatus() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getStatus());
                }
                if (value.getOnline() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getOnline());
                }
                if (value.getOnNet() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getOnNet());
                }
                if (value.getCommunicationMode() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getCommunicationMode());
                }
                if (value.getHardwareVersion() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getHardwareVersion());
                }
                if (value.getSoftwareVersion() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getSoftwareVersion());
                }
                if (value.getStackVersion() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getStackVersion());
                }
                if (value.getManufacturerName() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getManufacturerName());
                }
                if (value.getModelId() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getModelId());
                }
                if (value.getRssi() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getRssi());
                }
                if (value.getMac() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getMac());
                }
                if (value.getEp() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getEp());
                }
                if (value.getZoneId() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getZoneId());
                }
                if (value.getPrimaryAreaId() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getPrimaryAreaId());
                }
                if (value.getPrimaryAreaName() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getPrimaryAreaName());
                }
                if (value.getSecondaryAreaId() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getSecondaryAreaId());
                }
                if (value.getSecondaryAreaName() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getSecondaryAreaName());
                }
                if (value.getCreateDate() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getCreateDate());
                }
                if (value.getDateCode() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getDateCode());
                }
                if (value.getHostId() == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, value.getHostId());
                }
                if (value.getContent() == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.getContent());
                }
                // Placeholder 27 is the WHERE key and reuses entityId, so the row is matched by
                // the same key it is rewritten with.
                stmt.bindLong(27, value.getEntityId());
            }
        };
        this.__preparedStmtOfUpdateName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholder 1 is the new name and placeholder 2 is the deviceId. Rows are
                // matched on deviceId, not entityId, so every row sharing a deviceId is renamed.
                final String _query = "UPDATE device SET deviceName = (?) WHERE deviceId = (?)";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateNameAndHost = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Like the rename above, but placeholder 3 also requires hostId to match. A
                // deviceId present under two hosts is therefore renamed under only one of them.
                final String _query = "UPDATE device SET deviceName = (?) WHERE deviceId = (?) AND hostId = (?)";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateImg = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholder 1 is the image value and placeholder 2 is the deviceId filter.
                final String _query = "UPDATE device SET deviceImg = (?) WHERE deviceId = (?)";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // This statement and the online, onNet and rssi statements below share one shape:
                // the new value goes in placeholder 1 and the deviceId in placeholder 2.
                final String _query = "UPDATE device SET status = (?) WHERE deviceId = (?)";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateOnline = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE device SET online = (?) WHERE deviceId = (?)";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateOnNet = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE device SET onNet = (?) WHERE deviceId = (?)";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateRssi = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE device SET rssi = (?) WHERE deviceId = (?)";
                return _query;
            }
        };
        this.__preparedStmtOfUpdatePrimaryArea = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Both area columns are set in one statement, so the id and name are never written
                // separately. Placeholders are id, name, then deviceId.
                final String _query = "UPDATE device SET primaryAreaId = (?), primaryAreaName = (?) WHERE deviceId = (?)";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateSecondaryArea = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Mirrors the primary-area statement for the secondary-area pair. updateRecord
                // binds it.
                final String _query = "UPDATE device SET secondaryAreaId = (?), secondaryAreaName = (?) WHERE deviceId = (?)";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateCommunication = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholders 1 to 7 are the new values in column order; placeholder 8 is the
                // deviceId.
                final String _query = "UPDATE device SET communicationMode = (?), hardwareVersion = (?), softwareVersion = (?), stackVersion = (?), manufacturerName = (?), modelId = (?), dateCode = (?)WHERE deviceId = (?)";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateContent = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Replaces the content column of matching rows. markChanged binds it.
                final String _query = "UPDATE device SET content = (?) WHERE deviceId = (?)";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // IN with a single placeholder compares deviceId to one bound value. For example,
                // binding "a,b" deletes only a row whose deviceId is exactly "a,b", not rows a and
                // b.
                final String _query = "DELETE FROM device WHERE deviceId IN (?)";
                return _query;
            }
        };
        // Created but not kept; no method uses it.
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM device WHERE hostId IN (?)";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByMac = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches the mac column against one bound value, the same single-value IN as the
                // deviceId delete.
                final String _query = "DELETE FROM device WHERE mac IN (?)";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Has no WHERE clause, so every row in device is removed.
                final String _query = "DELETE FROM device";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(final DeviceDetail... entities) {
        // Opens one transaction for the whole array. Either every entity is written, or, if one
        // insert throws, endTransaction rolls all of them back. With an empty array the
        // transaction commits with no writes.
        __db.beginTransaction();
        try {
            // The adapter binds and runs its shared statement once per entity, in array order.
            // Because of OR REPLACE, a later entity that clashes on a unique key replaces an
            // earlier one.
            __insertionAdapterOfDeviceDetail.insert(entities);
            // Must follow the last write and stay inside try; if it is skipped, endTransaction
            // rolls everything back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void saveAll(final DeviceDetail... objects) {
        // Wraps the superclass's saveAll in a transaction on __db. Writes it makes through __db
        // commit together and are rolled back if it throws.
        __db.beginTransaction();
        try {
            super.saveAll(objects);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateRecord(String id, String secondaryAreaId, String secondaryAreaName) {
        // The statement is acquired before the transaction begins, so the finally block always has
        // a statement to release.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSecondaryArea.acquire();
        __db.beginTransaction();
        try {
            // Binding order follows the SQL, not the parameter list: secondaryAreaId, then
            // secondaryAreaName, then id as the deviceId filter. A null id matches no row, because
            // deviceId = NULL is never true.
            int _argIndex = 1;
            if (secondaryAreaId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, secondaryAreaId);
            }
            _argIndex = 2;
            if (secondaryAreaName == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, secondaryAreaName);
            }
            _argIndex = 3;
            if (id == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, id);
            }
            // The returned row count is discarded, so an unmatched deviceId is a silent no-op.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released after endTransaction, so the statement is handed back only once the
            // transaction is closed, on both success and exception.
            __preparedStmtOfUpdateSecondaryArea.release(_stmt);
        }
    }

    @Override
    public List<DeviceDetail> findAllByHost(String hostId) {
        final String _sql = "SELECT * FROM device WHERE hostId = (?)";
        // Borrows a pooled query object sized for one argument. It must be released once reading
        // ends, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (hostId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, hostId);
        }
        final Cursor cursor = __db.query(_statement);
        try {
            // getCount sizes the list to the row count, so it does not grow while being filled.
            final List<DeviceDetail> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Each row is mapped by cursorToEntity. With SELECT * every column index is found,
                // so all 26 fields are set.
                final DeviceDetail entityId = cursorToEntity(cursor);
                _result.add(entityId);
            }
            return _result;
        } finally {
            // Runs even if mapping throws, so neither the cursor nor the pooled query leaks.
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public String getValueByKey(String id) {
        final String _sql = "SELECT content FROM device WHERE deviceId = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        final Cursor cursor = __db.query(_statement);
        try {
            // There is no ORDER BY, so if several rows share the deviceId, the content returned
            // comes from whichever row SQLite yields first.
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countByHost(String hostId) {
        final String _sql = "SELECT count(*) FROM device WHERE hostId = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (hostId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, hostId);
        }
        final Cursor cursor = __db.query(_statement);
        try {
            final int _result;
            if (cursor.moveToFirst()) {
                _result = cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countPairs(String hostId, String primaryAreaId) {
        final String _sql = "SELECT count(*) FROM device WHERE hostId = (?) AND secondaryAreaId = (?) AND (online = 'online' OR online ='' OR online is NULL)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (hostId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, hostId);
        }
        _argIndex = 2;
        if (primaryAreaId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, primaryAreaId);
        }
        final Cursor cursor = __db.query(_statement);
        try {
            final int _result;
            if (cursor.moveToFirst()) {
                _result = cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public void markChanged(String deviceId, String content) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateContent.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (content == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, content);
            }
            _argIndex = 2;
            if (deviceId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, deviceId);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateContent.release(_stmt);
        }
    }

    @Override
    public void updateStatus(String id, String img) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateImg.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (img == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, img);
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
            __preparedStmtOfUpdateImg.release(_stmt);
        }
    }

    @Override
    public void updateTime(String id, String name) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateName.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (name == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, name);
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
            __preparedStmtOfUpdateName.release(_stmt);
        }
    }

    @Override
    public void updateLevel(String id, String status) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOnNet.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (status == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, status);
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
            __preparedStmtOfUpdateOnNet.release(_stmt);
        }
    }

    @Override
    public void updateLabel(String id, String online) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOnline.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (online == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, online);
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
            __preparedStmtOfUpdateOnline.release(_stmt);
        }
    }

    @Override
    public void deleteLink(String id, String onNet) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRssi.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (onNet == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, onNet);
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
            __preparedStmtOfUpdateRssi.release(_stmt);
        }
    }

    @Override
    public void deleteStale(String id, String primaryKey) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (primaryKey == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, primaryKey);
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
            __preparedStmtOfUpdateStatus.release(_stmt);
        }
    }

    @Override
    public void insert(DeviceDetail device) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfDeviceDetail.insert(device);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateNames(String primaryKey, String secondaryKey, String url) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePrimaryArea.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (secondaryKey == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, secondaryKey);
            }
            _argIndex = 2;
            if (url == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, url);
            }
            _argIndex = 3;
            if (primaryKey == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, primaryKey);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdatePrimaryArea.release(_stmt);
        }
    }

    @Override
    public void updateByKey(String url, String mac, String hostId) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNameAndHost.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (hostId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, hostId);
            }
            _argIndex = 2;
            if (mac == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, mac);
            }
            _argIndex = 3;
            if (url == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, url);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateNameAndHost.release(_stmt);
        }
    }

    @Override
    public List<DeviceDetail> findByKeysList(String hostId, String primaryAreaId) {
        final String _sql = "SELECT * FROM device WHERE hostId = (?) AND secondaryAreaId = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (hostId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, hostId);
        }
        _argIndex = 2;
        if (primaryAreaId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, primaryAreaId);
        }
        final Cursor cursor = __db.query(_statement);
        try {
            final List<DeviceDetail> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final DeviceDetail entityId = cursorToEntity(cursor);
                _result.add(entityId);
            }
            return _result;
        } finally {
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DeviceDetail> findByHostAndKey(String hostId, String url) {
        final String _sql = "SELECT * FROM device WHERE hostId = (?) AND secondaryAreaId = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (hostId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, hostId);
        }
        _argIndex = 2;
        if (url == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, url);
        }
        final Cursor cursor = __db.query(_statement);
        try {
            final List<DeviceDetail> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final DeviceDetail entityId = cursorToEntity(cursor);
                _result.add(entityId);
            }
            return _result;
        } finally {
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countByKeys(String hostId, String secondaryAreaId) {
        final String _sql = "SELECT count(*) FROM device WHERE hostId = (?) AND secondaryAreaId = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (hostId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, hostId);
        }
        _argIndex = 2;
        if (secondaryAreaId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, secondaryAreaId);
        }
        final Cursor cursor = __db.query(_statement);
        try {
            final int _result;
            if (cursor.moveToFirst()) {
                _result = cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DeviceDetail> findAllForHost(String generateId) {
        final String _sql = "SELECT * FROM device WHERE deviceId LIKE (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (generateId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, generateId);
        }
        final Cursor cursor = __db.query(_statement);
        try {
            final List<DeviceDetail> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final DeviceDetail entityId = cursorToEntity(cursor);
                _result.add(entityId);
            }
            return _result;
        } finally {
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DeviceDetail> findDirty(String hostId) {
        final String _sql = "SELECT * FROM device WHERE hostId = (?) AND (secondaryAreaId is NULL OR secondaryAreaId == \"\")";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (hostId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, hostId);
        }
        final Cursor cursor = __db.query(_statement);
        try {
            final List<DeviceDetail> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final DeviceDetail entityId = cursorToEntity(cursor);
                _result.add(entityId);
            }
            return _result;
        } finally {
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countByKey(String hostId) {
        final String _sql = "SELECT count(*) FROM device WHERE hostId = (?) AND (secondaryAreaId is NULL OR secondaryAreaId == \"\")";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (hostId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, hostId);
        }
        final Cursor cursor = __db.query(_statement);
        try {
            final int _result;
            if (cursor.moveToFirst()) {
                _result = cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DeviceDetail> findByHost(String hostId) {
        final String _sql = "SELECT * FROM device WHERE hostId = (?) OR (hostId = '' AND communicationMode = 'wifi_cloud')";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (hostId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, hostId);
        }
        final Cursor cursor = __db.query(_statement);
        try {
            final List<DeviceDetail> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final DeviceDetail entityId = cursorToEntity(cursor);
                _result.add(entityId);
            }
            return _result;
        } finally {
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteByKey(String key) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByMac.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (key == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, key);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByMac.release(_stmt);
        }
    }

    @Override
    public void deleteByHost(String key) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (key == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, key);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows removed, which is discarded here.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public DeviceDetail findOne(String hostId, String dEffect) {
        final String _sql = "SELECT * FROM device WHERE hostId = (?) AND deviceName = (?) LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (hostId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, hostId);
        }
        _argIndex = 2;
        if (dEffect == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, dEffect);
        }
        final Cursor cursor = __db.query(_statement);
        try {
            if (cursor.moveToFirst()) {
                return cursorToEntity(cursor);
            } else {
                return null;
            }
        } finally {
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public DeviceDetail findByKeys(String hostId, String key01) {
        final String _sql = "SELECT * FROM device WHERE (hostId = (?) AND deviceId = (?))OR (deviceId = (?) AND hostId = '' AND communicationMode = 'wifi_cloud')LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        // key01 fills placeholders 2 and 3, because the SQL names deviceId in both OR branches.
        // For example, findByKeys("h1", "d1") matches d1 under h1, or d1 with hostId '' and mode
        // wifi_cloud; LIMIT 1 keeps whichever match SQLite yields first.
        int _argIndex = 1;
        if (hostId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, hostId);
        }
        _argIndex = 2;
        if (key01 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key01);
        }
        _argIndex = 3;
        if (key01 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key01);
        }
        final Cursor cursor = __db.query(_statement);
        try {
            if (cursor.moveToFirst()) {
                return cursorToEntity(cursor);
            } else {
                return null;
            }
        } finally {
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DeviceDetail> findAll() {
        final String _sql = "SELECT * FROM device WHERE deviceType = 'camera'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor cursor = __db.query(_statement);
        try {
            final List<DeviceDetail> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final DeviceDetail entityId = cursorToEntity(cursor);
                _result.add(entityId);
            }
            return _result;
        } finally {
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertRow(String input, String communicationMode, String hardwareVersion, String softwareVersion, String stackVersion, String manufacturerName, String modelId, String dateCode) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCommunication.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (communicationMode == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, communicationMode);
            }
            _argIndex = 2;
            if (hardwareVersion == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, hardwareVersion);
            }
            _argIndex = 3;
            if (softwareVersion == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, softwareVersion);
            }
            _argIndex = 4;
            if (stackVersion == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, stackVersion);
            }
            _argIndex = 5;
            if (manufacturerName == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, manufacturerName);
            }
            _argIndex = 6;
            if (modelId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, modelId);
            }
            _argIndex = 7;
            if (dateCode == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, dateCode);
            }
            _argIndex = 8;
            if (input == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, input);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateCommunication.release(_stmt);
        }
    }

    @Override
    public Integer findCodeByKeys(String url, String hostId) {
        final String _sql = "SELECT count(*) FROM device WHERE deviceId = (?) AND hostId = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (url == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, url);
        }
        _argIndex = 2;
        if (hostId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, hostId);
        }
        final Cursor cursor = __db.query(_statement);
        try {
            final Integer _result;
            // isNull guards the boxed result, so a NULL column maps to null rather than 0.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                _result = cursor.getInt(0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            cursor.close();
            _statement.release();
        }
    }

    /**
     * Maps the current cursor row to a new DeviceDetail. It reads only the current row and does
     * not move the cursor, so callers must position it first.
     */
    private DeviceDetail cursorToEntity(Cursor cursor) {

        // getColumnIndex returns -1 for a column the query did not select, which lets this mapper
        // handle partial projections as well as SELECT *. The indexes are looked up again for
        // every row.
        int _cursorIndexOfId = cursor.getColumnIndex("entityId");
        int _cursorIndexOfUid = cursor.getColumnIndex("deviceId");
        int _cursorIndexOfName = cursor.getColumnIndex("deviceName");
        int _cursorIndexOfType = cursor.getColumnIndex("deviceType");
        int _cursorIndexOfImg = cursor.getColumnIndex("deviceImg");
        int _cursorIndexOfStatus = cursor.getColumnIndex("status");
        int _cursorIndexOfOnline = cursor.getColumnIndex("online");
        int _cursorIndexOfNet = cursor.getColumnIndex("onNet");
        int _cursorIndexOfMode = cursor.getColumnIndex("communicationMode");
        int _cursorIndexOfHardware = cursor.getColumnIndex("hardwareVersion");
        int _cursorIndexOfWare = cursor.getColumnIndex("softwareVersion");
        int _cursorIndexOfStack = cursor.getColumnIndex("stackVersion");
        int _cursorIndexOfManufacturer = cursor.getColumnIndex("manufacturerName");
        int _cursorIndexOfModel = cursor.getColumnIndex("modelId");
        int _cursorIndexOfRssi = cursor.getColumnIndex("rssi");
        int _cursorIndexOfMac = cursor.getColumnIndex("mac");
        int _cursorIndexOfEp = cursor.getColumnIndex("ep");
        int _cursorIndexOfZone = cursor.getColumnIndex("zoneId");
        int _cursorIndexOfKey = cursor.getColumnIndex("primaryAreaId");
        int _cursorIndexOfNickName = cursor.getColumnIndex("primaryAreaName");
        int _cursorIndexOfKeys = cursor.getColumnIndex("secondaryAreaId");
        int _cursorIndexOfName2 = cursor.getColumnIndex("secondaryAreaName");
        int _cursorIndexOfMac2 = cursor.getColumnIndex("createDate");
        int _cursorIndexOfTime = cursor.getColumnIndex("dateCode");
        int _cursorIndexOfType2 = cursor.getColumnIndex("hostId");
        int _cursorIndexOfDate = cursor.getColumnIndex("content");


        // Setters run only for columns that are present, so absent fields keep whatever default a
        // new DeviceDetail gives them.
        DeviceDetail _entity = new DeviceDetail();
        if (_cursorIndexOfId != -1) {
            // entityId is the one column read as a number. All others are read as strings, and
            // getString returns null for a NULL column.
            _entity.setEntityId(cursor.getInt(_cursorIndexOfId));
        }
        if (_cursorIndexOfUid != -1) {
            _entity.setDeviceId(cursor.getString(_cursorIndexOfUid));
        }
        if (_cursorIndexOfName != -1) {
            _entity.setDeviceName(cursor.getString(_cursorIndexOfName));
        }
        if (_cursorIndexOfType != -1) {
            _entity.setDeviceType(cursor.getString(_cursorIndexOfType));
        }
        if (_cursorIndexOfImg != -1) {
            _entity.setDeviceImg(cursor.getString(_cursorIndexOfImg));
        }
        if (_cursorIndexOfStatus != -1) {
            _entity.setStatus(cursor.getString(_cursorIndexOfStatus));
        }
        if (_cursorIndexOfOnline != -1) {
            _entity.setOnline(cursor.getString(_cursorIndexOfOnline));
        }
        if (_cursorIndexOfNet != -1) {
            _entity.setOnNet(cursor.getString(_cursorIndexOfNet));
        }
        if (_cursorIndexOfMode != -1) {
            _entity.setCommunicationMode(cursor.getString(_cursorIndexOfMode));
        }
        if (_cursorIndexOfHardware != -1) {
            _entity.setHardwareVersion(cursor.getString(_cursorIndexOfHardware));
        }
        if (_cursorIndexOfWare != -1) {
            _entity.setSoftwareVersion(cursor.getString(_cursorIndexOfWare));
        }
        if (_cursorIndexOfStack != -1) {
            _entity.setStackVersion(cursor.getString(_cursorIndexOfStack));
        }
        if (_cursorIndexOfManufacturer != -1) {
            _entity.setManufacturerName(cursor.getString(_cursorIndexOfManufacturer));
        }
        if (_cursorIndexOfModel != -1) {
            _entity.setModelId(cursor.getString(_cursorIndexOfModel));
        }
        if (_cursorIndexOfRssi != -1) {
            _entity.setRssi(cursor.getString(_cursorIndexOfRssi));
        }
        if (_cursorIndexOfMac != -1) {
            _entity.setMac(cursor.getString(_cursorIndexOfMac));
        }
        if (_cursorIndexOfEp != -1) {
            _entity.setEp(cursor.getString(_cursorIndexOfEp));
        }
        if (_cursorIndexOfZone != -1) {
            _entity.setZoneId(cursor.getString(_cursorIndexOfZone));
        }
        if (_cursorIndexOfKey != -1) {
            _entity.setPrimaryAreaId(cursor.getString(_cursorIndexOfKey));
        }
        if (_cursorIndexOfNickName != -1) {
            _entity.setPrimaryAreaName(cursor.getString(_cursorIndexOfNickName));
        }
        if (_cursorIndexOfKeys != -1) {
            _entity.setSecondaryAreaId(cursor.getString(_cursorIndexOfKeys));
        }
        if (_cursorIndexOfName2 != -1) {
            _entity.setSecondaryAreaName(cursor.getString(_cursorIndexOfName2));
        }
        if (_cursorIndexOfMac2 != -1) {
            _entity.setCreateDate(cursor.getString(_cursorIndexOfMac2));
        }
        if (_cursorIndexOfTime != -1) {
            _entity.setDateCode(cursor.getString(_cursorIndexOfTime));
        }
        if (_cursorIndexOfType2 != -1) {
            _entity.setHostId(cursor.getString(_cursorIndexOfType2));
        }
        if (_cursorIndexOfDate != -1) {
            // content is read last, matching its position as placeholder 26 in the insert.
            _entity.setContent(cursor.getString(_cursorIndexOfDate));
        }
        return _entity;
    }
}
