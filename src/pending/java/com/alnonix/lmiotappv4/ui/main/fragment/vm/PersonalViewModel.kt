package com.alnonix.lmiotappv4.ui.main.fragment.vm

import androidx.lifecycle.ViewModel
import com.google.android.gms.internal.mlkit_common.d0_2
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import dd.n_2
import f8.DeviceRepository
import f8.UserRepository

class PersonalViewModel(userRepository: UserRepository, deviceRepository: DeviceRepository) :
    ViewModel() {

    private val userRepository: UserRepository = userRepository
    private val deviceRepository: DeviceRepository = deviceRepository

    /**
     * Public, so callers emit here directly; requests carry Unit, so each emission is only a
     * trigger, as with saveRequests below.
     */
    val profileRequests = d0_2.b<Unit>(0, 7)
    val profileState = n_2(profileRequests)

    val saveRequests = d0_2.b<Unit>(0, 7)
    val saveResults = saveRequests.asRepositoryResultSharedFlow()
}
