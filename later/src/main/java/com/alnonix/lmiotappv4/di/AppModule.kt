/*
 * Hilt module installed in the singleton component. It provides the Room database, its eight DAOs,
 * a Gson, the MQTT manager and a BleJDLockApi. Each DAO provider asks for the AppDatabase, so
 * every DAO comes from the one singleton database. The Gson provider fills a shared holder on
 * first use so later calls reuse it.
 */
package com.alnonix.lmiotappv4.di

import android.content.Context
import androidx.room.Room
import com.alnonix.alnonix_mqtt_sdk.MqttManager
import com.alnonix.lmiotappv4.persistence.AppDatabase
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.taltatro.device.ble.jdlock.BleJDLockApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import utils.AppTypeAdapterFactory
import utils.GsonHolder
import javax.inject.Singleton

/** What the app's classes are handed: the database and its DAOs, the shared Gson, the SDKs' entry points. */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Singleton, so one Room instance backs all DAOs; a schema version change needs migrations
     * added to this builder, or Room fails to open the database.
     */
    @Provides
    @Singleton
    fun database(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "app_database").build()

    /**
     * Unscoped, so Hilt calls this for each injection, but the DAO always comes from the same
     * singleton database.
     */
    @Provides
    fun deviceDao(database: AppDatabase) = database.deviceDao()

    @Provides
    fun roomDao(database: AppDatabase) = database.roomDao()

    @Provides
    fun hostDao(database: AppDatabase) = database.hostDao()

    @Provides
    fun hostStatusDao(database: AppDatabase) = database.hostStatusDao()

    @Provides
    fun areaDao(database: AppDatabase) = database.areaDao()

    @Provides
    fun sceneDao(database: AppDatabase) = database.sceneDao()

    @Provides
    fun voiceDao(database: AppDatabase) = database.voiceDao()

    @Provides
    fun homeItemDao(database: AppDatabase) = database.homeItemDao()

    /**
     * Not scoped by Hilt; reuse comes from GsonHolder.gson. While that is null, a Gson with
     * AppTypeAdapterFactory is built and stored, and later calls return the stored one.
     */
    @Provides
    fun gson(): Gson = GsonHolder.gson
        ?: GsonBuilder().registerTypeAdapterFactory(AppTypeAdapterFactory()).create().also { GsonHolder.gson = it }

    /**
     * Delegates to the SDK's own getInstance instead of scoping it here.
     */
    @Provides
    fun mqttManager(): MqttManager = MqttManager.getInstance()

    /**
     * Singleton, so every injection point shares one BleJDLockApi.
     */
    @Provides
    @Singleton
    fun bleJDLockApi() = BleJDLockApi()
}
