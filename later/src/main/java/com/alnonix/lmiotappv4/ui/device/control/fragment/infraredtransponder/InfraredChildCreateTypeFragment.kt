/*
 * First step of adding an appliance: lists the type names from a string array, each row carrying
 * its index. Any row but the last opens the brand step in the same container, with these arguments
 * plus EXTRA_TYPE_ID and EXTRA_TYPE_NAME. The last row asks for a name and adds the appliance
 * directly. The companion's keys are the argument names the three steps pass along.
 */
package com.alnonix.lmiotappv4.ui.device.control.fragment.infraredtransponder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.FragmentDeviceControlInfraredChildCreateTypeBinding
import com.alnonix.lmiotappv4.extensions.simpleInput
import com.alnonix.lmiotappv4.ui.device.control.vm.DeviceControlInfraredViewModel
import n9.TextListAdapter

/**
 * Adding an appliance, first step: its type. A type of the code library goes on to its brands; the
 * last entry adds an appliance, named by the user, whose keys the forwarder learns.
 */
class InfraredChildCreateTypeFragment : Fragment() {

    private val viewModel by activityViewModels<DeviceControlInfraredViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentDeviceControlInfraredChildCreateTypeBinding.inflate(inflater, container, false).also { binding ->
            val names = resources.getStringArray(R.array.device_control_infrared_types)
            binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
            // The items are indices, so a click receives the index and looks the name up again.
            binding.recyclerView.adapter = TextListAdapter<Int>({ names[it] }) { choose(it, names[it]) }.also { it.setItems(names.indices.toList()) }
        }.root

    /** Type [index] + 1 of the library, or the learned appliance (the last). */
    private fun choose(index: Int, name: String) {
        val args = requireArguments()
        // With five names, index 4 is the learned appliance, and indices 0 to 3 lead to types 1 to
        // 4.
        if (index == resources.getStringArray(R.array.device_control_infrared_types).size - 1) {
            MaterialDialog(requireContext()).show {
                title(R.string.device_control_infrared_name)
                // The new appliance's id is "default_device_" followed by the current time in
                // whole seconds.
                simpleInput { _, text ->
                    viewModel.addChild(args.getString(EXTRA_HOST_ID).orEmpty(), args.getString(EXTRA_PARENT_ID).orEmpty(),
                        "default_device_${System.currentTimeMillis() / 1000}", text.toString())
                }
            }
            return
        }
        val brand = InfraredChildCreateBrandFragment()
        // Copies the incoming arguments, so the host and parent ids travel on to the brand and
        // match steps.
        brand.arguments = Bundle(args).apply {
            putString(EXTRA_TYPE_ID, (index + 1).toString())
            putString(EXTRA_TYPE_NAME, name)
        }
        // add keeps this list under the brand step, and back returns here.
        parentFragmentManager.beginTransaction().add(id, brand).addToBackStack(null).commit()
    }

    companion object {
        const val EXTRA_HOST_ID = "EXTRA_HOST_ID"
        const val EXTRA_PARENT_ID = "EXTRA_PARENT_ID"
        const val EXTRA_TYPE_ID = "EXTRA_TYPE_ID"
        const val EXTRA_TYPE_NAME = "EXTRA_TYPE_NAME"
    }
}
