/*
 * Holds the state for one lock's control screen. Each private mutable shared flow is paired with a
 * public read-only flow that observers collect. A selected device id drives a live database
 * observation of that device. Per-device password JSON and the bound-lock id string are kept in a
 * preferences store. Passwords are stored under a key built from the device id string itself. The
 * companion holds the save logic so it can run without a view model instance, and the instance
 * method delegates to it.
 */
package com.alnonix.lmiotappv4.ui.device.control.vm

import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModel
import com.google.gson.GsonBuilder
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock.JDLockPasswordRecv
import dagger.hilt.android.lifecycle.HiltViewModel
import datastore.PreferencesDataStore
import javax.inject.Inject
import utils.AppTypeAdapterFactory
import utils.GsonHolder
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import repository.DeviceJDLockRepository
import repository.DeviceRepository
import result.ApiResult

@HiltViewModel
class DeviceControlJDLockViewModel @Inject constructor(
    private val deviceRepository: DeviceRepository,
    private val deviceJDLockRepository: DeviceJDLockRepository,
) : ViewModel() {

    /**
     * The private flow is the write side; the public value declared beside it is what the UI
     * collects.
     */
    private val passwordRequestFlow = MutableSharedFlow<ApiResult<Unit>>()
    val passwordRequestResults = passwordRequestFlow.asRepositoryResultSharedFlow()

    private val passwordRecvFlow = MutableSharedFlow<ApiResult<JDLockPasswordRecv>>()
    val passwordRecvResults = passwordRecvFlow.asRepositoryResultSharedFlow()

    private val stringRequestFlow = MutableSharedFlow<ApiResult<String>>()
    val stringRequestResults = stringRequestFlow.asRepositoryResultSharedFlow()

    private val resultRequestFlow = MutableSharedFlow<ApiResult<Unit>>()
    /**
     * Unlike the other four flows, this one is exposed through asSharedFlow rather than
     * asRepositoryResultSharedFlow.
     */
    val resultRequestReadOnly = resultRequestFlow.asSharedFlow()

    private val statusRequestFlow = MutableSharedFlow<ApiResult<Unit>>()
    val statusRequestResults = statusRequestFlow.asRepositoryResultSharedFlow()


    /**
     * Stays null until a screen assigns a device id; passwordState emits nothing before that.
     */
    val selectedDeviceId = MutableStateFlow<String?>(null)

    /**
     * filterNotNull skips null, and flatMapLatest cancels the previous observeById when the id
     * changes, so after switching from device "a" to "b" only rows for "b" are emitted.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val passwordState =
        selectedDeviceId.filterNotNull().flatMapLatest { deviceRepository.database.deviceDao().observeById(it) }

    companion object {
        /**
         * An empty deviceId returns without writing, because the id is the preference key. An
         * empty list stores an empty string rather than serialized JSON.
         */
        fun savePasswords(deviceId: String, passwords: List<*>) {
            if (deviceId.isEmpty()) {
                return
            }
            if (passwords.isEmpty()) {
                PreferencesDataStore.put(stringPreferencesKey(deviceId), "")
            } else {
                // Gson instance is created lazily and cached for later calls
                var gson = GsonHolder.gson
                if (gson == null) {
                    // The factory is registered before create(), so the cached instance serializes
                    // through its adapters on every later call.
                    gson = GsonBuilder().registerTypeAdapterFactory(AppTypeAdapterFactory()).create()
                    GsonHolder.gson = gson
                }
                // The list is typed List<*>, so any element type is accepted, and Gson serializes
                // each element by its runtime type.
                val json = gson.toJson(passwords)
                PreferencesDataStore.put(stringPreferencesKey(deviceId), json)
            }
        }

        /**
         * Reads the single fixed KEY, not a per-device key, and returns "" when nothing is stored.
         */
        fun getStoredValue(): String {
            return PreferencesDataStore[PreferencesDataStore.KEY] ?: ""
        }
    }


    // ── the locks bound over BLE (their ids, each followed by a comma) and their passwords ──

    fun getBoundCondition(): String = PreferencesDataStore[PreferencesDataStore.JD_LOCK_BOUND_CONDITION].orEmpty()

    /** The bound locks, whose passwords the app keeps. */
    fun getNeedSyncPwdDeviceIds(): String = getBoundCondition()

    /**
     * Replaces the whole stored string at once, so adding or removing one lock means passing the
     * complete rewritten id list.
     */
    fun saveNeedSyncPwdDeviceIds(ids: String) = PreferencesDataStore.put(PreferencesDataStore.JD_LOCK_BOUND_CONDITION, ids)

    /** The passwords kept for the lock (JSON), as savePasswords keeps them. */
    fun getPasswords(deviceId: String): String? = PreferencesDataStore[stringPreferencesKey(deviceId)]

    /**
     * Delegates to the companion, so the same empty-id and empty-list rules apply.
     */
    fun savePasswords(deviceId: String, passwords: List<Any?>) = Companion.savePasswords(deviceId, passwords)

    /** The lock left the host's network by itself (over BLE); the host reports it gone. */
    fun leaveNet(deviceId: String) {}
}
