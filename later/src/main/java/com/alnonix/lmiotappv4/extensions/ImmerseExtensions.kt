/*
 * Keeps the status and navigation bar heights in file-level variables and applies them as margins
 * or padding on views. Until a height is assigned it holds -999, and the getter returns the system
 * dimension resource instead. The first call of setSystemBarSizeMarginAndPadding installs an
 * insets listener that records the real system bar insets, sets isAssignValue and applies the
 * sizes; later calls apply the stored sizes at once. isNightMode is a separate check of the
 * configuration's night flag.
 */
package com.alnonix.lmiotappv4.extensions

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.taltatro.tools.knife.core.KnifeCore

/**
 * -999 marks unassigned; until the insets listener stores a value, each read looks up the platform
 * status_bar_height dimension, or 0 if it is absent.
 */
var realStatusBarHeight: Int = -999
    get() {
        return if (field == -999) {
            val resId =
                KnifeCore.app.resources.getIdentifier(
                    "status_bar_height",
                    "dimen",
                    "android"
                )
            if (resId > 0) {
                KnifeCore.app.resources.getDimensionPixelSize(resId)
            } else {
                0
            }
        } else {
            field
        }
    }

/**
 * Same scheme as realStatusBarHeight, using navigation_bar_height.
 */
var realNavBarHeight: Int = -999
    get() {
        return if (field == -999) {
            val resId =
                KnifeCore.app.resources.getIdentifier(
                    "navigation_bar_height",
                    "dimen",
                    "android"
                )
            if (resId > 0) {
                KnifeCore.app.resources.getDimensionPixelSize(resId)
            } else {
                0
            }
        } else {
            field
        }
    }

fun Context.isNightMode(): Boolean {
    val uiMode = resources.configuration.uiMode
    // Masks uiMode so that only the night bits are compared.
    return uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}

@SuppressLint("RestrictedApi")
fun setSystemBarSizeMarginAndPadding(
    vararg views: View,
    statusMarginTop: Boolean = false,
    statusMarginBottom: Boolean = false,
    statusPaddingTop: Boolean = false,
    statusPaddingBottom: Boolean = false,
    navMarginTop: Boolean = false,
    navMarginBottom: Boolean = false,
    navPaddingTop: Boolean = false,
    navPaddingBottom: Boolean = false,
    statusMarginTopOffset: Int = 0,
    statusMarginBottomOffset: Int = 0,
    statusPaddingTopOffset: Int = 0,
    statusPaddingBottomOffset: Int = 0,
    navMarginTopOffset: Int = 0,
    navMarginBottomOffset: Int = 0,
    navPaddingTopOffset: Int = 0,
    navPaddingBottomOffset: Int = 0,
) {
    if (isAssignValue) {
        views.forEach {
            it.setTopBottomMargin(realStatusBarHeight, statusMarginTop, statusMarginBottom, statusMarginTopOffset, statusMarginBottomOffset)
            it.setTopBottomPadding(realStatusBarHeight, statusPaddingTop, statusPaddingBottom, statusPaddingTopOffset, statusPaddingBottomOffset)
            it.setTopBottomMargin(realNavBarHeight, navMarginTop, navMarginBottom, navMarginTopOffset, navMarginBottomOffset)
            it.setTopBottomPadding(realNavBarHeight, navPaddingTop, navPaddingBottom, navPaddingTopOffset, navPaddingBottomOffset)
        }
    } else {
        // At least one view is required; the listener sits on the first view but updates every
        // view passed in, and it runs again on each later insets change.
        views[0].apply {
            ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
                realStatusBarHeight =
                    insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
                realNavBarHeight =
                    insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom

                // Being file-level, the flag makes later calls from any screen skip the listener
                // and use the stored heights.
                isAssignValue = true
                views.forEach {
                    it.setTopBottomMargin(realStatusBarHeight, statusMarginTop, statusMarginBottom, statusMarginTopOffset, statusMarginBottomOffset)
                    it.setTopBottomPadding(realStatusBarHeight, statusPaddingTop, statusPaddingBottom, statusPaddingTopOffset, statusPaddingBottomOffset)
                    it.setTopBottomMargin(realNavBarHeight, navMarginTop, navMarginBottom, navMarginTopOffset, navMarginBottomOffset)
                    it.setTopBottomPadding(realNavBarHeight, navPaddingTop, navPaddingBottom, navPaddingTopOffset, navPaddingBottomOffset)
                }
                // The insets are returned as received, not consumed.
                insets
            }
        }
    }
}

private fun View.setTopBottomMargin(value: Int, top: Boolean = false, bottom: Boolean = false, topValue: Int = 0, bottomValue: Int = 0) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
        // The bar height replaces the margin rather than adding to it; example: height 63 with
        // offset 8 gives 71. Views without margin layout params are left unchanged.
        if (top) this.topMargin = value + topValue
        if (bottom) this.bottomMargin = value + bottomValue
    }
}

private fun View.setTopBottomPadding(value: Int, top: Boolean = false, bottom: Boolean = false, topValue: Int = 0, bottomValue: Int = 0) {
    var pt = paddingTop
    var pb = paddingBottom
    if (top) pt = value + topValue
    if (bottom) pb = value + bottomValue
    // Start and end padding are kept; top and bottom change only when flagged.
    setPadding(paddingStart, pt, paddingEnd, pb)
}

private var isAssignValue = false
