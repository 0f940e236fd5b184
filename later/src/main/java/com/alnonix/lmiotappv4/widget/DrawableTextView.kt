package com.alnonix.lmiotappv4.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A control page's value line: a text with its compound drawable. */
class DrawableTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
