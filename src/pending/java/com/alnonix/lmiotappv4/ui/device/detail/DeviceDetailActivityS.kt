package com.alnonix.lmiotappv4.ui.device.detail

import androidx.activity.ComponentActivity

/**
 * Returns the activity's ViewModelStore, which keeps its ViewModels alive across configuration
 * changes.
 */
private fun ComponentActivity.modelStore() = viewModelStore
