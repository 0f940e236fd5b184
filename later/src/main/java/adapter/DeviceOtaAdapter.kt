package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.model.Device

/** The devices that have newer firmware: each one's name and version; a tap is [onItemClick] (the row, its position). */
class DeviceOtaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: MutableList<Device> = mutableListOf()
    var onItemClick: (View, Int) -> Unit = { _, _ -> }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_device_list, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val device = items[position]
        holder.itemView.findViewById<TextView>(R.id.item_device_name_tv).text = device.deviceName
        holder.itemView.findViewById<TextView>(R.id.item_device_info_tv).text = device.firmwareVersion.orEmpty()
        holder.itemView.setOnClickListener { onItemClick(it, holder.bindingAdapterPosition) }
    }
}
