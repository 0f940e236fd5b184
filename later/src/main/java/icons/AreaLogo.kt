/*
 * Maps an area's icon code to a drawable resource. The code is read as a decimal number and used
 * as an index into a fixed table. A null, non-numeric, negative or out-of-range code falls back to
 * the first drawable; for example "7" gives ic_area_icon_08 and "36" gives ic_area_icon_01.
 */
package icons

import com.alnonix.lmiotappv4.R

object AreaLogo {
    /**
     * Code n sits at index n and maps to the drawable numbered n+1, so "0" is ic_area_icon_01.
     * AreaIcon reads this table by its entries' ordinals, so reordering the table changes the icon
     * shown for every stored code.
     */
    private val ICONS = intArrayOf(
        R.drawable.ic_area_icon_01,
        R.drawable.ic_area_icon_02,
        R.drawable.ic_area_icon_03,
        R.drawable.ic_area_icon_04,
        R.drawable.ic_area_icon_05,
        R.drawable.ic_area_icon_06,
        R.drawable.ic_area_icon_07,
        R.drawable.ic_area_icon_08,
        R.drawable.ic_area_icon_09,
        R.drawable.ic_area_icon_10,
        R.drawable.ic_area_icon_11,
        R.drawable.ic_area_icon_12,
        R.drawable.ic_area_icon_13,
        R.drawable.ic_area_icon_14,
        R.drawable.ic_area_icon_15,
        R.drawable.ic_area_icon_16,
        R.drawable.ic_area_icon_17,
        R.drawable.ic_area_icon_18,
        R.drawable.ic_area_icon_19,
        R.drawable.ic_area_icon_20,
        R.drawable.ic_area_icon_21,
        R.drawable.ic_area_icon_22,
        R.drawable.ic_area_icon_23,
        R.drawable.ic_area_icon_24,
        R.drawable.ic_area_icon_25,
        R.drawable.ic_area_icon_26,
        R.drawable.ic_area_icon_27,
        R.drawable.ic_area_icon_28,
        R.drawable.ic_area_icon_29,
        R.drawable.ic_area_icon_30,
        R.drawable.ic_area_icon_31,
        R.drawable.ic_area_icon_32,
        R.drawable.ic_area_icon_33,
        R.drawable.ic_area_icon_34,
        R.drawable.ic_area_icon_35,
        R.drawable.ic_area_icon_36
    )

    /** The icon of an area's icon code ("0" to "35"); any other code gives the first icon. */
    fun iconResIdOf(img: String?): Int = img?.toIntOrNull()?.let { ICONS.getOrNull(it) } ?: ICONS[0]
}
