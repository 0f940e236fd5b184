package adapter

import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.model.Device
import listadapter.BaseListAdapter

/**
 * The report settings' devices, each checked while its states are reported; [onChecked] is told a
 * device's id and its new check, which its row keeps. [allSelected]: every device left out of the
 * report (the kept checks are dropped).
 */
class DeviceAdapter(private val onChecked: (String, Boolean) -> Unit) : BaseListAdapter<Device>() {

    private val checks = HashMap<String, Boolean>()
    var allSelected = false
        set(value) { field = value; checks.clear() }
    val devices: List<Device> get() = data

    fun setData(list: List<Device>) = setItems(list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(CheckBox(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val device = data[position]
        (holder.itemView as CheckBox).apply {
            setOnCheckedChangeListener(null)
            text = device.deviceName
            isChecked = checks[device.deviceId] ?: !allSelected
            setOnCheckedChangeListener { _, checked -> checks[device.deviceId] = checked; onChecked(device.deviceId, checked) }
        }
    }
}
