/*
 * Lists the IR forwarder's appliances and sends taps on to their key pages. The list is requested
 * from DeviceControlInfraredViewModel with the host and parent ids from the arguments, and
 * childrenResults fills it. After a successful add, addChildResults clears the back stack and
 * reloads the list. A tap does not navigate by itself: it emits a Bundle naming the page class on
 * childConfigFlow.
 */
package r8

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import click.onClick
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.ui.device.control.fragment.infraredtransponder.InfraredChildCreateTypeFragment
import com.alnonix.lmiotappv4.ui.device.control.vm.DeviceControlInfraredViewModel
import kotlinx.coroutines.launch
import n9.TextListAdapter
import result.ApiResult
import toast.showToast

/**
 * The appliances of an IR forwarder: a tap opens a learned appliance's keys to learn and send
 * ([LearnFragment]) or a library one's keys ([KeyFragment]); "add" goes through the type, brand
 * and match steps.
 */
class ChildListFragment : Fragment() {

    private val viewModel by activityViewModels<DeviceControlInfraredViewModel>()
    /**
     * Read from the arguments on every access, and a missing value becomes "". requireArguments
     * throws if the fragment has no arguments.
     */
    private val hostId get() = requireArguments().getString(EXTRA_HOST_ID).orEmpty()
    private val parentId get() = requireArguments().getString(EXTRA_PARENT_ID).orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_infrared_child_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = TextListAdapter<Device>({ it.deviceName }, ::open)
        view.findViewById<RecyclerView>(R.id.recycler_view).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        view.findViewById<View>(R.id.infrared_child_add_btn).onClick {
            // The first add step goes into this fragment's own container (id) with the same
            // arguments, so the host and parent ids travel with it.
            parentFragmentManager.beginTransaction()
                .add(id, InfraredChildCreateTypeFragment().also { it.arguments = requireArguments() })
                .addToBackStack(null)
                .commit()
        }
        // Two separate launches, because each collect suspends and would otherwise block the
        // other.
        collect {
            viewModel.childrenResults.collect { result ->
                if (result is ApiResult.Success) adapter.setItems(result.data) else showToast(result.errorMessage())
            }
        }
        collect {
            viewModel.addChildResults.collect { result ->
                if (result is ApiResult.Success) {
                    showToast(R.string.operation_success)
                    // Pops every back-stack entry, which closes all add steps and shows this list
                    // again.
                    parentFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    viewModel.getChildren(hostId, parentId, true)
                } else showToast(result.errorMessage())
            }
        }
        viewModel.getChildren(hostId, parentId, true)
    }

    private fun collect(block: suspend () -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch { viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { block() } }
    }

    private fun open(child: Device) {
        // Child ids look like "<parentId>-<typeId>". For example, parent "p1" and child
        // "p1-default_device_3" give "default_device_3", which opens LearnFragment, and any other
        // type id opens KeyFragment.
        val typeId = child.deviceId.removePrefix("$parentId-")
        val page = if (typeId.startsWith("default_device")) LearnFragment::class else KeyFragment::class
        // Copies the arguments so the page also gets the host and parent ids, along with the type
        // id and the page's class name.
        val arguments = Bundle(requireArguments()).apply {
            putString(EXTRA_TYPE_ID, typeId)
            putString(EXTRA_FRAGMENT_NAME, page.javaObjectType.name)
        }
        viewLifecycleOwner.lifecycleScope.launch { viewModel.childConfigFlow.emit(arguments) }
    }
}
