/*
 * Hosts an infrared device's child screens in one container. It reads the Device from the
 * launching intent, shows its name in the toolbar, hands it to the activity-scoped view model and,
 * on first creation, adds a child list fragment with the host and parent ids. After that, the view
 * model's child config stream drives navigation: each emitted Bundle names a learn or key
 * fragment, which is added on top with a back stack entry. Back presses pop those entries before
 * the activity itself closes.
 */
package com.alnonix.lmiotappv4.ui.device.control.fragment.infraredtransponder

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivityDeviceControlInfraredChildCreateBinding
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.ui.device.control.vm.DeviceControlInfraredViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import r8.ChildListFragment
import r8.KeyFragment
import r8.LearnFragment

@AndroidEntryPoint(BaseActivity::class)
class InfraredChildCreateActivity: Hilt_InfraredChildCreateActivity() {

    private val binding by viewBinding(ActivityDeviceControlInfraredChildCreateBinding::inflate)

    private val viewModel: DeviceControlInfraredViewModel by viewModels()

    private var device: Device? = null

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Each back press removes one added learn or key screen; the activity only finishes once the
     * back stack is empty.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_control_infrared_child_create)

        // The cast throws if the extra is missing or is not a Device, so the later non-null
        // assertions rely on this line succeeding.
        device = intent.getSerializableExtra("EXTRA_DEVICE") as Device
        setSystemBarSizeMarginAndPadding(binding.toolbar, statusPaddingTop = true)
        setSystemBarSizeMarginAndPadding(binding.root, navPaddingBottom = true)

        binding.toolbar.toolbar.title = device!!.deviceName

        setSupportActionBar(binding.toolbar.toolbar)
        setupActionBar()
        // Fragments that use the same activity-scoped view model read the selected device from
        // this state.
        viewModel.selectedDeviceState.value = device
        // Skipped on recreation because the fragment manager restores the list fragment itself;
        // adding it again would stack a duplicate.
        if (savedInstanceState == null) {
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = ChildListFragment()
        fragment.arguments = Bundle().apply {
            putString("EXTRA_HOST_ID", device?.hostId)
            putString("EXTRA_PARENT_ID", device?.deviceId)
        }
        // No back stack entry is added here, so the list stays as the bottom screen that back
        // cannot pop.
        transaction.add(binding.container.id, fragment, "javaClass")
        transaction.commit()
        }

        // The view model emits the arguments of the next child screen to open
        val stream = viewModel.childConfigStream
        lifecycle.coroutineScope.launch {
            // Collection runs while the activity is at least STARTED and is cancelled when it is
            // stopped.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                stream.collect {
                    // For example, a Bundle whose fragment name equals the KeyFragment class name
                    // opens a KeyFragment with that whole Bundle as its arguments; a missing or
                    // unknown name does nothing.
                    when(it.getString("EXTRA_FRAGMENT_NAME", "")) {
                        LearnFragment::class.javaObjectType.name -> {
                            val transaction = supportFragmentManager.beginTransaction()
                            val fragment = LearnFragment()
                            fragment.arguments = it
                            transaction.add(binding.container.id, fragment, LearnFragment::class.javaObjectType.name)
                            // This entry lets onBackPressed pop the new screen and return to the
                            // one below it.
                            transaction.addToBackStack(transaction.javaClass.name)
                            transaction.commit()
                        }
                        KeyFragment::class.javaObjectType.name -> {
                            val transaction = supportFragmentManager.beginTransaction()
                            val fragment = KeyFragment()
                            fragment.arguments = it
                            transaction.add(binding.container.id, fragment, KeyFragment::class.javaObjectType.name)
                            transaction.addToBackStack(transaction.javaClass.name)
                            transaction.commit()
                        }
                        else -> {}
                    }
                }
            }
        }
    }

}
