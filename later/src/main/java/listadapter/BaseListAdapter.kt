package listadapter

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView

/** A list adapter over [data]; subclasses make and bind the rows. */
abstract class BaseListAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val data: MutableList<T> = mutableListOf()

    /** Shows [data] in place of the rows shown. */
    @SuppressLint("NotifyDataSetChanged")
    open fun setItems(data: List<T>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size
}
