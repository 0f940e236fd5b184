/*
 * Declares the Room reads and writes on the host table, whose rows map to SceneConfig objects.
 * Each :id placeholder is bound from the method's id parameter, and the single-column updates and
 * id deletes select rows by the id column, not by entityId.
 */
package com.alnonix.lmiotappv4.db.dao;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.alnonix.lmiotappv4.db.entity.SceneConfig;

import java.util.List;

@Dao
public interface HostDao {
    /**
     * The selected column is aliased to target. Room hands back the userTypeCode of the matching
     * host, or null when no row matches.
     */
    @Query("select userTypeCode as target from host where id = (:id)")
    String getUserTypeCode(String id);

    @Query("SELECT count(*) FROM host WHERE id = (:id)")
    int countById(String id);

    @Query("SELECT * FROM host")
    List<SceneConfig> getAll();

    @Query("SELECT * FROM host WHERE  id = (:id) LIMIT 1")
    SceneConfig get(String id);

    /**
     * With REPLACE, a row that conflicts on a unique key is removed and the new one written.
     * Several configs can be passed in one call.
     */
    @Insert(onConflict = REPLACE)
    void insert(SceneConfig... model);

    /**
     * Room matches each passed entity to its row by primary key.
     */
    @Delete
    void delete(SceneConfig... model);

    @Query("UPDATE host SET name = (:newName) WHERE id = (:id)")
    void updateName(String id, String newName);

    @Query("UPDATE host SET homeName = (:newHomeName) WHERE id = (:id)")
    void updateHomeName(String id, String newHomeName);

    /**
     * Sets both columns in one statement, so this method never changes usable without also writing
     * online.
     */
    @Query("UPDATE host SET usable = (:usable) , online = (:online)WHERE id = (:id)")
    void updateUsableAndOnline(String id, String usable, String online);

    @Query("UPDATE host SET userTypeCode = (:newTypeCode) WHERE id = (:id)")
    void updateUserTypeCode(String id, String newTypeCode);

    @Query("UPDATE host SET hostIp = (:newHostIp) WHERE id = (:id)")
    void updateHostIp(String id, String newHostIp);

    /**
     * IN with a single bound value matches only that one id string, the same as equality.
     */
    @Query("DELETE FROM host WHERE id IN (:id)")
    void deleteById(String id);

    @Query("DELETE FROM host")
    void deleteAll();

    @Update
    void update(SceneConfig... model);

    /**
     * Runs the same SQL as countById. A result of 0 means no host has that id.
     */
    @Query("SELECT count(*) FROM host WHERE id = (:id)")
    int count(String id);

    /**
     * Returns the userTypeCode column, exactly as getUserTypeCode does.
     */
    @Query("select userTypeCode as target from host where id = (:id)")
    String getUserName(String id);

    /**
     * updateIpAddress, updateStatus, updateUserRights and deleteByHostId run the same statements
     * as updateHostIp, updateUsableAndOnline, updateUserTypeCode and deleteById.
     */
    @Query("UPDATE host SET hostIp = (:newHostIp) WHERE id = (:id)")
    void updateIpAddress(String id, String newHostIp);

    @Query("UPDATE host SET usable = (:usable) , online = (:online)WHERE id = (:id)")
    void updateStatus(String id, String usable, String online);

    @Query("UPDATE host SET userTypeCode = (:newTypeCode) WHERE id = (:id)")
    void updateUserRights(String id, String newTypeCode);

    @Query("DELETE FROM host WHERE id IN (:id)")
    void deleteByHostId(String id);
}
