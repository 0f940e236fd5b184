/*
 * Binds each data item to a row inflated from item_main_text, taking its text from the text
 * function and passing taps to click. The holder is a bare ViewHolder, so the layout's root must
 * be a TextView for the cast to work.
 */
package n9

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.R
import listadapter.BaseListAdapter

/** A list of one-line rows: each item's text, and what a tap on it does. */
class TextListAdapter<T>(private val text: (T) -> String, private val click: (T) -> Unit = {}) : BaseListAdapter<T>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_main_text, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        (holder.itemView as TextView).text = text(item)
        // The listener captures the item bound here, so a recycled row reports whatever item it
        // was bound to most recently.
        holder.itemView.setOnClickListener { click(item) }
    }
}
