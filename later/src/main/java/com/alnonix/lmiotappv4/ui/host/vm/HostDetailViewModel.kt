/*
 * Backs the host detail screen: each query or command goes through HostRepository inside
 * viewModelScope, and its result is pushed into a private MutableSharedFlow that the screen
 * observes through the matching public flow. getHostDetail loads every section in a fixed order,
 * while state, version, time, security and type refresh one section each, usually by writing a
 * setting and then reading it back. Removal takes two steps: removeHostWithCheck looks up the
 * host's users and only calls normalRemoveHost when at most one is listed, reporting an integer
 * code on removeStatus.
 */
package com.alnonix.lmiotappv4.ui.host.vm

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.lmiotappv4.model.Host
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostDetail
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSecurity
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostTime
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostType
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostVersion
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import repository.HostRepository
import result.ApiResult

@HiltViewModel
class HostDetailViewModel @Inject constructor(
    private val hostRepository: HostRepository
) : ViewModel() {

    /**
     * With replay 0 and no buffer, emit suspends until current collectors take the value and drops
     * it when none are subscribed, so a screen must collect before it triggers a request.
     */
    private val detailRequests =
        MutableSharedFlow<ApiResult<HostDetail.Recv?>>(replay = 0)
    val detailResults = detailRequests.asRepositoryResultSharedFlow()

    private val versionRequests =
        MutableSharedFlow<ApiResult<HostVersion.Recv?>>(replay = 0)
    val versionResults = versionRequests.asRepositoryResultSharedFlow()

    private val timeRequests = MutableSharedFlow<ApiResult<HostTime.Recv?>>(replay = 0)
    val timeResults = timeRequests.asRepositoryResultSharedFlow()

    private val typeRequests = MutableSharedFlow<ApiResult<HostType.Recv?>>(replay = 0)
    val typeResults = typeRequests.asRepositoryResultSharedFlow()

    private val securityRequests = MutableSharedFlow<ApiResult<HostSecurity.Recv?>>(replay = 0)
    val securityResults = securityRequests.asRepositoryResultSharedFlow()

    /**
     * Carries whatever the status DAO returns, plus the false that state() emits, so collectors
     * must handle both types; it is exposed with plain asSharedFlow instead of the repository
     * wrapper.
     */
    private val statusRequests = MutableSharedFlow<Any?>(replay = 0)
    val statusState = statusRequests.asSharedFlow()

    private val hostNameRequests = MutableSharedFlow<ApiResult<String?>>(replay = 0)
    val hostNameResults = hostNameRequests.asRepositoryResultSharedFlow()

    private val resetRequests = MutableSharedFlow<ApiResult<Unit>>(replay = 0)
    val resetResults = resetRequests.asRepositoryResultSharedFlow()

    private val upgradeRequests = MutableSharedFlow<ApiResult<Unit>>(replay = 0)
    val upgradeResults = upgradeRequests.asRepositoryResultSharedFlow()

    private val rebootRequests = MutableSharedFlow<ApiResult<Unit>>(replay = 0)
    val rebootResults = rebootRequests.asRepositoryResultSharedFlow()

    private val deleteRequests = MutableSharedFlow<ApiResult<Unit>>(replay = 0)
    val deleteResults = deleteRequests.asRepositoryResultSharedFlow()

    // 1 = removed, -1 = failed, -2 = the host still has other users
    private val removeStatusRequests = MutableSharedFlow<ApiResult<Int>>(replay = 0)
    /**
     * Failures are also wrapped as ApiResult.Success(-1), so collectors branch on the code instead
     * of checking for Failure.
     */
    val removeStatus = removeStatusRequests.asSharedFlow()

    private val syncRequests = MutableSharedFlow<ApiResult<Unit>>(replay = 0)
    val syncResults = syncRequests.asRepositoryResultSharedFlow()

    private val clearRequests = MutableSharedFlow<ApiResult<Unit>>(replay = 0)
    val clearResults = clearRequests.asRepositoryResultSharedFlow()

    fun getHostDetail(hostId: String) {
        viewModelScope.launch {
            // requests are issued one after another with a short pause in between
            detailRequests.emit(hostRepository.getHostDetail(hostId))
            delay(10L)
            // The status is read from the local hostStatusDao, not requested from the host.
            statusRequests.emit(hostRepository.database.hostStatusDao().getHostStatus(hostId))
            delay(10L)
            versionRequests.emit(hostRepository.getHostVersion(hostId))
            delay(10L)
            timeRequests.emit(hostRepository.getHostTime(hostId))
            delay(10L)
            securityRequests.emit(hostRepository.getHostSecurity(hostId))
            delay(10L)
            typeRequests.emit(hostRepository.getHostType(hostId))
        }
    }

    companion object {
        @JvmStatic
        suspend fun removeHostWithCheck(host: Host, model: HostDetailViewModel) {
            val res = model.hostRepository.getHostUserList(host.id)
            when (res) {
                is ApiResult.Success -> {
                    val userList = res.value.userList
                    userList?.also {
                        if (it.size > 1) {
                            model.removeStatusRequests.emit(ApiResult.Success(-2))
                        } else {
                            model.normalRemoveHost(host)
                        }
                    } ?: model.removeStatusRequests.emit(ApiResult.Success(-1))
                }

                is ApiResult.Failure -> model.removeStatusRequests.emit(ApiResult.Success(-1))
            }
        }
    }

    /**
     * Skips the user-count guard, so calling it directly never yields -2; it leaves the stored
     * host list alone, which deleteLocalHost handles separately.
     */
    suspend fun normalRemoveHost(host: Host) {
        val res = hostRepository.removeHost(host.id)
        when (res) {
            is ApiResult.Success -> {
                removeStatusRequests.emit(ApiResult.Success(1))
            }

            is ApiResult.Failure -> removeStatusRequests.emit(ApiResult.Success(-1))
        }
    }

    /** Renames the host; the new name is the result. */
    fun hostName(hostId: String, name: String) {
        viewModelScope.launch {
            // A failure is re-wrapped with a null first argument so that both branches match the
            // flow's String? result type.
            hostNameRequests.emit(
                when (val result = hostRepository.setHostName(hostId, name)) {
                    is ApiResult.Success -> ApiResult.Success(name)
                    is ApiResult.Failure -> ApiResult.Failure(null, result.error)
                }
            )
        }
    }

    /** Reads the host's detail and its online state again (false while reading). */
    fun state(host: Host) {
        viewModelScope.launch {
            // false goes out first so collectors see the status reset before the fresh detail and
            // status arrive; the two reads then run in sequence.
            statusRequests.emit(false)
            detailRequests.emit(hostRepository.getHostDetail(host.id))
            statusRequests.emit(hostRepository.database.hostStatusDao().getHostStatus(host.id))
        }
    }

    /**
     * Alias of state; both trigger the same reload.
     */
    fun status(host: Host) = state(host)

    fun version(host: Host) {
        viewModelScope.launch { versionRequests.emit(hostRepository.getHostVersion(host.id)) }
    }

    /** Sets the host's clock to the phone's, then reads it back. */
    fun time(host: Host) {
        viewModelScope.launch {
            // Locale.US keeps the digits and separators ASCII whatever the phone's language, and
            // the time is in the phone's default time zone.
            val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
            when (val result = hostRepository.setHostTime(host.id, now)) {
                is ApiResult.Success -> timeRequests.emit(hostRepository.getHostTime(host.id))
                is ApiResult.Failure -> timeRequests.emit(ApiResult.Failure(null, result.error))
            }
        }
    }

    /** Arms a disarmed host and disarms an armed one, then reads its security again. */
    fun security(host: Host) {
        viewModelScope.launch {
            val current = hostRepository.getHostSecurity(host.id)
            // isMode of the first config entry is taken as the armed state; if the read failed, or
            // config is null or empty, the fetched result is emitted unchanged and nothing is
            // written.
            val armed = (current as? ApiResult.Success)?.data?.config?.firstOrNull()?.isMode ?: return@launch securityRequests.emit(current)
            val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
            // The toggled mode and the phone's time are sent together, and a success triggers a
            // fresh read, so the screen shows what the host reports rather than the assumed new
            // mode.
            when (val result = hostRepository.setSecurity(host.id, !armed, now)) {
                is ApiResult.Success -> securityRequests.emit(hostRepository.getHostSecurity(host.id))
                is ApiResult.Failure -> securityRequests.emit(ApiResult.Failure(null, result.error))
            }
        }
    }

    /** Sets the host's type, then reads the types again. */
    fun type(host: Host, type: String) {
        viewModelScope.launch {
            when (val result = hostRepository.setHostType(host.id, type)) {
                is ApiResult.Success -> typeRequests.emit(hostRepository.getHostType(host.id))
                is ApiResult.Failure -> typeRequests.emit(ApiResult.Failure(null, result.error))
            }
        }
    }

    fun reboot(host: Host) {
        viewModelScope.launch {
            // Only success or failure matters here; the repository's success payload is discarded
            // and replaced by Unit.
            rebootRequests.emit(
                when (val result = hostRepository.rebootHost(host.id)) {
                    is ApiResult.Success -> ApiResult.Success(Unit)
                    is ApiResult.Failure -> ApiResult.Failure(null, result.error)
                }
            )
        }
    }

    /** Drops the removed host from the stored list. */
    fun deleteLocalHost(hostId: String) {
        // Nothing is emitted, so callers get no signal when the deletion has finished or whether
        // it failed.
        viewModelScope.launch { hostRepository.deleteHost(hostId) }
    }
}
