/*
 * Shows an air controller's extra status as a compact block. Two 16dp icons are stacked in a
 * right-hand column, and the set and indoor temperature lines are stacked to their left,
 * right-aligned against that column. The constructor builds and adds all four children, onMeasure
 * sizes the block to fit them, and onLayout places them through the CustomViewGroup helpers.
 * Callers change the texts with setSettingTemp and setIndoorTemp and reach the icons through the
 * public fields.
 */
package com.alnonix.lmiotappv4.widget.compose

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.widget.SignalStrengthView

import attrs.attribute

@SuppressLint("SetTextI18n")
class AirControllerExtraView(context: Context) : CustomViewGroup(context) {

    val modelIv: AppCompatImageView
    val windSpeedIv: SignalStrengthView
    private val settingTempTv: AppCompatTextView
    private val indoorTempTv: AppCompatTextView

    /**
     * Resolved once, on first use in init; when the theme attribute does not resolve, the tint is
     * black.
     */
    private val mColorSecondary by unsafeLazy {
        attribute(R.attr.colorSecondary)?.let { ContextCompat.getColor(context, it.toInt()) }
            ?: Color.BLACK
    }

    init {
        modelIv = AppCompatImageView(context).apply {
            layoutParams = ViewGroup.LayoutParams(dpToPx(16), dpToPx(16))
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(R.drawable.ic_device_air_dry)
            // In the layout editor the lazy theme colour is never read, so the preview uses black.
            imageTintList = if (isInEditMode) {
                ColorStateList.valueOf(Color.BLACK)
            } else {
                ColorStateList.valueOf(mColorSecondary)
            }
            addView(this)
        }

        windSpeedIv = SignalStrengthView(context, null).apply {
            layoutParams = ViewGroup.LayoutParams(dpToPx(16), dpToPx(16))
            setSignalStrengthMax(3)
            setSignalStrength(3)
            setStrokeWidth(dpToPx(3))
            setColor(if (isInEditMode) Color.BLACK else mColorSecondary)
            addView(this)
        }

        settingTempTv = AppCompatTextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            textSize = 14f
            text = "${context.getString(R.string.extra_air_controller_setting_temp)}: --${context.getString(
                R.string.extra_air_controller_temp_unit)}"
            addView(this)
        }

        indoorTempTv = AppCompatTextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            textSize = 14f
            text = "${context.getString(R.string.extra_air_controller_indoor_temp)}: --${context.getString(
                R.string.extra_air_controller_temp_unit)}"
            addView(this)
        }
    }

    /**
     * Width is icon column plus the wider text; height is the two text rows stacked. Example at
     * density 2 with a 100px-wide text: 32 + 100 = 132px.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Runs first so this group has a measured size before any child is measured, because
        // measureChild reads it for MATCH_PARENT children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        measureChild(modelIv)
        measureChild(windSpeedIv)
        measureChild(settingTempTv)
        measureChild(indoorTempTv)

        setMeasuredDimension(getOuterWidth(modelIv) + maxOf(getOuterWidth(settingTempTv), getOuterWidth(indoorTempTv)),
            settingTempTv.measuredHeight + indoorTempTv.measuredHeight)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // With isRtl true and a left of 0, each icon is pinned to the right edge, and the wind
        // icon sits directly under the model icon.
        layoutChild(modelIv, 0, 0, true)
        layoutChild(windSpeedIv, 0, modelIv.bottom, true)

        // The x right-aligns the text against the icon column: with width 132, icon 32 and text
        // 100, x = 132 - 132 = 0. The y is 0 because the measured height is exactly the two rows'
        // sum.
        settingTempTv.run {
            layoutChild(this,
                this@AirControllerExtraView.measuredWidth - (modelIv.measuredWidth + measuredWidth),
                (this@AirControllerExtraView.measuredHeight - (measuredHeight + indoorTempTv.measuredHeight)) / 2,
                false)
        }

        // Sits under the set temperature, right-aligned against the wind icon; an 80px text in the
        // same block starts at 132 - (32 + 80) = 20.
        indoorTempTv.run {
            layoutChild(this,
                this@AirControllerExtraView.measuredWidth - (windSpeedIv.measuredWidth + measuredWidth),
                settingTempTv.bottom,
                false)
        }
    }

    /**
     * Rebuilds the whole line as label, colon, value and unit; the value is inserted exactly as
     * given, so "--" returns the initial text.
     */
    fun setIndoorTemp(temp: String) {
        indoorTempTv.text =
            "${context.getString(R.string.extra_air_controller_indoor_temp)}: $temp${
                context.getString(
                    R.string.extra_air_controller_temp_unit)
            }"
    }

    fun setSettingTemp(temp: String) {
        settingTempTv.text =
            "${context.getString(R.string.extra_air_controller_setting_temp)}: $temp${
                context.getString(
                    R.string.extra_air_controller_temp_unit)
            }"
    }
}
