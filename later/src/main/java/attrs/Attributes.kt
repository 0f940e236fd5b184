package attrs

import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes

/** The resource id the view's theme gives [attr], or null when the theme doesn't give one. */
fun View.attribute(@AttrRes attr: Int): Int? {
    val value = TypedValue()
    return if (context.theme.resolveAttribute(attr, value, true) && value.resourceId != 0) value.resourceId else null
}
