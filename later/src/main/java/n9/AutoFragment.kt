/*
 * Lists the main host's automations from the activity's AutoViewModel. Each emission of
 * mainHostFlow stores the host id and reloads the list, or clears it when there is no host.
 * listResults fills the list, and autoResults replaces the one automation whose switch was tapped.
 * Taps, switches and the add button act only once a host id is known.
 */
package n9

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.extensions.collectResult
import com.alnonix.lmiotappv4.extensions.gone
import com.alnonix.lmiotappv4.extensions.visible
import com.alnonix.lmiotappv4.model.Auto
import com.alnonix.lmiotappv4.ui.html.AutoAddActivity
import com.alnonix.lmiotappv4.ui.main.MainViewModel
import com.alnonix.lmiotappv4.ui.main.fragment.personal.RecordActivity
import com.alnonix.lmiotappv4.ui.main.fragment.vm.AutoViewModel
import listadapter.BaseListAdapter
import toast.showToast
import x7.BaseFragment

/** The automations of the host logged in to, each with the switch that turns it on or off. */
class AutoFragment : BaseFragment() {

    private val mainViewModel by activityViewModels<MainViewModel>()
    private val viewModel by activityViewModels<AutoViewModel>()
    /**
     * Null until mainHostFlow emits a host; every click handler below checks it and does nothing
     * while it is null.
     */
    private var hostId: String? = null

    override val layoutId = R.layout.fragment_auto

    private val adapter = object : BaseListAdapter<Auto>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_main_auto, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val auto = data[position]
            holder.itemView.findViewById<TextView>(R.id.item_main_auto_name_tv).text = auto.name
            holder.itemView.findViewById<SwitchCompat>(R.id.item_main_auto_enable_sw).apply {
                // The state is set from the data on every bind. The switch has a click listener
                // and no checked-change listener, so setting it here sends no request.
                isChecked = auto.enable
                // The switch has already toggled by the time the click listener runs, so isChecked
                // is the state the user asks for.
                setOnClickListener { hostId?.let { viewModel.enableAuto(it, auto, isChecked) } }
            }
            // an automation opens in the editor
            holder.itemView.setOnClickListener { hostId?.let { startActivity(AutoAddActivity.createIntent(activity, it, 2, auto, "")) } }
            // held down, its history: the runs the host logged
            holder.itemView.setOnLongClickListener {
                // Returning true consumes the long press, so the tap that opens the editor does
                // not also fire.
                hostId?.let { RecordActivity.start(requireContext(), 1, it, auto.id, "", auto.name) }
                true
            }
        }
    }

    override fun initView(view: View) {
        val empty = view.findViewById<TextView>(R.id.auto_empty_tv)
        view.findViewById<View>(R.id.auto_add_btn).setOnClickListener {
            hostId?.let { startActivity(AutoAddActivity.createIntent(activity, it, 1, null, "")) }
        }
        view.findViewById<RecyclerView>(R.id.auto_rv).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        mainViewModel.mainHostFlow.collectWhileStarted { host ->
            hostId = host?.id
            // With no host the list is cleared at once; with a host, the list arrives later
            // through listResults.
            if (host == null) adapter.setItems(emptyList()) else viewModel.loadAutos(host.id)
        }
        // A failed load clears the list and leaves the empty label as it was. When autoResults
        // fails, the rows are rebound from unchanged data, and that is what turns the switch back.
        viewModel.listResults.collectResult(viewLifecycleOwner.lifecycle, success = {
            adapter.setItems(it)
            if (it.isEmpty()) empty.visible() else empty.gone()
        }, failure = { adapter.setItems(emptyList()) })
        // the switch shows what the host now holds: on failure it turns back
        viewModel.autoResults.collectResult(viewLifecycleOwner.lifecycle, success = { auto ->
            adapter.setItems(adapter.data.map { if (it.id == auto.id) auto else it })
        }, failure = {
            showToast(R.string.main_auto_enable_failure)
            adapter.notifyDataSetChanged()
        })
    }

    /**
     * This is called when a fragment transaction hides or shows the fragment, not when it is first
     * created; mainHostFlow does the first load.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // each time the page is shown again the list is read again
        if (!hidden) hostId?.let { viewModel.loadAutos(it) }
    }
}
