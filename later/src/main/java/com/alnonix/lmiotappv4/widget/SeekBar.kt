package com.alnonix.lmiotappv4.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

/** A control page's level bar (a colour light's temperature). */
class SeekBar(context: Context, attrs: AttributeSet?) : AppCompatSeekBar(context, attrs)
