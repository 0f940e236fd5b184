/*
 * Shows the AreaViewModel's keyword-filtered rooms as header rows and room rows in one
 * RecyclerView. A room row opens the room's detail on tap and a settings-or-delete menu on long
 * press. Its all-on and all-off buttons call controlArea through the shared HomeViewModel. A
 * spinner shows from such a tap until areaControlState emits; the whole list is then rebound,
 * which hides the spinner again.
 */
package n9

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.model.Area
import android.content.Intent
import com.alnonix.lmiotappv4.ui.area.AreaDetailActivity
import com.alnonix.lmiotappv4.ui.area.AreaSettingsActivity
import kotlinx.coroutines.launch
import result.ApiResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.data.area.AreaSection
import com.alnonix.lmiotappv4.databinding.AreaListItemBinding
import com.alnonix.lmiotappv4.extensions.gone
import com.alnonix.lmiotappv4.extensions.visible
import com.alnonix.lmiotappv4.ui.main.fragment.vm.AreaViewModel
import com.alnonix.lmiotappv4.ui.main.fragment.vm.HomeViewModel
import icons.AreaLogo
import listadapter.BaseListAdapter
import toast.showToast
import x7.BaseFragment

/**
 * The rooms: each primary area's name, then its secondary areas with how many of their devices
 * are online and buttons that switch all of them on or off.
 */
class AreaFragment : BaseFragment() {

    /**
     * Both view models are scoped to the activity, so this fragment sees the same area list and
     * area control state as the other fragments of that activity.
     */
    private val viewModel by activityViewModels<AreaViewModel>()
    private val homeViewModel by activityViewModels<HomeViewModel>()

    override val layoutId = R.layout.fragment_area

    private val adapter = object : BaseListAdapter<AreaSection>() {

        // View type 0 is a section header and 1 is a room; onCreateViewHolder inflates a plain
        // text row for 0 and the area list item for anything else.
        override fun getItemViewType(position: Int) = if (data[position].isHeader) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = if (viewType == 0) inflater.inflate(R.layout.item_main_text, parent, false)
            else AreaListItemBinding.inflate(inflater, parent, false).root
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val section = data[position]
            val area = section.area ?: return
            // The root of the header layout is cast to TextView, so it gets the header text
            // directly.
            if (section.isHeader) {
                (holder.itemView as TextView).text = section.header
                return
            }
            // Returning true consumes the long press, so it does not also fire the click that
            // opens the detail.
            holder.itemView.setOnLongClickListener { showAreaSettings(area); true }
            holder.itemView.setOnClickListener { startActivity(Intent(requireContext(), AreaDetailActivity::class.java).putExtra("area", area)) }
            AreaListItemBinding.bind(holder.itemView).apply {
                itemRvAreaSecondTitleTv.text = area.name
                itemRvAreaSecondCountTv.text = getString(R.string.main_area_count, area.onlineDeviceCount, area.totalDeviceCount)
                itemRvAreaSecondIconIv.setImageResource(AreaLogo.iconResIdOf(area.img))
                // Each bind hides the spinner, so a recycled row starts without it, and the rebind
                // after areaControlState ends a spinner that a tap turned on.
                itemRvAreaSecondControlProgress.gone()
                itemRvAreaSecondAllOn.setOnClickListener {
                    itemRvAreaSecondControlProgress.visible()
                    // true switches the room's devices on and false (below) switches them off; the
                    // answer comes back through areaControlState.
                    homeViewModel.controlArea(area.hostId, area.id, area.parentId, true)
                }
                itemRvAreaSecondAllOff.setOnClickListener {
                    itemRvAreaSecondControlProgress.visible()
                    homeViewModel.controlArea(area.hostId, area.id, area.parentId, false)
                }
            }
        }
    }

    /** A long press on a room: its settings (name, icon, floor) or its deletion. */
    private fun showAreaSettings(area: Area) {
        MaterialDialog(requireContext()).show {
            title(text = area.name)
            // Index 0 opens the room's settings; any other index, here only the delete entry, asks
            // for confirmation first.
            listItems(items = listOf(getString(R.string.area_settings), getString(R.string.delete))) { _, index, _ ->
                if (index == 0) AreaSettingsActivity.Launcher.start(1, requireActivity(), area, area.hostId)
                else MaterialDialog(requireContext()).show {
                    title(R.string.notice)
                    message(text = getString(R.string.delete_content, area.name))
                    // The removal runs in the fragment's lifecycleScope, so it is cancelled if the
                    // fragment is destroyed before it ends.
                    positiveButton(R.string.delete) { lifecycleScope.launch { viewModel.removeArea(area) } }
                    negativeButton(R.string.cancel)
                }
            }
        }
    }

    override fun initView(view: View) {
        view.findViewById<View>(R.id.area_add_btn).setOnClickListener {
            // replayCache gives the last host id without waiting; if no id has been emitted yet,
            // the user is asked to add a host first.
            homeViewModel.hostIdFlow.replayCache.firstOrNull()?.let { AreaSettingsActivity.Launcher.start(0, requireActivity(), null, it) }
                ?: showToast(R.string.device_add_host_first)
        }
        viewModel.areaResults.collectWhileStarted { if (it is ApiResult.Failure) showToast(it.errorMessage()) }
        val empty = view.findViewById<TextView>(R.id.area_empty_tv)
        val list = view.findViewById<RecyclerView>(R.id.area_rv)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // Each emission replaces the list with the filtered sections, and the empty label shows
        // only when there are none.
        viewModel.areasByKeyword.collectWhileStarted {
            adapter.setItems(it)
            if (it.isEmpty()) empty.visible() else empty.gone()
        }
        homeViewModel.areaControlState.collectWhileStarted {
            // Any value rebinds every row, which hides the spinners; the value "-1" also shows the
            // failure toast.
            if (it == "-1") showToast(R.string.main_area_control_failure)
            adapter.notifyDataSetChanged()
        }
    }
}
