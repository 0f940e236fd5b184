/*
 * Collects a flow of nullable home items and calls setHomeItemVisible on the activity with true
 * for each non-null item and false for null. It has no lifecycle wrapper, so start suspends for as
 * long as the flow keeps emitting.
 */
package com.alnonix.lmiotappv4.ui.device.detail

import com.alnonix.lmiotappv4.model.HomeItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HomeItemCollectBody(
    private val thisLaunchAndCollect: Flow<HomeItem?>,
    private val activity: DeviceDetailActivity
) {

    suspend fun start() {
        thisLaunchAndCollect.collect(HomeItemEmitter(activity))
    }

    class HomeItemEmitter(
        private val activity: DeviceDetailActivity
    ) : FlowCollector<HomeItem?> {

        override suspend fun emit(value: HomeItem?) {
            val visible = value != null
            activity.setHomeItemVisible(visible)
        }

    }

}
