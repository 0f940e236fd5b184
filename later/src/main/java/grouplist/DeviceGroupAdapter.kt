package grouplist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.R
import com.taltatro.mqtt.sdk.bean.device.group.GroupGet

/**
 * The device groups: each one's name and how many devices it has, a switch for all of them, and a
 * button that opens its menu ([onMenu] gets the button, the group and its devices' ids).
 */
class DeviceGroupAdapter(
    private val onMenu: (View, GroupGet.Group, List<String>) -> Unit,
    private val onSwitch: (GroupGet.Group, Boolean) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var data: Map<GroupGet.Group, List<String>> = emptyMap()

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_device_group, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (group, ids) = data.entries.elementAt(position)
        val view = holder.itemView
        view.findViewById<TextView>(R.id.item_group_name_tv).text = group.name
        view.findViewById<TextView>(R.id.item_group_count_tv).text = view.context.getString(R.string.device_group_count, ids.size)
        view.findViewById<CompoundButton>(R.id.item_group_switch).setOnCheckedChangeListener { _, checked -> onSwitch(group, checked) }
        view.findViewById<View>(R.id.item_group_menu_btn).setOnClickListener { onMenu(it, group, ids) }
    }
}
