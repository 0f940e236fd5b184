/*
 * Declares Room queries on the home_item table, whose rows are keyed by id and listed for each
 * host in the order of the `order` column. Several methods share the same SQL under different
 * names. Three of them, named for inserting or updating by fields, run one UPDATE that changes
 * only rows already present.
 */
package com.alnonix.lmiotappv4.db.dao;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.alnonix.lmiotappv4.db.entity.HomeItem;

import java.util.List;

@Dao
public interface HomeItemDao {
    /**
     * `order` is quoted with backticks because ORDER is an SQL keyword.
     */
    @Query("SELECT * FROM home_item WHERE hostId = (:hostId) ORDER BY `order`")
    List<HomeItem> findByHost(String hostId);

    @Query("SELECT * FROM home_item WHERE hostId = (:hostId) AND itemType = (:itemType) ORDER BY `order`")
    public abstract List<HomeItem> findByHostAndType(String hostId, int itemType);

    /**
     * A conflicting row is replaced as a whole.
     */
    @Insert(onConflict = REPLACE)
    public abstract void insert(HomeItem... homeItem);

    /**
     * Counts rows by id only, whatever their host.
     */
    @Query("SELECT count(*) FROM home_item WHERE id = (:id)")
    public abstract Integer countByHost(String id);

    /**
     * Although it is named as an insert, this is an UPDATE: when no row has the given id, nothing
     * is written and no error is raised. It returns void, so callers cannot tell whether a row
     * changed.
     */
    @Query("UPDATE home_item SET name = (:name), icon = (:icon), areaName = (:areaName), online = (:online), onNet = (:onNet)WHERE id = (:id)")
    public abstract void insertFromFields(String id, String name, String icon, String areaName, String online, String onNet);

    @Query("SELECT count(*) FROM home_item")
    public abstract Integer getCount();

    /**
     * Room matches the rows to delete by primary key.
     */
    @Delete
    public abstract void deleteItems(HomeItem... homeItems);

    @Insert(onConflict = REPLACE)
    public abstract void insertAll(HomeItem... homeItems);

    /**
     * Clears the items of every host.
     */
    @Query("DELETE FROM home_item")
    public abstract void deleteAll();

    /**
     * Returns null when no row matches.
     */
    @Query("SELECT * FROM home_item WHERE id = (:id) LIMIT 1")
    public abstract HomeItem findById(String id);

    @Query("DELETE FROM home_item WHERE id = (:id)")
    public abstract void deleteById(String id);

    /**
     * Same SQL as deleteByHostId below.
     */
    @Query("DELETE FROM home_item WHERE hostId = (:hostId)")
    public abstract void deleteByHost(String hostId);

    @Query("SELECT * FROM home_item WHERE hostId = (:hostId) ORDER BY `order`")
    List<HomeItem> getHomeItems(String hostId);

    @Query("SELECT * FROM home_item WHERE hostId = (:hostId) ORDER BY `order`")
    List<HomeItem> getByHostId(String hostId);

    @Query("SELECT * FROM home_item WHERE hostId = (:hostId) AND itemType = (:itemType) ORDER BY `order`")
    List<HomeItem> getByHostIdAndType(String hostId, int itemType);

    @Query("SELECT * FROM home_item WHERE id = (:id) LIMIT 1")
    HomeItem getByDeviceId(String id);

    /**
     * countById, countByKey and countByObjectId all count by the id column.
     */
    @Query("SELECT count(*) FROM home_item WHERE id = (:id)")
    int countById(String id);

    @Query("SELECT count(*) FROM home_item WHERE id = (:id)")
    int countByKey(String id);

    @Query("SELECT count(*) FROM home_item WHERE id = (:id)")
    int countByObjectId(String id);

    /**
     * Rows are matched by primary key, so an item with no stored row changes nothing.
     */
    @Update
    void update(HomeItem... homeItems);

    @Delete
    void delete(HomeItem... homeItems);

    @Query("DELETE FROM home_item WHERE hostId = (:hostId)")
    void deleteByHostId(String hostId);

    @Query("DELETE FROM home_item WHERE id = (:id)")
    void deleteByObjectId(String id);

    @Query("DELETE FROM home_item WHERE id = (:id)")
    void deleteByDeviceId(String id);

    /**
     * updateItem and the insert overload below run the same UPDATE as insertFromFields.
     */
    @Query("UPDATE home_item SET name = (:name), icon = (:icon), areaName = (:areaName), online = (:online), onNet = (:onNet)WHERE id = (:id)")
    void updateItem(String id, String name, String icon, String areaName, String online, String onNet);

    @Query("UPDATE home_item SET name = (:name), icon = (:icon), areaName = (:areaName), online = (:online), onNet = (:onNet)WHERE id = (:id)")
    void insert(String id, String name, String icon, String areaName, String online, String onNet);
}
