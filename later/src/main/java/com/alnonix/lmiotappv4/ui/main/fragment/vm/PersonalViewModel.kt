/*
 * Exposes a profile signal and a save outcome, each read from a public MutableSharedFlow. Because
 * these flows are public, callers emit into them directly. The injected repositories are held in
 * private fields.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.vm

import androidx.lifecycle.ViewModel
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import repository.DeviceRepository
import repository.UserRepository
import result.ApiResult
import javax.inject.Inject

@HiltViewModel
class PersonalViewModel @Inject constructor(userRepository: UserRepository, deviceRepository: DeviceRepository) :
    ViewModel() {

    private val userRepository: UserRepository = userRepository
    private val deviceRepository: DeviceRepository = deviceRepository

    /**
     * Any holder of this view model can emit here, and profileState relays the emitted value.
     */
    val profileRequests = MutableSharedFlow<Unit>()
    val profileState = profileRequests.asSharedFlow()

    val saveRequests = MutableSharedFlow<ApiResult<Unit>>()
    val saveResults = saveRequests.asRepositoryResultSharedFlow()
}
