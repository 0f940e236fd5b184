package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.model.HomeItem

/** The home page's entries being edited: dragged to reorder, swiped away to remove. */
class ShortcutAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: MutableList<HomeItem> = mutableListOf()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_main_text, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = items[position].name
    }

    /** Moves the entry at [from] to [to]. */
    fun move(from: Int, to: Int) {
        items.add(to, items.removeAt(from))
        notifyItemMoved(from, to)
    }

    /** Removes the entry at [position]. */
    fun remove(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }
}
