package com.alnonix.lmiotappv4.ui.main.fragment.vm

import androidx.lifecycle.ViewModel
import com.google.android.gms.internal.mlkit_common.d0_2
import com.google.android.gms.internal.mlkit_vision_barcode.gb_2
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import dd.l_2
import dd.n_2
import f8.DeviceRepository
import f8.SceneRepository
import f8.VoiceRepository
import i5.b_2

class VoiceViewModel(
    voiceRepository: VoiceRepository,
    sceneRepository: SceneRepository,
    deviceRepository: DeviceRepository
) : ViewModel() {

    private val voiceRepository = voiceRepository
    private val sceneRepository = sceneRepository
    private val deviceRepository = deviceRepository


    /**
     * Separate from keywordFlow: keywords emitted here never reach deviceSearch or sceneSearch.
     */
    private val deviceKeywordRequests = d0_2.b<String>(0, 7)
    val deviceKeywordState = n_2(deviceKeywordRequests)

    private val deviceRequests = d0_2.b<String>(0, 7)
    val deviceResults = deviceRequests.asRepositoryResultSharedFlow()

    private val sceneRequests = d0_2.b<String>(0, 7)
    val sceneResults = sceneRequests.asRepositoryResultSharedFlow()

    private val voiceRequests = d0_2.b<String>(0, 7)
    val voiceResults = voiceRequests.asRepositoryResultSharedFlow()

    private val commandRequests = d0_2.b<String>(0, 7)
    val commandResults = commandRequests.asRepositoryResultSharedFlow()

    /**
     * Shared by deviceSearch and sceneSearch, so one keyword drives both searches; it starts as
     * null, which both repositories must accept.
     */
    private val keywordFlow = b_2.h<String?>(null)

    // Each new keyword replaces the previous query and emits all of its results.
    val deviceSearch = gb_2.W0(l_2(keywordFlow)) { keyword ->
        gb_2.Q(this, deviceRepository.getDeviceList(keyword))
    }
    /**
     * Runs on the same keyword as deviceSearch.
     */
    val sceneSearch = gb_2.W0(l_2(keywordFlow)) { keyword ->
        gb_2.Q(this, sceneRepository.getSceneList(keyword))
    }
}
