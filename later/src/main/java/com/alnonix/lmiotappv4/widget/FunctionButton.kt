package com.alnonix.lmiotappv4.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** A control page's function button: its word, selected while the function is on. */
class FunctionButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)
