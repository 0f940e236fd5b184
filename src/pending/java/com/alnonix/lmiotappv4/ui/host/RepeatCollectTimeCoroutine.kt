/*
 * Starts CollectTimeCoroutine each time the lifecycle reaches the given state and cancels it when
 * the lifecycle drops below it. It suspends until the lifecycle is destroyed.
 */
package com.alnonix.lmiotappv4.ui.host

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

suspend fun RepeatCollectTimeCoroutine(lifecycle: Lifecycle,
                                       state: Lifecycle.State,
                                       that: Flow<Any?>,
                                       activity: HostDetailActivity) {

    lifecycle.repeatOnLifecycle(state) {
        CollectTimeCoroutine(that, activity)
    }
}
