package com.alnonix.lmiotappv4.db.dao;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.alnonix.lmiotappv4.db.entity.ListItemEntity;

import java.util.List;

@Dao
public interface ItemDao {

  /**
   * host binds as one value, so IN matches only an ip equal to the whole argument.
   */
  @Query("SELECT * FROM listitem WHERE ip IN (:host)")
  List<ListItemEntity> getAllByHost(String host);

  @Query("SELECT * FROM listitem WHERE name = (:name) LIMIT 1")
  ListItemEntity findByName(String name);

  @Insert(onConflict = REPLACE)
  void insert(ListItemEntity item);

  /**
   * Uses Room's default ABORT, unlike insert, so one existing key fails the whole call.
   */
  @Insert
  void insertAll(ListItemEntity ... items);

  @Query("UPDATE listitem SET flag = (:flag) WHERE id = (:id)")
  void updateFlag(int id, boolean flag);

  @Delete
  void delete(ListItemEntity item);

  @Query("SELECT * FROM listitem WHERE id = (:id) LIMIT 1")
  ListItemEntity getById(int id);

}
