package adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.alnonix.lmiotappv4.R
import icon.AreaIcon

/** The area icons to choose from; a tap gives [onClick] the icon's code. */
class IconAdapter(private val onClick: (String) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = AreaIcon.entries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(ImageView(parent.context).apply { setPadding(16, 16, 16, 16) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as ImageView).setImageResource(AreaIcon.entries[position].iconResId)
        holder.itemView.setOnClickListener { onClick(position.toString()) }
    }

    companion object {
        /** The name a new area takes from its icon, by icon code. */
        val iconNameResIds = intArrayOf(
            R.string.area_icon_name_0,
            R.string.area_icon_name_1,
            R.string.area_icon_name_2,
            R.string.area_icon_name_3,
            R.string.area_icon_name_4,
            R.string.area_icon_name_5,
            R.string.area_icon_name_6,
            R.string.area_icon_name_7,
            R.string.area_icon_name_8,
            R.string.area_icon_name_9,
            R.string.area_icon_name_10,
            R.string.area_icon_name_11,
            R.string.area_icon_name_12,
            R.string.area_icon_name_13,
            R.string.area_icon_name_14,
            R.string.area_icon_name_15,
            R.string.area_icon_name_16,
            R.string.area_icon_name_17,
            R.string.area_icon_name_18,
            R.string.area_icon_name_19,
            R.string.area_icon_name_20,
            R.string.area_icon_name_21,
            R.string.area_icon_name_22,
            R.string.area_icon_name_23,
            R.string.area_icon_name_24,
            R.string.area_icon_name_25,
            R.string.area_icon_name_26,
            R.string.area_icon_name_27,
            R.string.area_icon_name_28,
            R.string.area_icon_name_29,
            R.string.area_icon_name_30,
            R.string.area_icon_name_31,
            R.string.area_icon_name_32,
            R.string.area_icon_name_33,
            R.string.area_icon_name_34,
            R.string.area_icon_name_35
        )
    }
}
