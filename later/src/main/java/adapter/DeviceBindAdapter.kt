package adapter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.model.Device

/** The devices a device can be bound to, the one it is bound to ([bindDeviceId]) marked. */
class DeviceBindAdapter : RecyclerView.Adapter<DeviceBindAdapter.Holder>() {

    var devices: List<Device> = emptyList()
    var bindDeviceId: String = ""
    var onItemClick: ((View, Int) -> Unit)? = null

    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val height = (48 * parent.resources.displayMetrics.density).toInt()
        return Holder(TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            gravity = Gravity.CENTER_VERTICAL
        })
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val device = devices[position]
        holder.textView.text = if (device.deviceId == bindDeviceId) {
            holder.textView.context.getString(R.string.device_bind_bound, device.deviceName)
        } else {
            device.deviceName
        }
        holder.textView.setOnClickListener { onItemClick?.invoke(it, holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = devices.size
}
