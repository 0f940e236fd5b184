/*
 * Shows and sends the keys the forwarder has learned for a custom appliance, and starts learning
 * new ones. The appliance's full id, "<parentId>-<typeId>", identifies it to
 * InfraredLearnKeyHelper and learnKey. Listing and sending keys use the parent and type ids
 * separately. learnKeysResults fills the list, and controlChildResults reports each send as a
 * toast.
 */
package r8

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseControlFragment
import click.onClick
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearnedKeys
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.ui.device.control.fragment.infraredtransponder.InfraredLearnKeyHelper
import com.alnonix.lmiotappv4.ui.device.control.vm.DeviceControlInfraredViewModel
import kotlinx.coroutines.launch
import n9.TextListAdapter
import result.ApiResult
import toast.showToast

/**
 * The keys learned for an appliance: a tap sends one; "learn"
 * has the forwarder learn a remote's key (through [InfraredLearnKeyHelper]).
 */
class LearnFragment : BaseControlFragment() {

    private val viewModel by activityViewModels<DeviceControlInfraredViewModel>()
    private val hostId get() = requireArguments().getString(EXTRA_HOST_ID).orEmpty()
    private val parentId get() = requireArguments().getString(EXTRA_PARENT_ID).orEmpty()
    private val typeId get() = requireArguments().getString(EXTRA_TYPE_ID).orEmpty()
    /**
     * Created in onViewCreated, so it is usable only once the view exists.
     */
    private lateinit var helper: InfraredLearnKeyHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_infrared_keys, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Read once, when the view is created. If no forwarder is selected, the helper gets an
        // empty device type and zone.
        val forwarder = viewModel.selectedDeviceState.value
        helper = InfraredLearnKeyHelper(this, viewModel, hostId, parentId, forwarder?.deviceType.orEmpty(), forwarder?.zoneId.orEmpty(), "$parentId-$typeId")
        val adapter = TextListAdapter<InfraredForwarderLearnedKeys.Recv.Key>({ it.keyName.orEmpty() }) {
            viewModel.controlChildKey(hostId, parentId, typeId, it.keyId)
        }
        view.findViewById<RecyclerView>(R.id.recycler_view).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        view.findViewById<View>(R.id.infrared_learn_btn).also {
            // Made visible here, while KeyFragment uses the same layout and leaves the button as
            // the layout sets it.
            it.visibility = View.VISIBLE
            // The default name numbers the new key after the listed ones. For example, with 4 keys
            // shown, the name resource is formatted with 5.
            it.onClick { viewModel.learnKey("$parentId-$typeId", getString(R.string.device_control_infrared_key_name, adapter.itemCount + 1)) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Launched on its own so the list collector and the send-result collector run side
                // by side while the view is started.
                launch {
                    viewModel.learnKeysResults.collect { result ->
                        if (result is ApiResult.Success) adapter.setItems(result.data) else showToast(result.errorMessage())
                    }
                }
                viewModel.controlChildResults.collect { result ->
                    showToast(if (result is ApiResult.Success) getString(R.string.operation_success) else result.errorMessage())
                }
            }
        }
        viewModelUpdate()
    }

    /**
     * Requests the learned keys for this appliance. onViewCreated calls it for the first load.
     */
    override fun viewModelUpdate() = viewModel.getLearnKeys(hostId, parentId, typeId)
}
