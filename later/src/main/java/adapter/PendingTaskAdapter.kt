package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.R

/** The pending tasks: the waiting messages' entry, and the devices and scenes without a room under their titles. */
class PendingTaskAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class ItemType { MESSAGE, TITLE, DEVICE, SCENE }

    /** A row: a device's or scene's [id], [name] and [logo], a title, or the messages' entry. */
    data class ItemTypeIndexMap(val id: String = "", val name: String = "", val logo: Int = 0, val type: ItemType)

    var items: MutableList<ItemTypeIndexMap> = mutableListOf()

    /** How many messages wait, shown on the messages' entry. */
    var count = 0

    var onItemClick: ((View, Int) -> Unit)? = null

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_main_text, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView as TextView
        view.text = if (item.type == ItemType.MESSAGE) view.context.getString(R.string.pending_task_messages, count) else item.name
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.logo, 0, 0, 0)
        view.setOnClickListener { onItemClick?.invoke(it, holder.bindingAdapterPosition) }
    }
}
