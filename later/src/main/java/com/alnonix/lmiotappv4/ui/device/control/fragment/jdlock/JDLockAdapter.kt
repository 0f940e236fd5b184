/*
 * Shows each Device as one TextView row with its name and passes taps and long taps to the two
 * callbacks, which do nothing until the owner sets them.
 */
package com.alnonix.lmiotappv4.ui.device.control.fragment.jdlock

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.model.Device
import listadapter.BaseListAdapter

/** The JD locks bound over BLE: a tap opens one, a long tap forgets it. */
class JDLockAdapter : BaseListAdapter<Device>() {

    var onItemClick: (Device) -> Unit = {}
    var onItemLongClick: (Device) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_main_text, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        (holder.itemView as TextView).text = item.deviceName
        holder.itemView.setOnClickListener { onItemClick(item) }
        // Returning true consumes the long press, so it does not also fire the click.
        holder.itemView.setOnLongClickListener { onItemLongClick(item); true }
    }
}
