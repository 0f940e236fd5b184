/*
 * Lists records as plain text rows built in code, one per record. It goes through the base list
 * adapter's setItems and data.
 */
package recycler

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.data.host.Record
import listadapter.BaseListAdapter

/** The tester's records: one row each, its time, object and state. */
class RecordAdapter : BaseListAdapter<Record>() {

    fun setList(list: List<Record>) = setItems(list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(32, 24, 32, 24) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A record with an empty name is shown by its id instead. Time, type and status appear as
        // they are.
        val record = data[position]
        (holder.itemView as TextView).text = "${record.execTime}  ${record.recordType}  ${record.name.ifEmpty { record.id }}: ${record.status}"
    }
}
