/*
 * Loads and sends the keys of a code-library appliance. The type id is split into type, brand and
 * remote, and getCodes requests that code set. learnCodeResults fills the list with the set's
 * config entries. A tap calls controlChildKey, and controlChildResults reports the outcome as a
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
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderCode
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.ui.device.control.vm.DeviceControlInfraredViewModel
import kotlinx.coroutines.launch
import n9.TextListAdapter
import result.ApiResult
import toast.showToast

/** The keys of a code library appliance (its type id "type#brand#remote"): a tap sends one. */
class KeyFragment : BaseControlFragment() {

    private val viewModel by activityViewModels<DeviceControlInfraredViewModel>()
    private val hostId get() = requireArguments().getString(EXTRA_HOST_ID).orEmpty()
    private val parentId get() = requireArguments().getString(EXTRA_PARENT_ID).orEmpty()
    private val typeId get() = requireArguments().getString(EXTRA_TYPE_ID).orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_infrared_keys, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = TextListAdapter<InfraredForwarderCode.Recv.Code>({ it.keyName.orEmpty() }) {
            viewModel.controlChildKey(hostId, parentId, typeId, it.keyId)
        }
        view.findViewById<RecyclerView>(R.id.recycler_view).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        // Both collectors run only while the view is STARTED and restart when it starts again.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The inner launch is needed because collect suspends, and without it the
                // send-result collector would never start.
                launch {
                    viewModel.learnCodeResults.collect { result ->
                        if (result is ApiResult.Success) adapter.setItems(result.data.config.orEmpty()) else showToast(result.errorMessage())
                    }
                }
                viewModel.controlChildResults.collect { result ->
                    showToast(if (result is ApiResult.Success) getString(R.string.operation_success) else result.errorMessage())
                }
            }
        }
        // viewModelUpdate overrides BaseControlFragment's hook and is called here for the first
        // load.
        viewModelUpdate()
    }

    override fun viewModelUpdate() {
        // Padding with three empty strings always yields three parts. For example, "tv#sony" gives
        // type "tv", brand "sony" and remote "". Parts past the third are dropped, and an empty
        // type id gives three empty strings.
        val (type, brand, remote) = (typeId.split('#') + listOf("", "", "")).take(3)
        viewModel.getCodes(hostId, type, brand, remote)
    }
}
