/*
 * Feeds every value of the delete-result flow to a HostDeleteResultCollector; run suspends until
 * the flow ends or is cancelled.
 */
package com.alnonix.lmiotappv4.ui.host

import com.alnonix.lmiotappv4.ui.host.vm.HostDetailViewModel
import kotlinx.coroutines.flow.Flow

class HostDeleteResultCollectJob(
    private val launchAndCollect: Flow<Any?>,
    private val activity: HostDetailActivity,
    private val model: HostDetailViewModel
) {

    suspend fun run() {
        launchAndCollect.collect(HostDeleteResultCollector(activity, model))
    }
}
