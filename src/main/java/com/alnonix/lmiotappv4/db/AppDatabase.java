/*
 * Room database that keeps local copies of records, device details and states, scene configs, list
 * items and home items, opened once per process through a lazily built singleton. getDatabase
 * builds it against the MyApp context with schema migrations registered up to version 4. The
 * abstract getters and their alias methods hand out the DAOs that the rest of the app queries.
 */
package com.alnonix.lmiotappv4.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.support.annotation.NonNull;

import com.alnonix.lmiotappv4.MyApp;
import com.alnonix.lmiotappv4.db.dao.AreaDao;
import com.alnonix.lmiotappv4.db.dao.HomeItemDao;
import com.alnonix.lmiotappv4.db.dao.HostDao;
import com.alnonix.lmiotappv4.db.dao.ItemDao;
import com.alnonix.lmiotappv4.db.dao.ModelDao;
import com.alnonix.lmiotappv4.db.dao.SceneDao;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.db.entity.DeviceState2;
import com.alnonix.lmiotappv4.db.entity.HomeItem;
import com.alnonix.lmiotappv4.db.entity.ListItemEntity;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;

@Database(entities = {RecordEntity.class, DeviceDetail.class, DeviceState2.class, SceneConfig.class,
        ListItemEntity.class, HomeItem.class}, version = 4, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // Marked volatile so the double-checked locking in getDatabase publishes a fully built
    // instance to other threads.
    private static volatile AppDatabase INSTANCE;


    // Name of the file Room opens in the app's database directory; changing it opens a new, empty
    // database instead of migrating the old one.
    private static final String dbName = "alnonix-56462.db";

    /**
     * 从 1 升级至 2 的迁移
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // 直接进行SQL操作，添加新字段
            database.execSQL("ALTER TABLE home_item ADD COLUMN status TEXT");
            database.execSQL("ALTER TABLE home_item ADD COLUMN online TEXT");
            database.execSQL("ALTER TABLE home_item ADD COLUMN onNet TEXT");
        }
    };
    // Every migration only adds nullable TEXT columns, so existing rows keep their data and hold
    // null in the new fields. Column names and types must match the entity fields, or Room's
    // schema check fails when the database is opened.
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // 直接进行SQL操作，添加新字段
            database.execSQL("ALTER TABLE device ADD COLUMN content TEXT");
        }
    };
    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // 直接进行SQL操作，添加新字段
            database.execSQL("ALTER TABLE device ADD COLUMN dateCode TEXT");
        }
    };


    public static AppDatabase getDatabase() {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    // A version-1 file is upgraded by running 1 to 2, 2 to 3 and 3 to 4 in order;
                    // without a full path to version 4, Room throws on open.
                    // allowMainThreadQueries lets DAO calls run on the UI thread without Room's
                    // main-thread check.
                    INSTANCE = Room.databaseBuilder(MyApp.getInstance(), AppDatabase.class,
                            dbName)
                            .allowMainThreadQueries()
                            .addMigrations(MIGRATION_1_2)
                            .addMigrations(MIGRATION_2_3)
                            .addMigrations(MIGRATION_3_4)
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    public static AppDatabase getInstance() {
        return getDatabase();
    }

    /**
     * 如果需要个多的表则为其添加对应的抽象方法就可以了
     */
    public abstract HostDao getHostDao();

    public abstract SceneDao getSceneDao();

    public abstract ItemDao getItemDao();


    public abstract HomeItemDao getHomeItemDao();


    public abstract ModelDao getDeviceDao();

    public abstract AreaDao getAreaDao();

    // Each alias only forwards to an abstract getter, and several share one DAO: sceneDao and
    // recordDao both return the SceneDao, and deviceDao and deviceDetailDao both return the
    // ModelDao.
    public HostDao sceneConfigDao() {
        return getHostDao();
    }

    public SceneDao sceneDao() {
        return getSceneDao();
    }

    public SceneDao recordDao() {
        return getSceneDao();
    }

    public ItemDao listItemDao() {
        return getItemDao();
    }

    public HomeItemDao homeItemDao() {
        return getHomeItemDao();
    }

    public ModelDao deviceDao() {
        return getDeviceDao();
    }

    public ModelDao deviceDetailDao() {
        return getDeviceDao();
    }

    public AreaDao areaDao() {
        return getAreaDao();
    }
}
