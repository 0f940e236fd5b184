package com.alnonix.lmiotappv4.ui.html.vm

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel
import datastore.PreferencesDataStore
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

import repository.SceneRepository

/**
 * The scene and automation editors' page (the app's "scene" pages, or a newer downloaded copy):
 * [title] (scenes) and [description] (automations) give the address to load, [action] a newer
 * copy's download address to offer, [condition] the download's progress (200: done), [valid] a
 * finished download.
 */
@HiltViewModel
class AddSceneAutoViewModel @Inject constructor(
    val application: Application,
    val repository: SceneRepository
) : ViewModel() {
    // Title and description replay their latest value to new collectors
    val titleFlow = MutableSharedFlow<String>(1)
    val title = titleFlow.asSharedFlow()
    val descriptionFlow = MutableSharedFlow<String>(1)
    val description = descriptionFlow.asSharedFlow()

    /** The download's progress, and the address of a newer copy of the page. */
    val conditionFlow = MutableSharedFlow<Int>()
    val condition = conditionFlow.asSharedFlow()

    val actionFlow = MutableSharedFlow<String>()
    val action = actionFlow.asSharedFlow()

    val validFlow = MutableSharedFlow<Boolean>()
    val valid = validFlow.asSharedFlow()

    private val page = H5Page(
        application, "scene",
        PreferencesDataStore[PreferencesDataStore.SCENE_HTML_DOWNLOAD_URL]
            ?: "http://downloads.example/download/SceneAndAuto/SceneH5PageDownload.json"
    )
    private var pagePath = ""
    private var testUrl = ""

    /** The scene page to load: the add page or the edit page. */
    fun syncAutoState(isAdd: Boolean, testUrl: String) {
        pagePath = if (isAdd) "AddScene.html" else "EditScene.html"
        this.testUrl = testUrl
        viewModelScope.launch { titleFlow.emit(page.url(pagePath, testUrl)) }
    }

    /** The automation page to load: the add page or the edit page. */
    suspend fun submitAuto(isAdd: Boolean, testUrl: String) {
        pagePath = if (isAdd) "Automation/Automation.html" else "Automation/EditAutomation.html"
        this.testUrl = testUrl
        descriptionFlow.emit(page.url(pagePath, testUrl))
    }

    /** Offers a newer copy of the page, if the server has one (not for a test page). */
    fun loadDefaults() {
        viewModelScope.launch { loadAutoAdd() }
    }

    suspend fun loadAutoAdd() {
        if (testUrl.isNotEmpty()) return
        page.newerVersion()?.let { actionFlow.emit(it) }
    }

    /** Downloads the newer copy; once there, the page is loaded from it. */
    fun syncActionUrl(url: String) {
        viewModelScope.launch { downloadAutoApp(url) }
    }

    suspend fun downloadAutoApp(url: String) {
        if (!page.download(url) { conditionFlow.emit(it) }) return
        validFlow.emit(true)
        val address = page.url(pagePath)
        if (pagePath.startsWith("Automation")) descriptionFlow.emit(address) else titleFlow.emit(address)
    }

    /**
     * These are plain properties that are never emitted. autoEnabled starts as true until it is
     * changed.
     */
    var name = ""
    var autoEnabled = true
}
