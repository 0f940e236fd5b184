package com.alnonix.lmiotappv4.ui.host

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

// Collects the flow each time the lifecycle reaches the given state.
suspend fun <B> LifecycleCollectLauncher(
    lifecycle: Lifecycle,
    state: Lifecycle.State,
    launchAndCollect: Flow<B>,
    activity: HostDetailActivity
) {
    // Suspends until the lifecycle is destroyed; below the state the collection is cancelled and
    // restarted on return.
    lifecycle.repeatOnLifecycle(state = state) {
        launchAndCollect.collectSecurity(activity) {}
    }
}
