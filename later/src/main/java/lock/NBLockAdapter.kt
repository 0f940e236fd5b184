/*
 * Lists NB-lock records one per row: each bind fills the date, time and text views from the record
 * at that position, and a tap hands the row and its current position to onItemClick.
 */
package lock

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.data.host.Record
import com.alnonix.lmiotappv4.data.host.Record.Companion.parseNBLockRecord
import com.alnonix.lmiotappv4.extensions.gone
import com.alnonix.lmiotappv4.extensions.visible

/**
 * An NB lock's unlock log: each unlock's user (their name from [nameMap] where one is given), its
 * way and outcome. [onItemClick] gets the row and its position.
 */
class NBLockAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning records or nameMap does not notify the adapter, so whoever changes them must also
     * refresh the list.
     */
    var records: List<Record> = emptyList()
    var nameMap: HashMap<String, String> = HashMap()
    var onItemClick: (View, Int) -> Unit = { _, _ -> }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_rv_record, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val record = records[position]
        holder.itemView.findViewById<TextView>(R.id.item_rv_record_date_tv).apply {
            text = record.showOffDate
            // A record with an empty showOffDate hides the date line, so only rows that carry a
            // date show one.
            if (record.showOffDate.isEmpty()) gone() else visible()
        }
        holder.itemView.findViewById<TextView>(R.id.item_rv_record_date_time_tv).text = record.showOffTime
        // Only the fourth element of the list that parseNBLockRecord returns is shown, and nameMap
        // is passed in so that element can use a user's name.
        holder.itemView.findViewById<TextView>(R.id.item_rv_record_tv).text = record.parseNBLockRecord(holder.itemView.context, nameMap)[3]
        // bindingAdapterPosition is read at tap time, so the callback gets the row's position now
        // rather than the one it was bound at.
        holder.itemView.setOnClickListener { onItemClick(it, holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = records.size
}
