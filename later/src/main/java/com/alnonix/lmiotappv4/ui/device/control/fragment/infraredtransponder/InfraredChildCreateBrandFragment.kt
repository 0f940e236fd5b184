/*
 * Second step of adding an appliance. It reads the brand table and the brand-to-remote table from
 * the app's assets and keeps only brands with a remote of the chosen type. Those brands are listed
 * with a search box. Choosing a brand puts its remotes, sorted by rank, into the view model's
 * shared remotes list, then opens the match step in the same container with the same arguments.
 */
package com.alnonix.lmiotappv4.ui.device.control.fragment.infraredtransponder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.alnonix.lmiotappv4.data.infraredtransponder.Remote
import com.alnonix.lmiotappv4.databinding.FragmentDeviceControlInfraredChildCreateBrandBinding
import com.alnonix.lmiotappv4.ui.device.control.fragment.infraredtransponder.InfraredChildCreateTypeFragment.Companion.EXTRA_TYPE_ID
import com.alnonix.lmiotappv4.ui.device.control.vm.DeviceControlInfraredViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import n9.TextListAdapter

/**
 * Adding an appliance, second step: the brands of the code library (the app's assets) that have a
 * remote of the type, searchable by name; a brand's remotes go on to be matched.
 */
class InfraredChildCreateBrandFragment : Fragment() {

    private val viewModel by activityViewModels<DeviceControlInfraredViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentDeviceControlInfraredChildCreateBrandBinding.inflate(inflater, container, false)
        val typeId = requireArguments().getString(EXTRA_TYPE_ID).orEmpty()
        val gson = Gson()
        // Both tables are parsed each time the view is created. Brands stay plain maps read by
        // their "brand_id" and "brand_name" keys.
        val brands: List<Map<String, String>> = gson.fromJson(asset("IrBrand.txt"), object : TypeToken<List<Map<String, String>>>() {}.type)
        val remotes: List<Remote> = gson.fromJson(asset("IrBrandRemoteRel.txt"), object : TypeToken<List<Remote>>() {}.type)
        // A rank that is not a number sorts as 0. groupBy keeps that order within each brand, so a
        // brand's remotes are tried lowest rank first.
        val byBrand = remotes.filter { it.deviceTypeId == typeId }.sortedBy { it.rank.toIntOrNull() ?: 0 }.groupBy { it.brandId }
        val shown = brands.filter { byBrand.containsKey(it["brand_id"]) }
        val adapter = TextListAdapter<Map<String, String>>({ it["brand_name"].orEmpty() }) { brand ->
            viewModel.remotes.clear()
            viewModel.remotes.addAll(byBrand[brand["brand_id"]].orEmpty())
            val match = InfraredChildCreateMatchFragment()
            match.arguments = requireArguments()
            // add, unlike replace, leaves this page under the match step, and addToBackStack lets
            // back return to it.
            parentFragmentManager.beginTransaction().add(id, match).addToBackStack(null).commit()
        }
        adapter.setItems(shown)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        // Filters the full shown list on each change, ignoring case; an empty query shows every
        // brand.
        binding.searchEt.doAfterTextChanged { text -> adapter.setItems(shown.filter { it["brand_name"].orEmpty().contains(text.toString(), true) }) }
        return binding.root
    }

    private fun asset(name: String) = requireContext().assets.open("infrared_forwarder/$name").bufferedReader().use { it.readText() }
}
