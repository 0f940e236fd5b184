/*
 * Holds the state of an infrared forwarder's control screen: its child appliances, their learned
 * keys and code-library lookups. Each public action launches a coroutine in viewModelScope, awaits
 * one InfraredRepository call and emits the returned ApiResult into a matching MutableSharedFlow,
 * which the UI collects through its asRepositoryResultSharedFlow counterpart. selectedDeviceState
 * is the shared anchor: setting it starts the children query, and every key method reads the
 * forwarder's host and id from it. Key methods called before a forwarder is selected do nothing
 * and emit nothing.
 */
package com.alnonix.lmiotappv4.ui.device.control.vm

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.data.infraredtransponder.Remote
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderCode
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderFit
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearing
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearnedKeys
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import repository.InfraredRepository
import result.ApiResult

@HiltViewModel
class DeviceControlInfraredViewModel @Inject constructor(
    application: Application,
    val repository: InfraredRepository,
) : AndroidViewModel(application) {
    /**
     * Each pair below is a write side and the read side built from it by
     * asRepositoryResultSharedFlow. These flows have no replay, so a result emitted while nothing
     * collects is dropped and is not delivered to a later subscriber.
     */
    val controlChildFlow = MutableSharedFlow<ApiResult<Unit>>()
    val controlChildResults = controlChildFlow.asRepositoryResultSharedFlow()

    val renameChildFlow = MutableSharedFlow<ApiResult<Unit>>()
    val renameChildResults = renameChildFlow.asRepositoryResultSharedFlow()

    val removeChildFlow = MutableSharedFlow<ApiResult<Unit>>()
    val removeChildResults = removeChildFlow.asRepositoryResultSharedFlow()

    val stopLearnFlow = MutableSharedFlow<ApiResult<Unit>>()
    val stopLearnResults = stopLearnFlow.asRepositoryResultSharedFlow()

    val childrenFlow = MutableSharedFlow<ApiResult<List<Device>>>()
    val childrenResults = childrenFlow.asRepositoryResultSharedFlow()

    val learnCodeFlow = MutableSharedFlow<ApiResult<InfraredForwarderCode.Recv>>()
    val learnCodeResults = learnCodeFlow.asRepositoryResultSharedFlow()

    /**
     * Stays null until the UI sets a forwarder; learnCall returns early while it is null.
     */
    val selectedDeviceState = MutableStateFlow<Device?>(null)

    /**
     * flatMapLatest cancels the previous DAO query whenever another device is set, so only the
     * latest forwarder's children are emitted. For a device with deviceId "abc" the pattern is
     * "abc-%". Setting null emits nothing new; the last query keeps running.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val selectedDeviceChildren = selectedDeviceState.filterNotNull().flatMapLatest {
        // Child device ids start with the parent id, matched as an SQL LIKE pattern
        repository.database.deviceDao().findChildrenByParent(it.hostId, "${it.deviceId}-%")
    }


    /**
     * Plain in-memory collections rather than flows, so changes to them notify no observer;
     * childConfigs is a var and can be replaced as a whole.
     */
    val remotesByDevice = hashMapOf<String, ArrayList<Remote>>()
    val remotes = arrayListOf<Remote>()
    var childConfigs = arrayListOf<InfraredForwarderFit.Recv.Config>()
    val childConfigsByDevice = hashMapOf<String, List<InfraredForwarderFit.Recv.Config>>()

    val addChildFlowSignal = MutableSharedFlow<ApiResult<Unit>>()
    val addChildResultsSignal = addChildFlowSignal.asRepositoryResultSharedFlow()

    val addChildFlow = MutableSharedFlow<ApiResult<Unit>>()
    val addChildResults = addChildFlow.asRepositoryResultSharedFlow()

    val childConfigFlow = MutableSharedFlow<Bundle>()
    val childConfigStream = childConfigFlow.asSharedFlow()

    /**
     * replay = 1 gives a subscriber that arrives late the most recent string straight away.
     */
    val childSyncFlow = MutableSharedFlow<String>(replay = 1)
    val childSyncStream = childSyncFlow.asSharedFlow()

    val keyNameFlow = MutableSharedFlow<String>()
    val keyNameStream = keyNameFlow.asSharedFlow()

    val childConfigsFlow = MutableSharedFlow<ApiResult<List<InfraredForwarderFit.Recv.Config>>>()
    val childConfigsResults = childConfigsFlow.asRepositoryResultSharedFlow()

    val deleteKeyFlow = MutableSharedFlow<ApiResult<Unit>>()
    val deleteKeyResults = deleteKeyFlow.asRepositoryResultSharedFlow()

    val learnKeyFlow = MutableSharedFlow<ApiResult<InfraredForwarderLearing.Recv>>()
    val learnKeyResults = learnKeyFlow.asRepositoryResultSharedFlow()

    val learnStatusFlow = MutableSharedFlow<ApiResult<InfraredForwarderLearing.Recv>>()
    val learnStatusResults = learnStatusFlow.asRepositoryResultSharedFlow()

    val learnedKeysFlow = MutableSharedFlow<ApiResult<Unit>>()
    val learnedKeysResults = learnedKeysFlow.asRepositoryResultSharedFlow()

    val learnKeysFlow = MutableSharedFlow<ApiResult<List<InfraredForwarderLearnedKeys.Recv.Key>>>()
    val learnKeysResults = learnKeysFlow.asRepositoryResultSharedFlow()


    /**
     * insertToDb is passed through unchanged; whether the result is stored locally is decided by
     * the repository.
     */
    fun getChildren(hostId: String, deviceId: String, insertToDb: Boolean) {
        viewModelScope.launch {
            childrenFlow.emit(
                repository.getChildren(hostId, deviceId, insertToDb),
            )
        }
    }

    fun controlChildKey(hostId: String, deviceId: String, typeId: String, keyId: String) {
        viewModelScope.launch {
            controlChildFlow.emit(repository.controlChildKey(hostId, deviceId, typeId, keyId))
        }
    }

    fun removeChild(hostId: String, deviceId: String, typeId: String) {
        viewModelScope.launch {
            removeChildFlow.emit(repository.removeChild(hostId, deviceId, typeId))
        }
    }

    fun renameChild(hostId: String, deviceId: String, typeId: String, newName: String) {
        viewModelScope.launch {
            renameChildFlow.emit(repository.renameChild(hostId, deviceId, typeId, newName))
        }
    }

    fun addChild(hostId: String, deviceId: String, typeId: String, typeName: String) {
        viewModelScope.launch {
            addChildFlow.emit(repository.addChild(hostId, deviceId, typeId, typeName))
        }
    }

    /**
     * On success a null config list becomes an empty list, so collectors never see null. On
     * failure a new Failure is built with null as its first argument and the original error kept.
     */
    fun getLearnKeys(hostId: String, deviceId: String, typeId: String) {
        viewModelScope.launch {
            when (val result = repository.getLearnKeys(hostId, deviceId, typeId)) {
                is ApiResult.Success -> learnKeysFlow.emit(
                    ApiResult.Success(
                        result.data.config.orEmpty()
                    )
                )
                is ApiResult.Failure -> learnKeysFlow.emit(ApiResult.Failure(null, result.error))
            }
        }
    }

    // ── the learned keys of an appliance ([childId] "forwarder-typeId", of the forwarder selected) ──

    private fun learnCall(childId: String, call: suspend (hostId: String, forwarderId: String, typeId: String) -> Unit) {
        // typeId comes from childId with the forwarder prefix removed, e.g. forwarder "F1" and
        // childId "F1-3" give "3". A childId without that prefix is passed through whole.
        val forwarder = selectedDeviceState.value ?: return
        viewModelScope.launch { call(forwarder.hostId, forwarder.deviceId, childId.removePrefix("${forwarder.deviceId}-")) }
    }

    /** Starts learning a new key named [keyName]: the forwarder waits for a remote's key. */
    fun learnKey(childId: String, keyName: String) = learnCall(childId) { hostId, forwarderId, typeId ->
        learnKeyFlow.emit(repository.learn(hostId, forwarderId, typeId, System.currentTimeMillis().toString(), keyName, true))
    }

    /**
     * Sends a learn request with an empty key id and name and the flag set to false, while
     * learnKey sends a timestamp key id and true. The result goes to learnStatusFlow, not
     * learnKeyFlow.
     */
    fun learnCancel(childId: String, zoneId: String, parentDeviceType: String) = learnCall(childId) { hostId, forwarderId, typeId ->
        learnStatusFlow.emit(repository.learn(hostId, forwarderId, typeId, "", "", false))
    }

    /** Names a key the forwarder has just learned. */
    fun saveKey(childId: String, parentZoneId: String, keyId: String, keyName: String, parentDeviceType: String) =
        learnCall(childId) { hostId, forwarderId, typeId -> learnedKeysFlow.emit(repository.renameKey(hostId, forwarderId, typeId, keyId, keyName)) }

    /**
     * Makes the same repository call as saveKey and emits into the same learnedKeysFlow, so
     * collectors cannot tell which of the two produced a result.
     */
    fun renameKey(childId: String, infraredKeyId: String, infraredKeyNewName: String, parentDeviceType: String) =
        learnCall(childId) { hostId, forwarderId, typeId -> learnedKeysFlow.emit(repository.renameKey(hostId, forwarderId, typeId, infraredKeyId, infraredKeyNewName)) }

    /**
     * Only the key id is sent to the repository.
     */
    fun deleteKey(childId: String, infraredKeyId: String, infraredKeyName: String, parentDeviceType: String) =
        learnCall(childId) { hostId, forwarderId, typeId -> deleteKeyFlow.emit(repository.removeKey(hostId, forwarderId, typeId, infraredKeyId)) }

    // ── the code library: a remote's keys, tried while matching, and all of them ──

    fun getFit(hostId: String, typeId: String, brandId: String, remoteId: String) {
        // Results arrive on childConfigsFlow, typed as a list of fit configs.
        viewModelScope.launch { childConfigsFlow.emit(repository.getFit(hostId, typeId, brandId, remoteId)) }
    }

    fun getCodes(hostId: String, typeId: String, brandId: String, remoteId: String) {
        // Unlike getFit, this emits a single code response into learnCodeFlow.
        viewModelScope.launch { learnCodeFlow.emit(repository.getCodes(hostId, typeId, brandId, remoteId)) }
    }

    /** Sends a library code through the forwarder [deviceId]. */
    fun sendCode(hostId: String, deviceId: String, code: String) {
        // Results share controlChildFlow with controlChildKey, so one collector handles both key
        // presses and raw library codes.
        viewModelScope.launch { controlChildFlow.emit(repository.sendCode(hostId, deviceId, code)) }
    }
}
