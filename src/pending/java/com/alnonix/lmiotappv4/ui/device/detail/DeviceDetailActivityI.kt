package com.alnonix.lmiotappv4.ui.device.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

/**
 * Collects the flow each time the lifecycle reaches the given state and cancels collection when it
 * drops below it. Because it uses collectLatest, work on an item stops as soon as a newer item
 * arrives.
 */
private suspend fun <T> DeviceDetailActivity.collectOnLifecycle(
        lifecycle: Lifecycle,
        state: Lifecycle.State,
        thisLaunchAndCollect: Flow<T>
) {
   lifecycle.repeatOnLifecycle(state) {
      thisLaunchAndCollect.collectLatest { item ->

      }
   }
}
