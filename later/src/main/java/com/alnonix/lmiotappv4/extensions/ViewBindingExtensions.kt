package com.alnonix.lmiotappv4.extensions

import android.view.LayoutInflater
import androidx.activity.ComponentActivity
import androidx.viewbinding.ViewBinding

/**
 * The activity's view binding, inflated on first use and, unless [setContentView] is false, set
 * as the activity's content then.
 */
fun <T : ViewBinding> ComponentActivity.viewBinding(
    inflate: (LayoutInflater) -> T,
    setContentView: Boolean = true
): Lazy<T> = unsafeLazy {
    inflate(layoutInflater).also { if (setContentView) setContentView(it.root) }
}
