package adapter

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlave
import com.alnonix.lmiotappv4.R
import listadapter.BaseListAdapter

/**
 * Slave gateways: each row shows the gateway's name and address, a button that adds it ([type] 1,
 * a search result) or removes it ([type] 2, a bound slave) through [onInvokeSlave], and one that
 * syncs its data through [onSettingsClick].
 */
class SlaveAdapter(
    private val type: Int,
    private val onInvokeSlave: (HostSlave) -> Unit,
    private val onSettingsClick: (View, HostSlave) -> Unit
) : BaseListAdapter<HostSlave>() {

    /** Shows [list] (a copy, so the caller may go on changing its own). */
    fun resubmitList(list: List<HostSlave>) = setItems(list.toList())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 16, 32, 16)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(TextView(context))
            addView(Button(context).apply {
                setText(if (type == 2) R.string.host_detail_slave_host_remove else R.string.host_detail_slave_host_add)
            })
            addView(Button(context).apply { setText(R.string.host_detail_slave_host_sync) })
        }
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder.itemView as LinearLayout
        val slave = data[position]
        (row.getChildAt(0) as TextView).text = "${slave.slaveName.orEmpty()}\n${slave.slaveId.orEmpty()}  ${slave.slaveIp.orEmpty()}"
        row.getChildAt(1).setOnClickListener { onInvokeSlave(slave) }
        row.getChildAt(2).setOnClickListener { onSettingsClick(it, slave) }
    }
}
