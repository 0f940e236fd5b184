package com.alnonix.lmiotappv4.ui.device.detail

import androidx.activity.ComponentActivity

/**
 * Returns the activity's default ViewModelProvider.Factory, which is used when no other factory is
 * given.
 */
private fun ComponentActivity.defaultViewModelFactory() =
        defaultViewModelProviderFactory
