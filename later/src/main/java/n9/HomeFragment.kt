package n9

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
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
    }
}
