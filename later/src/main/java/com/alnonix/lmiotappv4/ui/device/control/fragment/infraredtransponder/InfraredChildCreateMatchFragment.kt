/*
 * Walks through the remotes in the view model one at a time to find one the appliance obeys.
 * showRemote asks getFit for the current remote's test keys. The keys arrive on
 * childConfigsResults, are sorted by orderId, and showConfig shows them one at a time. Tapping the
 * icon sends the shown key's code, and a success on controlChildResults reveals the response
 * buttons. A response moves to the next key, or after the last key adds the appliance; no response
 * moves to the next remote. remoteIndex, configs and configIndex are the shared state, and every
 * move to another remote resets the keys.
 */
package com.alnonix.lmiotappv4.ui.device.control.fragment.infraredtransponder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import click.onClick
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderFit
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.FragmentDeviceControlInfraredChildCreateMatchBinding
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.ui.device.control.fragment.infraredtransponder.InfraredChildCreateTypeFragment.Companion.EXTRA_HOST_ID
import com.alnonix.lmiotappv4.ui.device.control.fragment.infraredtransponder.InfraredChildCreateTypeFragment.Companion.EXTRA_PARENT_ID
import com.alnonix.lmiotappv4.ui.device.control.fragment.infraredtransponder.InfraredChildCreateTypeFragment.Companion.EXTRA_TYPE_NAME
import com.alnonix.lmiotappv4.ui.device.control.vm.DeviceControlInfraredViewModel
import kotlinx.coroutines.launch
import result.ApiResult
import toast.showToast

/**
 * Adding an appliance, last step: the brand's remotes are tried one after another. The icon sends
 * the remote's test key; if the appliance responds, the next test key follows, and after the last
 * one the appliance is added with that remote ("type#brand#remote"); if not, the next remote.
 */
class InfraredChildCreateMatchFragment : Fragment() {

    private val viewModel by activityViewModels<DeviceControlInfraredViewModel>()
    private lateinit var binding: FragmentDeviceControlInfraredChildCreateMatchBinding
    private val hostId get() = requireArguments().getString(EXTRA_HOST_ID).orEmpty()
    private val parentId get() = requireArguments().getString(EXTRA_PARENT_ID).orEmpty()
    /**
     * Position in viewModel.remotes. showRemote pulls it back into range when a button steps past
     * either end.
     */
    private var remoteIndex = 0
    /**
     * Test keys of the current remote, empty until getFit answers; configIndex picks the one
     * shown.
     */
    private var configs = emptyList<InfraredForwarderFit.Recv.Config>()
    private var configIndex = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentDeviceControlInfraredChildCreateMatchBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.prevBtn.onClick { remoteIndex--; showRemote() }
        binding.nextBtn.onClick { remoteIndex++; showRemote() }
        // Before the keys arrive configs is empty, so the tap sends nothing.
        binding.keyIconIv.onClick { configs.getOrNull(configIndex)?.let { viewModel.sendCode(hostId, parentId, it.keyValue) } }
        binding.noResponseBtn.onClick { remoteIndex++; showRemote() }
        binding.responseBtn.onClick {
            // With three keys, configIndex 0 and 1 advance to the next key, and at 2 the appliance
            // is added.
            if (configIndex < configs.size - 1) {
                configIndex++
                showConfig()
            } else {
                val remote = viewModel.remotes[remoteIndex]
                // The appliance is named after the type name carried in the arguments.
                viewModel.addChild(hostId, parentId, "${remote.deviceTypeId}#${remote.brandId}#${remote.remoteId}",
                    requireArguments().getString(EXTRA_TYPE_NAME).orEmpty())
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The inner launch lets both flows be collected at once, since a collect suspends
                // until its flow ends.
                launch {
                    // An empty key list takes the toast branch, leaving the previous keys cleared.
                    viewModel.childConfigsResults.collect { result ->
                        if (result is ApiResult.Success && result.data.isNotEmpty()) {
                            configs = result.data.sortedBy { it.orderId }
                            configIndex = 0
                            showConfig()
                        } else showToast(result.errorMessage())
                    }
                }
                // Response buttons appear only after a send succeeds, so the user answers about a
                // key that was actually sent.
                viewModel.controlChildResults.collect { result ->
                    if (result is ApiResult.Success) binding.btnLayout.visibility = View.VISIBLE else showToast(result.errorMessage())
                }
            }
        }
        showRemote()
    }

    private fun showRemote() {
        val remotes = viewModel.remotes
        // Stepping past either end, or having no remotes, lands here. The index is clamped back
        // (index 5 of five remotes becomes 4), and the no-match toast shows instead of a fetch.
        if (remoteIndex !in remotes.indices) {
            remoteIndex = remoteIndex.coerceIn(0, (remotes.size - 1).coerceAtLeast(0))
            showToast(R.string.device_control_infrared_no_match)
            return
        }
        binding.prevBtn.visibility = if (remoteIndex > 0) View.VISIBLE else View.GONE
        binding.nextBtn.visibility = if (remoteIndex < remotes.size - 1) View.VISIBLE else View.GONE
        binding.countTv.text = getString(R.string.device_control_infrared_trying, remoteIndex + 1, remotes.size)
        binding.btnLayout.visibility = View.GONE
        // Cleared so the icon cannot send the previous remote's key while getFit is pending.
        configs = emptyList(); configIndex = 0
        val remote = remotes[remoteIndex]
        viewModel.getFit(hostId, remote.deviceTypeId, remote.brandId, remote.remoteId)
    }

    private fun showConfig() {
        // Reached only after configs has been filled with a non-empty list and configIndex kept
        // within it.
        val config = configs[configIndex]
        binding.titleTv.text = config.keyOper
        binding.keyNameTv.text = config.keyNode
        binding.btnLayout.visibility = View.GONE
    }
}
