package adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.model.Host

/** The user's hosts, a row each (its name and id); a tap on a row goes to [onItemClick]. */
class HostAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var hosts: List<Host> = emptyList()

    var onItemClick: (View, Int) -> Unit = { _, _ -> }

    override fun getItemCount(): Int = hosts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context).apply {
            setPadding(32, 24, 32, 24)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val host = hosts[position]
        (holder.itemView as TextView).text = "${host.name}\n${host.id}"
        holder.itemView.setOnClickListener { onItemClick(it, holder.bindingAdapterPosition) }
    }
}
