package com.alnonix.lmiotappv4.ui.main.fragment.vm

import androidx.lifecycle.ViewModel
import com.google.android.gms.internal.mlkit_common.d0_2
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.lmiotappv4.model.Auto
import dd.n_2
import f8.AutoRepository

class AutoViewModel(autoRepository: AutoRepository) : ViewModel() {

    private val autoRepository = autoRepository

    private val listRequests = d0_2.b<List<Auto>>(0, 7)
    val listResults = listRequests.asRepositoryResultSharedFlow()

    private val autoRequests = d0_2.b<Auto>(0, 7)
    val autoResults = autoRequests.asRepositoryResultSharedFlow()

    private val nameRequests = d0_2.b<String>(0, 7)
    val nameResults = nameRequests.asRepositoryResultSharedFlow()

    private val stateRequests = d0_2.b<Unit>(0, 7)
    /**
     * Not mapped through asRepositoryResultSharedFlow, unlike the flows above.
     */
    val stateFlow = n_2(stateRequests)

    fun createAuto(
        deviceId: String,
        name: String = "",
        enabled: Boolean = true
    ): Auto {
        // The device id doubles as the Auto id and the third field is always empty;
        // createAuto("d1") is enabled with an empty name.
        return Auto(id = deviceId, name, "", enable = enabled)
    }
}
