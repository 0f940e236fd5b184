package record

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.data.host.Record
import com.alnonix.lmiotappv4.data.host.Record.Companion.parseZigbeeLockRecord
import com.alnonix.lmiotappv4.extensions.gone
import com.alnonix.lmiotappv4.extensions.visible

/**
 * The records of an automation or a device, newest first: the date above a day's first row, the
 * time and what happened ([recordType] 1: an automation's run; a lock's records, whose
 * [deviceType] holds "lock", in words with the users of [nameMap]; else the state reported).
 */
class RecordTypeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var deviceType = ""
    var recordType = 0
    var nameMap: HashMap<String, String> = HashMap()
    var records: List<Record> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_rv_record, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val record = records[position]
        val context = holder.itemView.context
        holder.itemView.findViewById<TextView>(R.id.item_rv_record_date_tv).apply {
            text = record.showOffDate
            if (record.showOffDate.isEmpty()) gone() else visible()
        }
        holder.itemView.findViewById<TextView>(R.id.item_rv_record_date_time_tv).text = record.showOffTime
        holder.itemView.findViewById<TextView>(R.id.item_rv_record_tv).text = when {
            recordType == 1 -> context.getString(R.string.record_auto_show)
            deviceType.contains("lock", true) -> record.parseZigbeeLockRecord(context, nameMap).desc
            else -> record.status
        }
    }

    override fun getItemCount(): Int = records.size
}
