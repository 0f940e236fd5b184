package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.extensions.areaName
import com.alnonix.lmiotappv4.model.Scene
import listadapter.BaseListAdapter

/** Scenes, each with its name and room: a tap is [onItemClick], a long press [onItemLongClick]. */
class SceneAdapter : BaseListAdapter<Scene>() {

    var onItemClick: (Scene) -> Unit = {}
    var onItemLongClick: (Scene) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_device_list, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val scene = data[position]
        holder.itemView.findViewById<TextView>(R.id.item_device_name_tv).text = scene.name
        holder.itemView.findViewById<TextView>(R.id.item_device_info_tv).text = scene.areaName(holder.itemView.context)
        holder.itemView.setOnClickListener { onItemClick(scene) }
        holder.itemView.setOnLongClickListener { onItemLongClick(scene); true }
    }
}
