package com.alnonix.lmiotappv4.persistence

import androidx.room.RoomDatabase

import dao.AlarmDao
import dao.DeviceDao
import dao.GroupDao
import dao.RoomDao
import dao.SceneDao
import dao.TimerDao

/**
 * Room generates the implementation of this database and of each DAO accessor.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun roomDao(): RoomDao
    abstract fun sceneDao(): SceneDao
    abstract fun groupDao(): GroupDao
    abstract fun timerDao(): TimerDao
    abstract fun alarmDao(): AlarmDao
    abstract fun deviceDao(): DeviceDao
}
