/*
 * Copies hosts and home-screen items from an SQLite file at a fixed path into the app database,
 * then clears the LOAD_OLD_VERSION_DATA_1 preference flag. Rows from SAVE_HOST_BEAN become
 * SceneConfig records through the host DAO. Rows from SAVE_TOP_BEAN become HomeItem records
 * through the home item DAO. Each record is updated if its id is already counted, otherwise
 * inserted. The flag is also cleared when the file is absent; an exception is logged and leaves
 * the flag as it was.
 */
package com.alnonix.lmiotappv4.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.HomeItem;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import java.io.File;

public class LoadOldVersionDataService extends IntentService {

    public LoadOldVersionDataService() {
        super("LoadOldVersionDataService");
    }

    private void migrateOldData() {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        Cursor hostCursor = null;
        try {
            File file = new File("/data/data/com.alnonix.zigbee_four/databases/recluse-db");
            // With no file there is nothing to copy, so the flag is cleared and the method returns
            // before opening anything.
            if (!file.exists()) {
                PreferenceUtils.putBoolean3(this, "LOAD_OLD_VERSION_DATA_1", false);
                return;
            }
            // Runs only after the existence check, so openOrCreateDatabase never creates an empty
            // file at this path.
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
            hostCursor = database.rawQuery("SELECT * FROM SAVE_HOST_BEAN", null);
            while (hostCursor.moveToNext()) {
                String HOST_ID = hostCursor.getString(hostCursor.getColumnIndex("HOST_ID"));
                String HOST_NAME = hostCursor.getString(hostCursor.getColumnIndex("HOST_NAME"));
                String USER_TYPE_CODE = hostCursor.getString(hostCursor.getColumnIndex("USER_TYPE_CODE"));
                String USABLE_FLAG = hostCursor.getString(hostCursor.getColumnIndex("USABLE_FLAG"));
                String ONLINE_FLAG = hostCursor.getString(hostCursor.getColumnIndex("ONLINE_FLAG"));
                String HOST_IP = hostCursor.getString(hostCursor.getColumnIndex("HOST_IP"));
                String USER_NUM = hostCursor.getString(hostCursor.getColumnIndex("USER_NUM"));
                String HOME_NAME = hostCursor.getString(hostCursor.getColumnIndex("HOME_NAME"));
                // Host rows without HOST_ID are skipped; the other columns may be null and are
                // copied as they are.
                if (TextUtils.isEmpty(HOST_ID)) continue;
                SceneConfig host = new SceneConfig();
                // HOST_ID goes into the name field and is also the key passed to countById below.
                host.setName(HOST_ID);
                host.setScheme(HOST_NAME);
                host.setIcon(USER_TYPE_CODE);
                host.setRemark(USABLE_FLAG);
                host.setGroup(ONLINE_FLAG);
                host.setOwner(HOST_IP);
                host.setPrefix(USER_NUM);
                host.setSuffix(HOME_NAME);
                // A host id that is already counted is updated instead of being inserted again.
                if (AppDatabase.getDatabase().getHostDao().countById(HOST_ID) > 0) {
                    AppDatabase.getDatabase().getHostDao().update(host);
                } else {
                    AppDatabase.getDatabase().getHostDao().insert(host);
                }
            }
            cursor = database.rawQuery("SELECT * FROM SAVE_TOP_BEAN", null);
            while (cursor.moveToNext()) {
                String HOST_ID = cursor.getString(cursor.getColumnIndex("HOST_ID"));
                int OBJ_TYPE = cursor.getInt(cursor.getColumnIndex("OBJ_TYPE"));
                String OBJ_ID = cursor.getString(cursor.getColumnIndex("OBJ_ID"));
                String OBJ_NAME = cursor.getString(cursor.getColumnIndex("OBJ_NAME"));
                String OBJ_IMG_CODE = cursor.getString(cursor.getColumnIndex("OBJ_IMG_CODE"));
                // Items missing a host id, object id, name or image code are skipped.
                if (TextUtils.isEmpty(HOST_ID)
                        || TextUtils.isEmpty(OBJ_ID)
                        || TextUtils.isEmpty(OBJ_NAME)
                        || TextUtils.isEmpty(OBJ_IMG_CODE)) continue;
                // The constructor takes object type and host id; OBJ_ID, OBJ_IMG_CODE and OBJ_NAME
                // go into description, title and extra, and OBJ_ID is the id counted below.
                HomeItem item = new HomeItem(OBJ_TYPE, HOST_ID);
                item.setDescription(OBJ_ID);
                item.setTitle(OBJ_IMG_CODE);
                item.setExtra(OBJ_NAME);
                if (AppDatabase.getDatabase().getHomeItemDao().countById(OBJ_ID) > 0) {
                    AppDatabase.getDatabase().getHomeItemDao().update(item);
                } else {
                    AppDatabase.getDatabase().getHomeItemDao().insertAll(new HomeItem[]{item});
                }
            }
            // Reached only after both tables are copied; an exception thrown earlier skips it.
            PreferenceUtils.putBoolean3(this, "LOAD_OLD_VERSION_DATA_1", false);
        } catch (Exception e) {
            Logger.e(e, "loadOldVersionData");
        } finally {
            // Runs after success, early return or failure alike; each null check covers a cursor
            // or database that was never opened.
            if (cursor != null)
                cursor.close();
            if (hostCursor != null)
                hostCursor.close();
            if (database != null)
                database.close();
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        migrateOldData();
    }
}
