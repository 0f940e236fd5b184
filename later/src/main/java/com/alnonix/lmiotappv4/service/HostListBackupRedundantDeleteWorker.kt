/*
 * Trims the cloud backups of type "host_list" in a background job: it fetches the backup list,
 * selects every entry between the fourth and the last, and deletes them one at a time. The job
 * reports success whatever the outcome, so WorkManager never retries it.
 */
package com.alnonix.lmiotappv4.service

import android.content.Context

import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.taltatro.mqtt.sdk.BaseApi
import com.taltatro.mqtt.sdk.TaltatroMqtt
import com.taltatro.mqtt.sdk.api.CloudApi
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudBackup

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import kotlinx.coroutines.delay

import com.alnonix.alnonix_mqtt_sdk.MqttManager

import repository.apiResult
import repository.awaitAnswer

import result.ApiResult

/**
 * 服务器数据备份清理任务：保留前 4 个和最后 1 个备份，其余全部删除
 */
@HiltWorker
class HostListBackupRedundantDeleteWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val mqtt: MqttManager
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {

        // Without a cloud session id no request can be made, so the job ends as successful rather
        // than failing.
        if (TaltatroMqtt.getInstance().cloudSessionId.isNullOrEmpty()) return Result.success()

        // Suspends until the list callback resumes the continuation (awaitAnswer's
        // suspendCancellableCoroutine); if the worker is cancelled, the request is dropped by its id.
        var listId = 0L
        val listResult = apiResult {
            awaitAnswer<CloudBackup.CheckRecv?>({ BaseApi.removeCallback(listId) }) { listId = CloudApi.getBackupDataList("host_list", it) }
        }
        // Any result other than ApiResult.Success, or a null payload or null list, ends the job
        // quietly.
        val recvInfo = (listResult as? ApiResult.Success)?.data ?: return Result.success()
        val listReturn = recvInfo.backupList ?: return Result.success()


        if (listReturn.isEmpty()) return Result.success()

        val size = listReturn.size
        if (size < 5) return Result.success()

        // 保留前 4 个和最后 1 个备份，删除其余备份
        val deleteIds = mutableListOf<String>()

        // subList covers indices 4 up to size - 2. With 8 backups that is indices 4, 5 and 6,
        // while indices 0 to 3 and index 7 stay.
        deleteIds.addAll(listReturn.subList(  4, size - 1).map { it.backupId })

        deleteIds.forEach { backupId ->
            var deleteId = 0L
            apiResult { awaitAnswer<String?>({ BaseApi.removeCallback(deleteId) }) { deleteId = CloudApi.deleteBackupData(backupId, it) } }
            // Each delete result is ignored, so one failed delete does not stop the rest. The loop
            // pauses 3000 ms between requests.
            delay(30 * 100L)
        }
        return Result.success()
    }
}
