package adapter

import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.R
import item.HomeImportItem

/** The import list: section titles, and the entries (and the "default" row) the user checks. */
class ImportAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: MutableList<HomeImportItem.Header> = mutableListOf()

    override fun getItemViewType(position: Int) = items[position].type

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(if (viewType == 2) TextView(parent.context) else CheckBox(parent.context)) {}.also {
            it.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.itemView.setPadding(32, 24, 32, 24)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (val view = holder.itemView) {
            is CheckBox -> {
                view.setOnCheckedChangeListener(null)
                view.text = if (item.type == 3) view.context.getString(R.string.import_default) else item.title
                view.isChecked = item.checked
                view.setOnCheckedChangeListener { _, checked -> item.checked = checked }
            }
            is TextView -> view.text = "${item.title} (${item.count})"
        }
    }
}
