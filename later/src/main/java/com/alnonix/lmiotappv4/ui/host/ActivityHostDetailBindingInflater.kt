/*
 * Supplies host detail binding inflation as a singleton function value, so callers expecting a
 * (LayoutInflater) -> binding can pass it.
 */
package com.alnonix.lmiotappv4.ui.host

import android.view.LayoutInflater
import com.alnonix.lmiotappv4.databinding.ActivityHostDetailBinding

object ActivityHostDetailBindingInflater : (LayoutInflater) -> ActivityHostDetailBinding {
    override fun invoke(inflater: LayoutInflater): ActivityHostDetailBinding =
        ActivityHostDetailBinding.inflate(inflater)
}
