package com.alnonix.lmiotappv4.ui.device.control.fragment.jdlock

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.LocationManager
import androidx.activity.viewModels
import com.google.android.gms.internal.mlkit_vision_barcode.gb_2
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.ui.device.control.vm.DeviceControlJDLockViewModel
import com.taltatro.device.ble.jdlock.BleJDLockApi
import dagger.hilt.android.AndroidEntryPoint
import i5.toast
import javax.inject.Inject
import n.m0_2
import n.n0_2
import nb.b_2
import tb.a_2
import tb.g_2

/**
 * 京东门锁基类：检查定位与蓝牙环境，初始化 BLE 并在 onDestroy 释放 [BleJDLockApi]
 */
@AndroidEntryPoint
abstract class JDLockBaseActivity : ViewBindingActivity() {

    protected val viewModel: DeviceControlJDLockViewModel by viewModels()

    @Inject
    protected lateinit var bleJDLockApi: BleJDLockApi
    /**
     * Guards initBle so repeated environment checks initialize BLE once, and so onDestroy releases
     * only what was initialized.
     */
    private var bleInitialized = false

    /**
     * 检查环境
     */
    fun checkEnvironment() {
        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val isGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // Either the GPS or the network provider is enough; only both being off stops the check.
        if (!isGpsEnabled && !isNetworkEnabled) {
            toast(R.string.device_control_jd_lock_enable_location)
            return
        }

        if (!BluetoothAdapter.getDefaultAdapter().isEnabled) {
            toast(R.string.device_control_jd_lock_enable_ble)
            return
        }

        if (!bleInitialized) {
            bleJDLockApi.initBle(application, false)
            bleInitialized = true
        }
        // Runs on every check that passes, not only the first.
        onBleReady()
    }

    /**
     * 申请定位权限，已授予时直接检查环境
     */
    fun requestPermissions() {
        val permissions: Array<String> = arrayOf<String>(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        // Both checks pass means the permissions are already held, so no request is shown.
        if (gb_2.r.f(this, permissions) && gb_2.q_3.f(this, permissions)) {
            checkEnvironment()
            return
        }
        val request = g_2(b_2.b(this).a).a(*permissions) as a_2
        request.c = m0_2(10, this)
        request.d = n0_2(7, this)
        request.start()
    }


    abstract fun onBleReady()

    override fun onDestroy() {
        super.onDestroy()
        // A failing release is swallowed so destruction always completes.
        try {
            if (bleInitialized) {
                bleJDLockApi.releaseBle()
            }
        } catch (e: Exception) {
            // ignore
        }
    }
}
