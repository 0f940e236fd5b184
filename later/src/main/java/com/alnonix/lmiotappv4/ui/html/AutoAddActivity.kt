package com.alnonix.lmiotappv4.ui.html

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.extensions.statusBarDarkMode
import com.alnonix.lmiotappv4.model.Auto
import com.alnonix.lmiotappv4.ui.html.vm.AddSceneAutoViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import jsbridge.AndroidJs
import jsbridge.evaluateJavascript
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint(WebActivity::class)
class AutoAddActivity: Hilt_AutoAddActivity() {

    @Inject
    lateinit var mAndroidJs: AndroidJs
    /**
     * Hands the back key to the loaded page by running its Return(0) script instead of finishing
     * the activity, so the page decides what back means.
     */
    override fun onBackPressed() {
        evaluateJavascript("Return(0)") // 返回键
    }

    /**
     * Built by hand against this activity's own store, factory and extras, so the view model is
     * created only on the first read of value and is shared by initView and initData.
     */
    private val viewModelLazy: ViewModelLazy<AddSceneAutoViewModel> = ViewModelLazy(
        viewModelClass = AddSceneAutoViewModel::class,
        storeProducer = { viewModelStore },
        factoryProducer = { defaultViewModelProviderFactory },
        extrasProducer = { defaultViewModelCreationExtras }
    )

    private var currentAuto: Auto? = null
    private lateinit var mTestUrl: String
    /**
     * The notNull delegate makes any read of flag before initView assigns it throw
     * IllegalStateException.
     */
    private val flagDelegate = Delegates.notNull<Int>()
    private var flag by flagDelegate
    companion object {
        /**
         * The extra keys here must match the ones initView reads back; auto is only read again
         * when flag is 2.
         */
        fun createIntent(activity: FragmentActivity?, hostId: String, flag:  Int, auto: Auto?, testUrl: String?): Intent =
            Intent(activity, AutoAddActivity::class.java).apply {
                putExtra("hostId", hostId)
                putExtra("testUrl", testUrl)
                putExtra("flag", flag)
                putExtra("auto", auto)
            }
    }

    override fun initView() {
        intent.apply {
            // Fails with a NullPointerException if the intent was built without a hostId.
            val hostId = getStringExtra("hostId")!!
            mAndroidJs.hostId = hostId
            // hostId is set before this launch, so initAndroidJs runs off the main thread with the
            // host already known.
            mAndroidJs.scope().launch(Dispatchers.IO) {
                mAndroidJs.initAndroidJs()
            }
            // A missing flag defaults to 1, which initData treats as adding; 2 loads the passed
            // Auto for editing.
            flag = getIntExtra("flag", 1)
            if (flag == 2) {
                currentAuto = getSerializableExtra("auto") as Auto?
            }
            // A missing testUrl becomes an empty string, so the lateinit property is always set
            // before initData reads it.
            mTestUrl = getStringExtra("testUrl") ?: ""
        }

        // Each of the four collectors runs while the lifecycle is at least CREATED and is
        // cancelled once the activity is destroyed.
        with(viewModelLazy.value) {
            lifecycle.coroutineScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    // Only the arrival of an emission matters here; its value is ignored.
                    valid.collect {
                        pendingReload = true
                    }
                }
            }

            lifecycle.coroutineScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    description.collect {
                        loadUrl(it)
                    }
                }
            }

            lifecycle.coroutineScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    condition.collect {
                        this@AutoAddActivity.updateDownloadDialog(it)
                    }
                }
            }

            lifecycle.coroutineScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    action.collect {
                        // An empty action shows nothing; a non-empty one asks first, and only a
                        // confirmed dialog starts downloadAutoApp with that action.
                        if (it.isNotEmpty()) {
                            showUpdateConfirmDialog { _ ->
                                with(viewModelLazy.value) {
                                    viewModelScope.launch {
                                        downloadAutoApp(it)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        with(viewBinding.root) {
            val activity = this@AutoAddActivity
            statusBarDarkMode()
            activity.addStatusBarBackground()
            activity.bindAndroidJs(mAndroidJs)
            with(viewModelLazy.value) {
                // Read before launching so the coroutines get the current values
                val isAdd = flag == 1
                val testUrl = mTestUrl
                // The two calls run in separate coroutines, so nothing orders submitAuto before
                // loadAutoAdd; flag 2, for example, gives isAdd false.
                viewModelScope.launch { submitAuto(isAdd, testUrl) }
                viewModelScope.launch { loadAutoAdd() }
            }
        }
    }
}
