/*
 * Gives code-built view groups a small layout toolkit: subclasses measure each child with
 * measureChild, then place it with layoutChild at pixel offsets, mirrored from the right edge when
 * asked.
 */
package com.alnonix.lmiotappv4.widget.compose

import android.content.Context
import android.view.View
import android.view.View.MeasureSpec.AT_MOST
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup

abstract class CustomViewGroup(context: Context) : ViewGroup(context) {

    /**
     * MATCH_PARENT takes this group's current measured size, so super.onMeasure must run first. A
     * positive size becomes that many exact pixels, and a size of 0 throws.
     */
    fun measureChild(child: View) {
        val widthSpec = when (child.layoutParams.width) {
            LayoutParams.MATCH_PARENT -> makeMeasureSpec(measuredWidth, EXACTLY)
            LayoutParams.WRAP_CONTENT -> makeMeasureSpec(LayoutParams.WRAP_CONTENT, AT_MOST)
            0 -> {
                throw IllegalAccessException("Need special treatment for $child")
            }
            else -> makeMeasureSpec(child.layoutParams.width, EXACTLY)
        }

        val heightSpec = when (child.layoutParams.height) {
            LayoutParams.MATCH_PARENT -> makeMeasureSpec(measuredHeight, EXACTLY)
            LayoutParams.WRAP_CONTENT -> makeMeasureSpec(LayoutParams.WRAP_CONTENT, AT_MOST)
            0 -> {
                throw IllegalAccessException("Need special treatment for $child")
            }
            else -> makeMeasureSpec(child.layoutParams.height, EXACTLY)
        }

        child.measure(widthSpec, heightSpec)
    }

    /** When [isRtl] is true, [left] is taken as the distance from the right edge. */
    fun layoutChild(child: View, left: Int, top: Int, isRtl: Boolean) {
        if (!isRtl) {
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        } else {
            // Mirrors the offset: in a 200px group, a 30px child with left 10 spans x 160 to 190.
            layoutChild(child, measuredWidth - left - child.measuredWidth, top, false)
        }
    }

    /**
     * Rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 = 5px.
     */
    fun dpToPx(dp: Int) = (dp * resources.displayMetrics.density + 0.5f).toInt()

    companion object {

        // Margins are added only when the params are MarginLayoutParams.
        fun getOuterWidth(child: View): Int {
            return (child.measuredWidth
                    + ((child.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0)
                    + ((child.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0))
        }
    }
}
