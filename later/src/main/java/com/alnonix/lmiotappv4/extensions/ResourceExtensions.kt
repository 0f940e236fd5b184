/*
 * Wraps a fragment and a string resource id in a FragmentStringResDelegate.
 */
package com.alnonix.lmiotappv4.extensions

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

fun Fragment.stringRes(@StringRes resId: Int): FragmentStringResDelegate = FragmentStringResDelegate(
    this, resId
)
