/*
 * Lazy String that resolves a string resource through the fragment on the first read of value and
 * caches it; isInitialized reports whether that has happened.
 */
package com.alnonix.lmiotappv4.extensions

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

class FragmentStringResDelegate(private val fragment: Fragment, @StringRes private val stringResId: Int) : Lazy<String> {

    private var _value: String? = null
    override val value: String
        get() {
            _value?.also { return it }
            return fragment.getString(stringResId).apply { _value = this }
        }

    override fun isInitialized(): Boolean = _value != null
}
