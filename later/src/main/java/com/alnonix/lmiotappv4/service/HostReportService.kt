/*
 * Passes reports that gateways send on their own from ReportMsgApi to in-app listeners held by a
 * bound service. onCreate registers two report callbacks. Each callback sends every event to the
 * matching listener list on the single HostReportBinder. Clients get that binder through onBind
 * and add or remove their own listeners. Home-screen events go through notifyHomeListeners, and
 * upgrade progress also posts system notifications. onDestroy empties every list and unregisters
 * both callbacks, and the isRunning flag is true between onCreate and the end of onDestroy.
 */
package com.alnonix.lmiotappv4.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.alnonix.lmiotappv4.R
import com.taltatro.mqtt.sdk.api.ReportMsgApi
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveSearch
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveSync
import com.alnonix.alnonix_mqtt_sdk.bean.udp.UDPFind
import com.taltatro.mqtt.sdk.constant.HostAuthorizationResult

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import com.alnonix.alnonix_mqtt_sdk.MqttManager

import notification.NotificationHelper

/**
 * 网关主动上报消息服务
 */
@AndroidEntryPoint(Service::class)
class HostReportService : Hilt_HostReportService() {

    companion object{
         /**
          * Kept in the companion, so it can be read without a service instance.
          */
         var isRunning = false
    }

    @Inject
    lateinit var mMqtt: MqttManager

    /**
     * Lazy, so onBind and all report callbacks use one binder instance and therefore the same
     * listener lists.
     */
    val binder : HostReportBinder by lazy { HostReportBinder() }


    /**
     * 维护与网关主动上报消息相关的监听集合，并通过binder回调
     */
    class HostReportBinder : Binder(){

        //监听主机检测升级状态
        val onHostUpdateProgressListeners = arrayListOf<OnHostUpdateProgressListener>()
        /**
         * Receives every upgrade status, not only the 106 and 109 values that also raise a
         * notification.
         */
        interface OnHostUpdateProgressListener{
            fun onUpdateProgress(status: Int, hostId: String)
        }
        /**
         * The lists are plain ArrayLists, so adding the same listener twice makes it receive each
         * event twice. One remove call drops only one of those entries.
         */
        fun addOnHostUpdateProgressListener(listener: OnHostUpdateProgressListener){
            onHostUpdateProgressListeners.add(listener)
        }
        fun removeOnHostUpdateProgressListener(listener: OnHostUpdateProgressListener){
            onHostUpdateProgressListeners.remove(listener)
        }

        //监听host搜索子设备上报内容
        val hostSlaveListeners = arrayListOf<HostSlaveListener>()
        interface HostSlaveListener{
            fun onChildHostSearched(recv : HostSlaveSearch.Recv)
            fun onChildHostSynced(recv : HostSlaveSync.Recv)
        }
        fun addHostSlaveListeners(listener: HostSlaveListener){
            hostSlaveListeners.add(listener)
        }
        fun removeHostSlaveListeners(listener: HostSlaveListener){
            hostSlaveListeners.remove(listener)
        }

        //监听局域网搜索网关上报
        val hostLanSearchListeners = arrayListOf<HostLanSearchListener>()
        interface HostLanSearchListener{
            fun onLanHostFound(host : UDPFind.Recv)
        }
        fun addHostLanSearchListeners(listener: HostLanSearchListener){
            hostLanSearchListeners.add(listener)
        }
        fun removeHostLanSearchListeners(listener: HostLanSearchListener){
            hostLanSearchListeners.remove(listener)
        }


