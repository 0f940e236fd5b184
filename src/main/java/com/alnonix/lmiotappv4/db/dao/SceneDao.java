/*
 * Declares Room queries over the scene table, almost all scoped to one hostId. It covers lookups
 * by string id, by name and by secondary area, and counts and lists of scenes with no secondary
 * area. It also covers inserts that replace on conflict, whole-row updates, deletes, and a
 * statement that moves a scene to another secondary area. Several methods issue the same SQL under
 * different names and return the same rows for the same arguments.
 */
package com.alnonix.lmiotappv4.db.dao;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.alnonix.lmiotappv4.db.entity.RecordEntity;

import java.util.List;

/**
 * 场景数据访问
 */
@Dao
public interface SceneDao {

  @Delete
  void delete(RecordEntity record);

  /**
   * An equality test against NULL matches nothing in SQL. A null secondaryAreaId therefore returns
   * no rows, and unassigned scenes come from findUnassigned or getPendingScenes instead.
   */
  @Query("SELECT * FROM scene WHERE hostId = (:hostId) AND secondaryAreaId = (:secondaryAreaId)")
  List<RecordEntity> findBySecondaryArea(String hostId, String secondaryAreaId);

  @Query("SELECT * FROM scene WHERE hostId = (:hostId) AND id = (:id) LIMIT 1")
  RecordEntity findById(String hostId, String id);

  /**
   * hostIds is one String, so it fills the IN list as a single value. The string a,b matches only
   * a hostId that is literally a,b, not a or b.
   */
  @Query("SELECT * FROM scene WHERE hostId IN (:hostIds)")
  List<RecordEntity> findByHostIds(String hostIds);

  @Query("SELECT * FROM scene WHERE hostId = (:hostId) AND secondaryAreaId = (:secondaryAreaId)")
  List<RecordEntity> findBySecondaryAreaList(String hostId, String secondaryAreaId);

  /**
   * A scene counts as unassigned when its secondaryAreaId is NULL or blank. count(*) always yields
   * one row, so a host with no such scenes gives 0.
   */
  @Query("SELECT count(*) FROM scene WHERE hostId = (:hostId) AND (secondaryAreaId is NULL OR secondaryAreaId == \"\")")
  int countUnassigned(String hostId);

  @Insert(onConflict = REPLACE)
  void insertAll(RecordEntity... records);

  @Update
  void updateAll(RecordEntity... records);

  /**
   * The bound String is one value inside IN, so only rows whose id equals it exactly are deleted.
   * This method keys on the string id, while delete(RecordEntity) keys on entityId.
   */
  @Query("DELETE FROM scene WHERE id IN (:id)")
  void deleteById(String id);

  @Query("DELETE FROM scene")
  void deleteAll();

  /**
   * Matches on id alone with no hostId condition, so every row with that id is moved, whatever its
   * host.
   */
  @Query("UPDATE scene SET secondaryAreaId = (:secondaryAreaId) , secondaryAreaName = (:secondaryAreaName) WHERE id = (:id)")
  void updateSecondaryArea(String id, String secondaryAreaId, String secondaryAreaName);

  @Query("SELECT * FROM scene WHERE hostId = (:hostId) AND (secondaryAreaId is NULL OR secondaryAreaId == \"\")")
  List<RecordEntity> findUnassigned(String hostId);

  @Query("SELECT * FROM scene WHERE hostId = (:hostId) AND name = (:name) LIMIT 1")
  RecordEntity findByHostAndName(String hostId, String name);

  @Insert(onConflict = REPLACE)
  void insert(RecordEntity... records);

  @Query("SELECT count(*) FROM scene WHERE hostId = (:hostId) AND (secondaryAreaId is NULL OR secondaryAreaId == \"\")")
  int countByHostId(String hostId);

  @Query("SELECT * FROM scene WHERE hostId IN (:hostId)")
  List<RecordEntity> findByHost(String hostId);

  @Query("SELECT * FROM scene WHERE hostId IN (:hostId)")
  List<RecordEntity> getAll(String hostId);

  @Query("SELECT * FROM scene WHERE hostId IN (:hostId)")
  List<RecordEntity> getByHostId(String hostId);

  @Query("SELECT * FROM scene WHERE hostId IN (:hostId)")
  List<RecordEntity> getScenesByHostId(String hostId);

  @Query("SELECT * FROM scene WHERE hostId IN (:hostId)")
  List<RecordEntity> getRecordsByHostId(String hostId);

  @Query("SELECT * FROM scene WHERE hostId = (:hostId) AND id = (:id) LIMIT 1")
  RecordEntity findRecord(String hostId, String id);

  @Query("SELECT * FROM scene WHERE hostId = (:hostId) AND id = (:id) LIMIT 1")
  RecordEntity findScene(String hostId, String id);

  @Query("SELECT * FROM scene WHERE hostId = (:hostId) AND secondaryAreaId = (:secondaryAreaId)")
  List<RecordEntity> getByArea(String hostId, String secondaryAreaId);

  @Query("SELECT * FROM scene WHERE hostId = (:hostId) AND name = (:name) LIMIT 1")
  RecordEntity findByName(String hostId, String name);

  @Query("UPDATE scene SET secondaryAreaId = (:secondaryAreaId) , secondaryAreaName = (:secondaryAreaName) WHERE id = (:id)")
  void updateArea(String id, String secondaryAreaId, String secondaryAreaName);

  @Query("SELECT * FROM scene WHERE hostId = (:hostId) AND (secondaryAreaId is NULL OR secondaryAreaId == \"\")")
  List<RecordEntity> getPendingScenes(String hostId);

}
