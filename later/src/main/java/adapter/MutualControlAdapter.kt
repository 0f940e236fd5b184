package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.R
import toast.showToast

/**
 * The mutual control screen's rows in one list: group titles ([TITLE], deleted by their delete
 * view), the devices of a group ([CHECKED], each taken out by its remove view), the line before
 * the devices in no group ([MIDDLE]), and those devices ([IN_DEVICES]), selected with a tap.
 */
class MutualControlAdapter : RecyclerView.Adapter<MutualControlAdapter.Holder>() {

    companion object {
        const val TITLE = 0
        const val CHECKED = 1
        const val IN_DEVICES = 2
        const val MIDDLE = 3
    }

    data class Item(
        var deviceId: String? = null,
        var groupId: String? = null,
        var groupName: String? = null,
        var name: String? = null,
        var type: Int = IN_DEVICES,
        var checked: Boolean = false
    )

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    var items: List<Item> = emptyList()

    /** The selected devices by id. */
    val selectedItems: HashMap<String, Item> = HashMap()

    /** The devices already in the current group (the current device counts): at most 5 in all. */
    var selectedCount: Int = 0

    var onItemChildClick: ((View, Int) -> Unit)? = null

    fun refresh() = notifyDataSetChanged()

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(
        LayoutInflater.from(parent.context).inflate(
            if (viewType == TITLE || viewType == MIDDLE) R.layout.item_rv_mutual_control_group else R.layout.item_rv_mutual_control_device,
            parent, false
        )
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        val childClick = View.OnClickListener { onItemChildClick?.invoke(it, holder.bindingAdapterPosition) }
        if (item.type == TITLE || item.type == MIDDLE) {
            val title = view.findViewById<TextView>(R.id.title_textView)
            title.text = if (item.type == MIDDLE) view.context.getString(R.string.device_switch_mutual_control_group_disable) else item.groupName
            // only a group that stands at the host is deleted
            view.findViewById<View>(R.id.delete_textView).apply {
                visibility = if (item.type == TITLE && !item.groupId.isNullOrEmpty()) View.VISIBLE else View.GONE
                setOnClickListener(childClick)
            }
            return
        }
        view.findViewById<TextView>(R.id.device_name_textView).text = item.name
        view.findViewById<View>(R.id.device_remove_iv).apply {
            visibility = if (item.type == CHECKED) View.VISIBLE else View.GONE
            setOnClickListener(childClick)
        }
        view.findViewById<RadioButton>(R.id.device_radioButton).apply {
            visibility = if (item.type == IN_DEVICES) View.VISIBLE else View.GONE
            isChecked = item.checked
            isClickable = false
        }
        view.setOnClickListener(if (item.type != IN_DEVICES) null else View.OnClickListener {
            if (item.checked) {
                item.checked = false
                selectedItems.remove(item.deviceId)
            } else if (selectedItems.size >= 5 - selectedCount) {
                it.context.showToast(R.string.device_switch_mutual_control_max_device_count)
                return@OnClickListener
            } else {
                item.checked = true
                selectedItems[item.deviceId.orEmpty()] = item
            }
            notifyItemChanged(holder.bindingAdapterPosition)
        })
    }
}
