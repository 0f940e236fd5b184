/*
 * Declares the app's Room database: six entity tables at schema version 8, with no schema file
 * exported, and eight abstract DAO accessors that callers use to reach those tables.
 */
package com.alnonix.lmiotappv4.persistence

import androidx.room.Database
import androidx.room.RoomDatabase
import com.alnonix.lmiotappv4.model.Area
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.model.HomeItem
import com.alnonix.lmiotappv4.model.Host
import com.alnonix.lmiotappv4.model.Scene
import com.alnonix.lmiotappv4.model.Voice

import dao.AreaDao
import dao.DeviceDao
import dao.HomeItemDao
import dao.HostDao
import dao.HostStatusDao
import dao.RoomDao
import dao.SceneDao
import dao.VoiceDao

/**
 * Room generates the implementation of this database and of each DAO accessor.
 */
@Database(
    entities = [Area::class, Device::class, HomeItem::class, Host::class, Scene::class, Voice::class],
    version = 8,
    exportSchema = false
)
/**
 * Any change to an entity's columns needs the version raised, or Room refuses to open the existing
 * database.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun roomDao(): RoomDao
    abstract fun sceneDao(): SceneDao
    abstract fun areaDao(): AreaDao
    abstract fun hostDao(): HostDao
    abstract fun voiceDao(): VoiceDao
    abstract fun deviceDao(): DeviceDao
    abstract fun homeItemDao(): HomeItemDao
    abstract fun hostStatusDao(): HostStatusDao
}
