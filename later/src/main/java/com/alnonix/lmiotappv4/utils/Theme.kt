/*
 * Enumerates the app's colour themes, each pairing an id, a style resource and a primary and
 * secondary colour. Instances cross a Parcel by their enum name alone, and CREATOR turns that name
 * back into the same constant.
 */
package com.alnonix.lmiotappv4.utils

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.alnonix.lmiotappv4.R

enum class Theme(
    val id: Int,
    val res: Int,
    val colorPrimary: Int,
    val colorSecondary: Int
) : Parcelable {
    DEFAULT(0, R.style.Theme_Alnonix, Color.parseColor("#1565C0"), Color.parseColor("#FF03DAC5")),
    /**
     * NIGHT reuses DEFAULT's id and style resource, so only its name and its two colours tell the
     * two apart.
     */
    NIGHT(0, R.style.Theme_Alnonix, Color.parseColor("#212121"), Color.parseColor("#757575")),
    THEME_2(1, R.style.Theme_Alnonix_Theme2, Color.parseColor("#FF7814"), Color.parseColor("#FF7814")),
    THEME_3(2, R.style.Theme_Alnonix_Theme3, Color.parseColor("#606060"), Color.parseColor("#606060")),
    THEME_4(3, R.style.Theme_Alnonix_Theme4, Color.parseColor("#00c853"), Color.parseColor("#00c853")),
    THEME_5(4, R.style.Theme_Alnonix_Theme5, Color.parseColor("#01A9D6"), Color.parseColor("#01A9D6")),
    THEME_6(5, R.style.Theme_Alnonix_Theme6, Color.parseColor("#5c6bc0"), Color.parseColor("#5c6bc0")),
    THEME_7(6, R.style.Theme_Alnonix_Theme7, Color.parseColor("#f50057"), Color.parseColor("#f50057"))
    ;

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the constant's name is written, so the id, style and colours are never serialized and
     * come back from the enum itself.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(name)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Theme> =
            object : Parcelable.Creator<Theme> {
                override fun createFromParcel(parcel: Parcel): Theme {
                    // valueOf throws IllegalArgumentException for a name that matches no constant,
                    // and the non-null assertion throws if the Parcel yields a null string.
                    return valueOf(parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<Theme?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
