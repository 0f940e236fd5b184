/*
 * Shows each device as one text row holding its name and the RSSI it last reported. submitList
 * replaces the whole list and redraws every row. updateState writes a newly received RSSI into the
 * device at one position and redraws only that row. Positions therefore count within the list
 * submitted last.
 */
package recycler

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.model.Device

/** The host's devices with the signal strength (RSSI) each last reported. */
class DeviceRssiAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val devices: MutableList<Device> = mutableListOf()

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(list: List<Device>) {
        devices.clear()
        devices.addAll(list)
        notifyDataSetChanged()
    }

    /** The device at [index] reported [state]: its RSSI shows. */
    fun updateState(index: Int, state: DeviceStateRecv) {
        // An index outside the last submitted list throws. The Device object itself is changed, so
        // any other holder of it sees the new RSSI.
        devices[index].rssi = state.rssi.toString()
        notifyItemChanged(index)
    }

    override fun getItemCount() = devices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_main_text, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A device with no RSSI yet shows "-".
        val device = devices[position]
        (holder.itemView as TextView).text =
            holder.itemView.context.getString(R.string.device_rssi_item, device.deviceName, device.rssi ?: "-")
    }
}
