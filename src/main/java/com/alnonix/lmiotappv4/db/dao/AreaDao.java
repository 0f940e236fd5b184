/*
 * Declares Room queries on the area table, which holds a two-level tree for each host: rows whose
 * parentId is '-99' are roots, and all other rows hang under a parent id. Many methods share
 * identical SQL under different names, so changing one query leaves its twins unchanged.
 */
package com.alnonix.lmiotappv4.db.dao;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.alnonix.lmiotappv4.db.entity.DeviceState2;

import java.util.List;

/**
 * Room generates the implementation from these annotations. hostId IN (:hostId) with a single
 * string argument matches like plain equality.
 */
@Dao
public interface AreaDao {
    // 获取当前主机下的根节点数据
    @Query("SELECT * FROM area WHERE hostId IN (:hostId) AND parentId = ('-99')")
    List<DeviceState2> findRootAreas(String hostId);

    // 获取当前主机下的相应父节点对应的子节点
    @Query("SELECT * FROM area WHERE hostId = (:hostId) AND parentId = (:parentId) AND parentId != ('-99')")
    List<DeviceState2> findChildren(String hostId, String parentId);

    // 获取当前主机下的非根节点数据
    @Query("SELECT * FROM area WHERE hostId IN (:hostId) AND parentId != ('-99')")
    List<DeviceState2> findNonRootAreas(String hostId);

    /**
     * Roots are excluded, so asking for a root's id returns null rather than that row.
     */
    @Query("SELECT * FROM area WHERE hostId = (:hostId) AND id = (:id) AND parentId != ('-99') LIMIT 1")
    DeviceState2 findById(String hostId, String id);

    /**
     * A row that conflicts on a unique key is replaced, not kept.
     */
    @Insert(onConflict = REPLACE)
    void insert(DeviceState2... areas);

    // 通过 id 删除数据
    @Query("DELETE FROM area WHERE hostId = (:hostId) AND id = (:id)")
    void deleteById(String hostId, String id);

    // 通过 name 删除根节点数据
    @Query("DELETE FROM area WHERE hostId = (:hostId) AND name = (:name) AND parentId = ('-99')")
    void deleteByName(String hostId, String name);

    // 统计同一主机根节点下的同名 name
    @Query("SELECT count(*) FROM area WHERE hostId = (:hostId) AND name = (:name) AND parentId = ('-99')")
    int countByName(String hostId, String name);

    // 修改区域名字
    @Query("UPDATE area SET name = (:name) WHERE hostId = (:hostId) AND id = (:areaId)")
    void updateName(String hostId, String areaId, String name);

    /**
     * Clears the areas of every host, not just one.
     */
    @Query("DELETE FROM area")
    void deleteAll();

    /**
     * Same SQL as findRootAreas.
     */
    @Query("SELECT * FROM area WHERE hostId IN (:hostId) AND parentId = ('-99')")
    List<DeviceState2> getPrimaryAreas(String hostId);

    /**
     * Same SQL as findChildren. Passing '-99' as parentId returns nothing, since the two parentId
     * conditions exclude each other.
     */
    @Query("SELECT * FROM area WHERE hostId = (:hostId) AND parentId = (:parentId) AND parentId != ('-99')")
    List<DeviceState2> getSecondaryAreas(String hostId, String parentId);

    /**
     * Same SQL as countByName.
     */
    @Query("SELECT count(*) FROM area WHERE hostId = (:hostId) AND name = (:name) AND parentId = ('-99')")
    int countPrimaryAreas(String hostId, String name);

    /**
     * Same SQL as deleteByName: it removes every root with that name under the host.
     */
    @Query("DELETE FROM area WHERE hostId = (:hostId) AND name = (:name) AND parentId = ('-99')")
    void deletePrimaryAreas(String hostId, String name);

    /**
     * findArea and findState below run the same SQL as findById.
     */
    @Query("SELECT * FROM area WHERE hostId = (:hostId) AND id = (:id) AND parentId != ('-99') LIMIT 1")
    DeviceState2 findArea(String hostId, String id);

    @Query("SELECT * FROM area WHERE hostId = (:hostId) AND id = (:id) AND parentId != ('-99') LIMIT 1")
    DeviceState2 findState(String hostId, String id);

    /**
     * This method and the next four run the same SQL as findNonRootAreas, returning every child
     * area of the host.
     */
    @Query("SELECT * FROM area WHERE hostId IN (:hostId) AND parentId != ('-99')")
    List<DeviceState2> getByHostId(String hostId);

    @Query("SELECT * FROM area WHERE hostId IN (:hostId) AND parentId != ('-99')")
    List<DeviceState2> getItems(String hostId);

    @Query("SELECT * FROM area WHERE hostId IN (:hostId) AND parentId != ('-99')")
    List<DeviceState2> getAllByHostId(String hostId);

    @Query("SELECT * FROM area WHERE hostId IN (:hostId) AND parentId != ('-99')")
    List<DeviceState2> getAllSecondaryAreas(String hostId);

    @Query("SELECT * FROM area WHERE hostId IN (:hostId) AND parentId != ('-99')")
    List<DeviceState2> getSecondAreas(String hostId);
}
