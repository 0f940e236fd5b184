/*
 * Feeds each remove result from the flow to a HostRemoveResultCollector; run suspends until the
 * flow ends.
 */
package com.alnonix.lmiotappv4.ui.host

import kotlinx.coroutines.flow.Flow

/**
 * description：移除网关结果监听
 */
class HostRemoveResultCollectJob(
    private val launchAndCollect: Flow<Any?>,
    private val activity: HostDetailActivity
) {

    suspend fun run() {
        launchAndCollect.collect(HostRemoveResultCollector(activity))
    }
}
