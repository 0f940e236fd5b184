/*
 * Draws one device row at a fixed, theme-derived height. A 48dp icon is centred in a 72dp left
 * column, with a state badge on its corner, and a title and subtitle sit right of that column. An
 * extra area sits at the right edge, and a faint progress layer lies behind everything. The badge,
 * extra area and progress layer start gone. Children are built in init and exposed as fields for
 * callers to fill or show, while onMeasure and onLayout size and place them in pixels.
 */
package com.alnonix.lmiotappv4.widget.compose

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.extensions.gone
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.widget.ControlProgress

import attrs.attribute

class DeviceItemView(context: Context) : CustomViewGroup(context) {

    val titleTv: AppCompatTextView
    val subtitleTv: AppCompatTextView
    val iconIv: AppCompatImageView
    val stateTv: AppCompatImageView
    val extraLayout: LinearLayout
    val controlProgress: ControlProgress

    /**
     * Uses the theme's listPreferredItemHeight when it resolves, otherwise 64dp. The row height
     * and the full-height children share this value.
     */
    private val viewHeight by unsafeLazy {
        val vh = TypedValue()
        if (context.theme.resolveAttribute(R.attr.listPreferredItemHeight,
                vh,
                true)) resources.getDimension(vh.resourceId).toInt() else dpToPx(64)
    }

    init {
        attribute(R.attr.selectableItemBackground)?.let {
            setBackgroundResource(it.toInt())
        }

        // Added first, so it is drawn beneath the other children.
        controlProgress = ControlProgress(context, null).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight)
            alpha = 0.2f
            gone()
            addView(this)
        }

        titleTv = AppCompatTextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            maxLines = 1
            text = "测试设备"
            addView(this)
        }

        subtitleTv = AppCompatTextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            maxLines = 1
            textSize = 12f

            text = "厕所"
            addView(this)
        }

        iconIv = AppCompatImageView(context).apply {
            layoutParams = ViewGroup.LayoutParams(dpToPx(48), dpToPx(48))
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(R.drawable.ic_device_logo_switch_on)
            setBackgroundResource(R.drawable.shape_device_logo_normal_off)
            val padding = dpToPx(8)
            setPadding(padding, padding, padding, padding)
            addView(this)
        }

        stateTv = AppCompatImageView(context).apply {
            layoutParams = ViewGroup.LayoutParams(dpToPx(24), dpToPx(24))
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(R.drawable.ic_device_state_offline)
            gone()
            addView(this)
        }

        extraLayout = LinearLayout(context).apply {
            // onLayout reads this end margin again as the gap to the right edge.
            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, viewHeight).apply {
                marginEnd = dpToPx(8)
            }
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            gone()
            this@DeviceItemView.addView(this)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width comes from the incoming spec and must exist before the full-width controlProgress
        // is measured; height is then forced to viewHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        measureChild(controlProgress)
        measureChild(titleTv)
        measureChild(subtitleTv)
        measureChild(iconIv)
        measureChild(stateTv)
        measureChild(extraLayout)

        setMeasuredDimension(measuredWidth, viewHeight)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        layoutChild(controlProgress, 0, 0, false)
        // Centres title and subtitle as a pair: at height 128 with rows of 38 and 32, the title
        // top is (128 - 70) / 2 = 29.
        layoutChild(titleTv,
            dpToPx(72),
            (measuredHeight - (titleTv.measuredHeight + subtitleTv.measuredHeight)) / 2,
            false)
        // Reads the title's y, so the title must be laid out first. The subtitle starts the
        // title's text size plus 2dp below the title top, not below its measured height.
        layoutChild(subtitleTv,
            dpToPx(72),
            titleTv.y.toInt() + titleTv.textSize.toInt() + dpToPx(2),
            false)
        // Centres the icon vertically and in the 72dp column, 12dp from the left.
        layoutChild(iconIv,
            (dpToPx(72) - iconIv.measuredWidth) / 2,
            (measuredHeight - iconIv.measuredHeight) / 2,
            false)
        // Reads iconIv.x, so the icon must be laid out first; the badge starts 32dp into the icon
        // and 4dp below the row top.
        layoutChild(stateTv,
            iconIv.x.toInt() + dpToPx(32),
            dpToPx(4),
            false)
        // The mirrored offset leaves an 8dp gap between the extra area and the row's right edge.
        layoutChild(extraLayout,
            (extraLayout.layoutParams as? MarginLayoutParams)?.marginEnd ?: 0, 0, true)
    }
}
