package com.alnonix.lmiotappv4.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

/** The binding AlarmService.AlarmServiceConnector makes: its caller is handed the service's binder, and unbinds with this. */
class AlarmServiceConnection(
    private val onConnected: (name: ComponentName, service: AlarmService.LocalBinder) -> Unit,
    private val onDisconnected: (name: ComponentName) -> Unit
) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName, service: IBinder) = onConnected(name, service as AlarmService.LocalBinder)

    override fun onServiceDisconnected(name: ComponentName) = onDisconnected(name)
}