        //监听主界面网关状态上报
        val homeHostListeners = arrayListOf<HomeHostListener>()
        interface HomeHostListener{
            fun onSessionOverdue(hostId : String)
            fun onAuthorizationResult(hostId: String, result: HostAuthorizationResult)
            fun onTransferAdmin(hostId: String)
            fun onApplyAuthorization(hostId : String,authorUserId : String)
        }
        fun addHomeHostListeners(listener: HomeHostListener){
            homeHostListeners.add(listener)
        }
        fun removeHomeHostListeners(listener: HomeHostListener){
            homeHostListeners.remove(listener)
        }
        companion object{
            /**
             * Every listener receives each event whose arguments are set. Several events may be
             * passed in one call, and each listener then gets them in the order overdue,
             * authorization, transfer, apply. Authorization and apply each need both of their
             * arguments, or that event is skipped. For example, authorizationHostId with a null
             * authorizationResult delivers nothing.
             */
            fun notifyHomeListeners(
                binder: HostReportBinder,
                sessionOverdueHostId : String? = null,
                authorizationHostId: String? = null,
                authorizationResult: HostAuthorizationResult? = null,
                transferAdminHostId: String? = null,
                applyHostId : String? = null,
                authorUserId : String? = null
            ) {
                binder.homeHostListeners.forEach { listener ->
                    sessionOverdueHostId?.let {
                        listener.onSessionOverdue(it)
                    }

                    if (authorizationHostId != null && authorizationResult != null) {
                        listener.onAuthorizationResult(authorizationHostId, authorizationResult)
                    }

                    transferAdminHostId?.let {
                        listener.onTransferAdmin(it)
                    }
                    //用户申请权限
                    if(applyHostId!=null && authorUserId!=null){
                        listener.onApplyAuthorization(applyHostId, authorUserId)
                    }
                }
            }
        }
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onCreate() {
        super.onCreate()
        isRunning = true
        // Registers the callback when the service is created. Each override reads the binder's
        // lists at event time, so listeners added later through onBind still get the events.
        ReportMsgApi.setOnHostReport(object : ReportMsgApi.OnHostReport {
                override fun onApplyAuthorization(hostId: String, authorUserId: String) {

                    HostReportBinder.notifyHomeListeners(binder, applyHostId = hostId, authorUserId = authorUserId)

                }
                //TODO 这个方法只是通知用户结果，没有切换网关
                override fun onAuthorizationResult(
                    hostId: String,
                    result: HostAuthorizationResult
                ) {

                    // Passes only the authorization arguments, so listeners get
                    // onAuthorizationResult and none of the other home events.
                    HostReportBinder.notifyHomeListeners(binder, authorizationHostId = hostId, authorizationResult = result)

                }
                /**
                 * 子网关搜索成功
                 */
                override fun onSearchChildHost(
                    recv: HostSlaveSearch.Recv
                ) {
                    // Child-gateway search and sync results skip notifyHomeListeners and go
                    // straight to hostSlaveListeners.
                    binder.hostSlaveListeners.forEach {
                        it.onChildHostSearched(recv)
                    }
                }

                /**
                 * 主机session过期
                 */
                override fun onSessionOverdue(hostId: String) {

                    HostReportBinder.notifyHomeListeners(binder, sessionOverdueHostId = hostId)

                }

                /**
                 * 子网关同步成功
                 */
                override fun onSyncChildHostData(recv: HostSlaveSync.Recv) {
                    binder.hostSlaveListeners.forEach {
                        it.onChildHostSynced(recv)
                    }
                }

                /**
                 * 管理员交接
                 */
                override fun onTransferAdmin(hostId: String) {
                    HostReportBinder.notifyHomeListeners(binder, transferAdminHostId = hostId)

                }

                /**
                 * 网关升级进度上报：106 为升级成功，109 为升级中，这两种状态会发出通知
                 */
                override fun onUpdateVersion(hostId: String, status: Int) {
                    binder.onHostUpdateProgressListeners.forEach {
                        it.onUpdateProgress(status, hostId)
                    }
                    // Only 106 and 109 post a notification. Its id is hostId.hashCode(), so a
                    // later status for the same gateway replaces the earlier notification instead
                    // of adding another.
                    when (status) {
                        106 -> {
                            NotificationHelper.createNotification(this@HostReportService, "网关 $hostId", getString(R.string.host_update_notification_update_success)).also { notification ->
                                NotificationHelper.getNotificationManager(this@HostReportService).notify(hostId.hashCode(), notification)
                            }
                        }

                        109 -> {
                            NotificationHelper.createNotification(this@HostReportService, "网关 $hostId", getString(R.string.host_update_notification_updating)).also { notification ->
                                NotificationHelper.getNotificationManager(this@HostReportService).notify(hostId.hashCode(), notification)
                            }
                        }

                        else -> {}
                    }
                }
            })

            // search and searchAll both end in onLanHostFound, so listeners cannot tell the two
            // kinds of LAN report apart.
            ReportMsgApi.setOnHostLanSearchReport(object : ReportMsgApi.OnHostLanSearchReport {
                override fun search(recv: UDPFind.Recv) {
                    binder.hostLanSearchListeners.forEach {
                        it.onLanHostFound(recv)
                    }
                }

                override fun searchAll(recv: UDPFind.Recv) {
                    binder.hostLanSearchListeners.forEach {
                        it.onLanHostFound(recv)
                    }
                }
            })

    }

    override fun onDestroy() {
        // Emptying the lists means the binder, which clients may still hold, no longer keeps
        // references to their listeners.
        binder.onHostUpdateProgressListeners.clear()
        binder.hostSlaveListeners.clear()
        binder.hostLanSearchListeners.clear()
        binder.homeHostListeners.clear()
        // Both report callbacks are unset here, so neither keeps pointing at the binder.
        ReportMsgApi.setOnHostReport(null)
        ReportMsgApi.setOnHostLanSearchReport(null)
        super.onDestroy()
        // Cleared only after super.onDestroy, so isRunning still reads true while the parent
        // teardown runs.
        isRunning = false
    }

}
