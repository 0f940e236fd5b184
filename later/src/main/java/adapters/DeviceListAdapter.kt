package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.extensions.areaName
import com.alnonix.lmiotappv4.model.Device
import listadapter.BaseListAdapter

/** The devices of the device list: each one's name, its room and whether it is online; a tap opens it. */
class DeviceListAdapter : BaseListAdapter<Device>() {

    var onItemClickListener: ((Device) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_device_list, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val device = data[position]
        val context = holder.itemView.context
        holder.itemView.findViewById<TextView>(R.id.item_device_name_tv).text = device.deviceName
        holder.itemView.findViewById<TextView>(R.id.item_device_info_tv).text =
            context.getString(R.string.device_list_item_info, device.areaName(context), device.online.orEmpty())
        holder.itemView.setOnClickListener { onItemClickListener?.invoke(device) }
    }
}
