/*
 * Builds the toolbar child during construction, resolving its height before its title colour and
 * only then adding it, so the layout params carry the final height. In the layout editor a fixed
 * height replaces the theme value.
 */
package com.alnonix.lmiotappv4.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.content.res.Resources
import androidx.appcompat.widget.Toolbar
import com.google.android.material.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar

/**
 * AppBarLayout that creates and holds a MaterialToolbar. The toolbar takes the theme's
 * actionBarSize height and a colorOnPrimary title.
 */
class AlnonixToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.appBarLayoutStyle
) : AppBarLayout(
    context, attrs,
    defStyleAttr
) {
    /**
     * Created with no attribute set, so XML attributes given to this layout are not passed on to
     * the toolbar.
     */
    var toolbar: Toolbar = MaterialToolbar(context, null)

    init {
        // Stays -1 if actionBarSize does not resolve. As a layout height, -1 means MATCH_PARENT.
        var h = -1
        context.theme.apply {
            val tv = TypedValue()
            // The dimension is converted to whole pixels with this view's display metrics.
            if (resolveAttribute(R.attr.actionBarSize, tv, true)) h = TypedValue.complexToDimensionPixelSize(tv.data, this@AlnonixToolbar.resources.displayMetrics)

            val titleColorValue = TypedValue()
            toolbar.apply {
                // If colorOnPrimary does not resolve, the toolbar keeps its default title colour.
                if (context.theme.resolveAttribute(R.attr.colorOnPrimary, titleColorValue, true))
                    setTitleTextColor(titleColorValue.data)
                // The editor height is 56dp converted with the system display metrics, not the
                // theme.
                this@AlnonixToolbar.addView(
                    this, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        if (this@AlnonixToolbar.isInEditMode) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, Resources.getSystem().displayMetrics).toInt() else h
                    )
                )
            }
        }
    }
}
