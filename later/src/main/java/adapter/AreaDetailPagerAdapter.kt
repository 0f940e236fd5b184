package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.model.Scene

/**
 * The pages of a room: its devices (0), scenes (1), sensors (2) and other devices (3), each a list.
 * A tap on a row is [onItemClick]; its button is [onChildClick] (true: switch the device / run the
 * scene), a long press the same with false.
 */
class AreaDetailPagerAdapter(
    private val onItemClick: (Any) -> Unit,
    private val onChildClick: (Boolean, Any) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var devices: List<Device>? = null
    var scenes: List<Scene>? = null

    /** The devices of each device page, by page. */
    val groups = hashMapOf<Int, ArrayList<Device>>()

    /** The device pages' lists, by page. */
    val pages = mapOf(0 to Page(), 2 to Page(), 3 to Page())
    val scenePage: Page? = Page()

    override fun getItemCount() = 4

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(RecyclerView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutManager = LinearLayoutManager(parent.context)
        }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val page = if (position == 1) scenePage!! else pages.getValue(position)
        page.items.clear()
        page.items.addAll(if (position == 1) scenes.orEmpty() else groups[position].orEmpty())
        (holder.itemView as RecyclerView).adapter = page
        page.notifyDataSetChanged()
    }

    /** One page's rows: a device's or scene's name, and its button. */
    inner class Page : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val items = mutableListOf<Any>()

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_area_detail, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<TextView>(R.id.item_area_detail_name_tv).text = if (item is Scene) item.name else (item as Device).deviceName
            holder.itemView.findViewById<TextView>(R.id.item_area_detail_action_btn)
                .setText(if (item is Scene) R.string.area_detail_run else R.string.area_detail_switch)
            holder.itemView.findViewById<TextView>(R.id.item_area_detail_action_btn).setOnClickListener { onChildClick(true, item) }
            holder.itemView.setOnClickListener { onItemClick(item) }
            holder.itemView.setOnLongClickListener { onChildClick(false, item); true }
        }
    }
}
