package com.alnonix.lmiotappv4.ui.html.vm

import android.app.Application

import androidx.lifecycle.ViewModel

import com.google.android.gms.internal.mlkit_common.SharedFlows

import dd.ReadOnlySharedFlow

import f8.SceneRepository

class AddSceneAutoViewModel(
    val application: Application,
    val repository: SceneRepository
) : ViewModel() {
    // Title and description replay their latest value to new collectors
    val titleFlow = SharedFlows.mutableFlow<String>(1)
    val title = ReadOnlySharedFlow(titleFlow)
    val descriptionFlow = SharedFlows.mutableFlow<String?>(1)
    val description = ReadOnlySharedFlow(descriptionFlow)

    /**
     * Condition and action payloads are typed Any?, so collectors must cast them to the type they
     * expect.
     */
    val conditionFlow = SharedFlows.mutableFlow<Any?>()
    val condition = ReadOnlySharedFlow(conditionFlow)

    val actionFlow = SharedFlows.mutableFlow<Any?>()
    val action = ReadOnlySharedFlow(actionFlow)

    val validFlow = SharedFlows.mutableFlow<Boolean>()
    val valid = ReadOnlySharedFlow(validFlow)

    /**
     * These are plain properties that are never emitted. autoEnabled starts as true until it is
     * changed.
     */
    var name = ""
    var autoEnabled = true
}
