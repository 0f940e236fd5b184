/*
 * Builds a full-screen overlay in code: a clear button in the top-left corner and a white prompt
 * centred 72 pixels above the bottom. Tapping the button calls the onReset lambda, if one is set.
 */
package com.taltatro.tools.knife.qrscanner

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alnonix.lmiotappv4.R

@SuppressLint("ViewConstructor")
class QrResultRemindView(context: Context) : FrameLayout(context, null, 0) {
    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        val clearView = ImageView(context).apply {
            // The size, the margins and the 16-pixel padding are raw pixels, so the button's
            // on-screen size changes with screen density.
            val margin = 32
            val size = 72
            layoutParams = FrameLayout.LayoutParams(size, size).apply {
                topMargin = margin
                leftMargin = margin
            }
            background = ContextCompat.getDrawable(context, R.drawable.qrscanner_shape_clear)
            setImageResource(R.drawable.qrscanner_svg_clear)
            setPadding(16, 16, 16, 16)
            // onReset is read at click time, so a lambda assigned after construction still takes
            // effect.
            setOnClickListener { onReset?.invoke() }
        }
        addView(clearView)

        val remindView = TextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                .apply {
                    gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                    bottomMargin = 72
                }
            text = "扫描出多个结果，请选择一个"
            setTextColor(Color.WHITE)
        }
        addView(remindView)
    }

    /**
     * While this is null, taps on the clear button do nothing.
     */
    var onReset: (() -> Unit)? = null

    companion object {
        const val initialFlag = 0
    }
}
