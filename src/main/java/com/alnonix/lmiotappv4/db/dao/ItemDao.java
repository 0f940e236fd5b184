/*
 * Declares Room queries over the voice table: row lookups by hostId, by command text and by
 * entityId, inserts, updates and deletes, and an update that sets only the isEnable flag of one
 * row.
 */
package com.alnonix.lmiotappv4.db.dao;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.alnonix.lmiotappv4.db.entity.ListItemEntity;

import java.util.List;

@Dao
public interface ItemDao {

  /**
   * host binds as one value, so only a hostId equal to the whole argument matches.
   */
  @Query("SELECT * FROM voice WHERE hostId = (:host)")
  List<ListItemEntity> getAllByHost(String host);

  /**
   * LIMIT 1 returns at most one row. If several rows share a command, no ORDER BY fixes which one
   * comes back. If no row matches, the result is null.
   */
  @Query("SELECT * FROM voice WHERE command = (:name) LIMIT 1")
  ListItemEntity findByName(String name);

  @Insert(onConflict = REPLACE)
  void insert(ListItemEntity... items);

  /**
   * With no conflict strategy, Room aborts on a key clash and the call fails. This differs from
   * insert, which replaces the existing row.
   */
  @Insert
  void insertAll(ListItemEntity ... items);

  @Query("UPDATE voice SET isEnable = (:flag) WHERE entityId = (:id)")
  void updateFlag(int id, boolean flag);

  @Delete
  void delete(ListItemEntity item);

  @Query("SELECT * FROM voice WHERE entityId = (:id) LIMIT 1")
  ListItemEntity getById(int id);

  @Query("SELECT * FROM voice WHERE hostId = (:hostId)")
  List<ListItemEntity> getAll(String hostId);

  @Query("SELECT * FROM voice WHERE command = (:text) LIMIT 1")
  ListItemEntity findByText(String text);

  @Update
  void update(ListItemEntity item);

  @Query("UPDATE voice SET isEnable = (:enabled) WHERE entityId = (:id)")
  void updateEnabled(int id, boolean enabled);

}
