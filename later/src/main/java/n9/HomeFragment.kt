package n9

import android.content.Intent
import android.os.Bundle
import android.view.View
import click.onClick
import com.alnonix.lmiotappv4.model.Host
import com.alnonix.lmiotappv4.ui.main.fragment.home.DeviceRSSICheckActivity
import com.alnonix.lmiotappv4.ui.main.fragment.home.EditShortcutActivity
import com.alnonix.lmiotappv4.ui.main.fragment.home.HomeSettingsActivity
import com.alnonix.lmiotappv4.ui.host.HostListActivity
import com.alnonix.lmiotappv4.ui.main.fragment.home.ImportActivity
import com.alnonix.lmiotappv4.ui.main.fragment.home.PendingTaskActivity
import com.alnonix.lmiotappv4.ui.main.fragment.personal.MessageHistoryActivity
import toast.showToast
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.model.Area
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.model.Scene
import com.alnonix.lmiotappv4.ui.main.MainViewModel
import com.alnonix.lmiotappv4.ui.device.group.DeviceGroupActivity
import com.alnonix.lmiotappv4.ui.device.list.DeviceListActivity
import com.alnonix.lmiotappv4.ui.main.fragment.vm.HomeViewModel
import com.alnonix.lmiotappv4.ui.scene.SceneListActivity
import core.LoginStatus
import entity.HomeListItem
import item.HostIdItem
import kotlinx.coroutines.ExperimentalCoroutinesApi
import toast.showToast
import x7.BaseFragment

/**
 * The home page: the host logged in to (its name, state and device count) and what the user put
 * on its home page, ending with the entry that edits it. A brand build gives what a tap opens.
 */
@OptIn(ExperimentalCoroutinesApi::class)
abstract class HomeFragment : BaseFragment() {

    protected val mainViewModel by activityViewModels<MainViewModel>()
    protected val viewModel by activityViewModels<HomeViewModel>()

    override val layoutId = R.layout.fragment_home

    /** A tap on a home page entry (a device, scene or area, or the host's own entry). */
    protected abstract fun onItemClick(item: HomeListItem)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // the host list's collector backs each new list up: collected while the main screen lives
        lifecycleScope.launch { mainViewModel.hostListFlow.collect() }
    }

    override fun initView(view: View) {
        val name = view.findViewById<TextView>(R.id.home_host_name_tv)
        val state = view.findViewById<TextView>(R.id.home_host_state_tv)
        val count = view.findViewById<TextView>(R.id.home_device_count_tv)
        val adapter = TextListAdapter<HomeListItem>({
            when (it) {
                is Device -> it.deviceName
                is Scene -> it.name
                is Area -> it.name
                else -> getString(R.string.main_home_edit)
            }
        }, ::onItemClick)
        view.findViewById<RecyclerView>(R.id.home_rv).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        name.setText(R.string.main_home_no_host)
        var hostId: String? = null
        mapOf(R.id.home_devices_btn to DeviceListActivity::class.java, R.id.home_groups_btn to DeviceGroupActivity::class.java,
            R.id.home_scenes_btn to SceneListActivity::class.java).forEach { (id, screen) ->
            view.findViewById<View>(id).setOnClickListener {
                // the host shown's devices, groups or scenes
                hostId?.let { startActivity(Intent(requireContext(), screen).putExtra("hostId", it)) } ?: showToast(R.string.device_add_host_first)
            }
        }
        // the hosts of the user: a tap on one switches to it (as the program's host list sheet)
        name.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch {
                val hosts = mainViewModel.hostListFlow.first()
                MaterialDialog(requireContext()).show {
                    title(R.string.main_home_hosts)
                    listItems(items = hosts.map { it.name.ifEmpty { it.id } }, waitForPositiveButton = false) { dialog, index, _ -> dialog.dismiss(); mainViewModel.loginHost(hosts[index].id) }
                    positiveButton(R.string.main_home_host_manager) { startActivity(Intent(requireContext(), HostListActivity::class.java)) }
                }
            }
        }
        mainViewModel.mainHostFlow.collectWhileStarted { hostId = it?.id; viewModel.setHostId(it?.id) }
        mainViewModel.hostLoginStateFlow.collectWhileStarted {
            state.text = when (it.state) {
                LoginStatus.LOGGING_HOST -> getString(R.string.main_home_host_state_logging)
                LoginStatus.LOGGED_HOST -> getString(R.string.main_home_host_state_logged)
                LoginStatus.FAILED_HOST -> getString(R.string.main_home_host_state_failed)
                LoginStatus.WAIT_AUTHORIZE_HOST -> getString(R.string.main_home_host_state_wait)
                LoginStatus.MARK_ERROR_HOST -> getString(R.string.main_home_host_state_not_user)
                LoginStatus.PERMISSION_LOSE -> getString(R.string.main_home_host_state_no_rights)
                else -> ""
            }
        }
        viewModel.hostDetailFlow.collectWhileStarted {
            if (it == null) name.setText(R.string.main_home_no_host) else name.text = it.name
        }
        viewModel.hostDevicesCountFlow.collectWhileStarted { count.text = getString(R.string.main_home_device_count, it) }
        viewModel.homeItemsFlow.collectWhileStarted { adapter.setItems(it) }
        initHomeEntries(view)
    }

    // the entries of the host's home settings, the page's import and editor, its pending tasks, the RSSI check

    /** The host logged in to, and how many of its devices and scenes wait for a room. */
    private var mainHost: Host? = null
    private var pendingCount = intArrayOf(0, 0)

    private fun initHomeEntries(view: View) {
        mainViewModel.mainHostFlow.collectWhileStarted { mainHost = it }
        viewModel.hostNotSetAreaDevicesCountFlow.collectWhileStarted { pendingCount[0] = it }
        viewModel.hostNotSetAreaScenesCountFlow.collectWhileStarted { pendingCount[1] = it }
        view.findViewById<View>(R.id.home_settings_tv).onClick {
            withHost { startActivity(Intent(requireContext(), HomeSettingsActivity::class.java).putExtra("host", it)) }
        }
        view.findViewById<View>(R.id.home_import_tv).onClick { withHost { ImportActivity.start(1, requireActivity(), null, it.id) } }
        view.findViewById<View>(R.id.home_message_tv).onClick {
            withHost {
                // Devices or scenes without a room are handled first; with none, the messages open.
                if (pendingCount.sum() == 0) MessageHistoryActivity.Launcher.start(requireContext(), it.id)
                else startActivity(Intent(requireContext(), PendingTaskActivity::class.java).putExtra("hostId", it.id))
            }
        }
        view.findViewById<View>(R.id.home_rssi_tv).onClick {
            withHost { startActivity(Intent(requireContext(), DeviceRSSICheckActivity::class.java).putExtra("hostId", it.id)) }
        }
    }

    /** Runs [action] with the host logged in to; without one the user is told. */
    private fun withHost(action: (Host) -> Unit) {
        mainHost?.let(action) ?: showToast(R.string.main_home_no_host)
    }

    /** The home page's last entry (the host's own) opens the page's editor. */
    protected fun openShortcutEditor() {
        withHost { startActivity(Intent(requireContext(), EditShortcutActivity::class.java).putExtra("hostId", it.id)) }
    }
}
