/*
 * Hosts a scene-editing web page, launched through Launcher.start, which passes the host id, mode
 * flag, optional scene and test URL as intent extras. initView reads those extras, starts bridge
 * setup on the IO dispatcher and subscribes to four view model flows that mark a reload, load a
 * URL, update the download dialog, or confirm before syncing an action URL. initData then binds
 * the bridge and starts the view model, using the flag and test URL that initView stored.
 */
package com.alnonix.lmiotappv4.ui.html

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import com.alnonix.lmiotappv4.extensions.statusBarDarkMode
import com.alnonix.lmiotappv4.model.Scene
import com.alnonix.lmiotappv4.ui.html.vm.AddSceneAutoViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import jsbridge.AndroidJs
import jsbridge.evaluateJavascript
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint(WebActivity::class)
class SceneAddActivity : Hilt_SceneAddActivity() {

    companion object Launcher {
        /**
         * The extra keys must match the ones initView reads back.
         */
        fun start(
            context: Context,
            hostId: String,
            flag: Int,
            scene: Scene?,
            testUrl: String = ""
        ) {
            Intent(context, SceneAddActivity::class.java).apply {
                putExtra("hostId", hostId)
                putExtra("flag", flag)
                putExtra("scene", scene)
                putExtra("testUrl", testUrl)
            }.also { context.startActivity(it) }
        }
    }

    private val viewModel by viewModels<AddSceneAutoViewModel>()

    @Inject
    lateinit var mAndroidJs: AndroidJs

    /**
     * Delegates.notNull throws if flag is read before initView assigns it (BaseActivity runs
     * initView first), so initData reads it.
     */
    private var flag: Int by Delegates.notNull()
    private var scene: Scene? = null
    private lateinit var mTestUrl: String

    override fun initView() {
        val intent = intent
        // The non-null assertion throws when the hostId extra is absent, which start always
        // supplies.
        mAndroidJs.hostId = intent.getStringExtra("hostId")!!
        mAndroidJs.scope().launch(Dispatchers.IO) { mAndroidJs.initAndroidJs() }

        // A missing flag defaults to 1, which initData passes to syncAutoState as true.
        flag = intent.getIntExtra("flag", 1)

        if (flag == 2) {
            // With flag 2 a non-null scene must be passed, because the non-null cast throws on a
            // null extra.
            scene = intent.getSerializableExtra("scene") as Scene
        }

        mTestUrl = intent.getStringExtra("testUrl") ?: ""

        val vm = viewModel
        // Each flow is collected again whenever the activity reaches CREATED
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                vm.valid.collect { pendingReload = true }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                vm.title.collect {
                    loadUrl(it)
                }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                vm.condition.collect { updateDownloadDialog(it) }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                vm.action.collect { downloadUrl ->
                    if (downloadUrl.isNotEmpty()) {
                        showUpdateConfirmDialog { viewModel.syncActionUrl(downloadUrl) }
                    }
                }
            }
        }
    }

    override fun initData() {
        super.initData()

        viewBinding.root.statusBarDarkMode()
        addStatusBarBackground()
        bindAndroidJs(mAndroidJs)

        val vm = viewModel
        vm.syncAutoState(flag == 1, mTestUrl)
        vm.loadDefaults()
    }

    /**
     * Back presses run the page's Return(0) script instead of the default handling.
     */
    override fun onBackPressed() = evaluateJavascript("Return(0)")
}
