package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.model.Voice

/**
 * The custom voice commands: each its phrase and the switch that enables it. [onItemClick] and
 * [onItemLongClick] get the row and its position, [onSwitchChange] the command, its new state and
 * its position.
 */
class VoiceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<Voice> = emptyList()
    var onItemClick: (android.view.View, Int) -> Unit = { _, _ -> }
    var onItemLongClick: (android.view.View, Int) -> Unit = { _, _ -> }
    var onSwitchChange: (Voice, Boolean, Int) -> Unit = { _, _, _ -> }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_voice_custom, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val voice = items[position]
        holder.itemView.findViewById<TextView>(R.id.item_voice_custom_command_tv).text = voice.command
        holder.itemView.findViewById<SwitchCompat>(R.id.item_voice_custom_enable_sw).apply {
            setOnCheckedChangeListener(null)
            isChecked = voice.isEnable
            setOnCheckedChangeListener { _, checked -> onSwitchChange(voice, checked, holder.bindingAdapterPosition) }
        }
        holder.itemView.setOnClickListener { onItemClick(it, holder.bindingAdapterPosition) }
        holder.itemView.setOnLongClickListener {
            onItemLongClick(it, holder.bindingAdapterPosition)
            true
        }
    }

    override fun getItemCount(): Int = items.size
}
