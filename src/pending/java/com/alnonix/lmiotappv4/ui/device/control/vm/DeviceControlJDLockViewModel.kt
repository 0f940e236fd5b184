package com.alnonix.lmiotappv4.ui.device.control.vm

import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModel
import com.google.gson.GsonBuilder
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock.JDLockPasswordRecv
import data.AppTypeAdapterFactory
import data.PreferencesDataStore
import data.cachedGson
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import repository.DeviceJDLockRepository
import repository.DeviceRepository
import result.ApiResult

/**
 * Holds the result streams for JD lock requests and watches the stored record of one selected
 * device.
 */
class DeviceControlJDLockViewModel(
    private val deviceRepository: DeviceRepository,
    private val deviceJDLockRepository: DeviceJDLockRepository,
) : ViewModel() {

    private val passwordRequestFlow = MutableSharedFlow<ApiResult<Unit>>()
    val passwordRequestResults = passwordRequestFlow.asRepositoryResultSharedFlow()

    private val passwordRecvFlow = MutableSharedFlow<ApiResult<JDLockPasswordRecv>>()
    val passwordRecvResults = passwordRecvFlow.asRepositoryResultSharedFlow()

    private val stringRequestFlow = MutableSharedFlow<ApiResult<String>>()
    val stringRequestResults = stringRequestFlow.asRepositoryResultSharedFlow()

    private val resultRequestFlow = MutableSharedFlow<ApiResult<Unit>>()
    /**
     * Unlike the other result streams, this is the plain read-only view, so collectors get each
     * ApiResult exactly as emitted.
     */
    val resultRequestReadOnly = resultRequestFlow.asSharedFlow()

    private val statusRequestFlow = MutableSharedFlow<ApiResult<Unit>>()
    val statusRequestResults = statusRequestFlow.asRepositoryResultSharedFlow()


    private val selectedDeviceId = MutableStateFlow<String?>(null)

    /**
     * Emits nothing until a device id is set; a new id drops the previous device's observation.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val passwordState =
        selectedDeviceId.filterNotNull().flatMapLatest { deviceRepository.database.deviceDao().observeById(it) }

    companion object {
        fun savePasswords(deviceId: String, passwords: List<*>) {
            // With no device id there is no key, so nothing is written.
            if (deviceId.isEmpty()) {
                return
            }
            // An empty list is stored as an empty string, not as JSON.
            if (passwords.isEmpty()) {
                PreferencesDataStore[stringPreferencesKey(deviceId)] = ""
            } else {
                // Gson instance is created lazily and cached for later calls
                var gson = cachedGson
                if (gson == null) {
                    gson = GsonBuilder().registerTypeAdapterFactory(AppTypeAdapterFactory()).create()
                    cachedGson = gson
                }
                val json = gson.toJson(passwords)
                PreferencesDataStore[stringPreferencesKey(deviceId)] = json
            }
        }

        /**
         * Reads the fixed KEY rather than a per-device key from savePasswords; a missing value
         * comes back as an empty string.
         */
        fun getStoredValue(): String {
            return PreferencesDataStore[PreferencesDataStore.KEY] ?: ""
        }
    }

}
