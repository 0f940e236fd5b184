package com.alnonix.lmiotappv4.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The bar behind a device row that shows a running control request (view/ControlProgress.java in
 * the program). The later program only places it; nothing drives its progress yet.
 */
class ControlProgress(context: Context, attrs: AttributeSet?) : View(context, attrs)
