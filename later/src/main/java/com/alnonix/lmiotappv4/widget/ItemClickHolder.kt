/*
 * Holds the lambda BubbleSeekBar calls with a tapped point view and its index.
 */
package com.alnonix.lmiotappv4.widget

import android.view.View

class ItemClickHolder(val listener: (View, Int) -> Unit)
