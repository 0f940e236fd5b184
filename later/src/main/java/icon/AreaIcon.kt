package icon

import icons.AreaLogo

/** The icons an area can have: entry _N is icon code "N". */
enum class AreaIcon {
    _0, _1, _2, _3, _4, _5, _6, _7, _8, _9, _10, _11, _12, _13, _14, _15, _16, _17,
    _18, _19, _20, _21, _22, _23, _24, _25, _26, _27, _28, _29, _30, _31, _32, _33, _34, _35;

    val iconResId: Int get() = AreaLogo.iconResIdOf(ordinal.toString())

    companion object {
        /** The icon of an icon code; any other code gives the first icon. */
        fun resIdOf(name: String?): Int = AreaLogo.iconResIdOf(name)
    }
}
