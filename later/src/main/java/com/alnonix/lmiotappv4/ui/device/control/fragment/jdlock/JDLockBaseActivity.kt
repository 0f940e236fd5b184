/*
 * Runs a fixed gate before any lock BLE work: requestPermissions asks for coarse and fine location
 * (or skips the prompt when both are held), then checkEnvironment checks the location providers
 * and the Bluetooth adapter, and only then calls the subclass hook onBleReady. The bleInitialized
 * flag is shared between checkEnvironment and onDestroy, so release happens only after an init has
 * run.
 */
package com.alnonix.lmiotappv4.ui.device.control.fragment.jdlock

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.LocationManager
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.ui.device.control.vm.DeviceControlJDLockViewModel
import com.taltatro.device.ble.jdlock.BleJDLockApi
import javax.inject.Inject
import toast.showToast

/**
 * 京东门锁基类：检查定位与蓝牙环境，初始化 BLE 并在 onDestroy 释放 [BleJDLockApi]
 */
abstract class JDLockBaseActivity : BaseActivity() {

    protected val viewModel: DeviceControlJDLockViewModel by viewModels()

    @Inject
    lateinit var bleJDLockApi: BleJDLockApi
    /**
     * Makes initBle run at most once per activity instance even when checkEnvironment is called
     * again, and tells onDestroy whether there is anything to release.
     */
    private var bleInitialized = false

    /**
     * 检查环境
     */
    fun checkEnvironment() {
        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val isGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // Either the GPS or the network provider being on is enough; only both off stops the check
        // here.
        if (!isGpsEnabled && !isNetworkEnabled) {
            showToast(R.string.device_control_jd_lock_enable_location)
            return
        }

        if (!BluetoothAdapter.getDefaultAdapter().isEnabled) {
            showToast(R.string.device_control_jd_lock_enable_ble)
            return
        }

        // The flag is set only after initBle returns, so an exception from initBle leaves it false
        // and the next check tries again.
        if (!bleInitialized) {
            bleJDLockApi.initBle(application, false)
            bleInitialized = true
        }
        // Called on every successful check, including repeats after the first init, so each call
        // starts the subclass work anew.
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
        // All held means no request is shown.
        if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
            checkEnvironment()
            return
        }
        permissionLauncher.launch(permissions)
    }

    /** The location permissions asked for: all granted goes on to the environment check. */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        if (granted.values.all { it }) checkEnvironment() else showToast(R.string.device_control_jd_lock_permission)
    }


    /**
     * Subclass entry point, reached only after permissions are granted, a location provider and
     * Bluetooth are on, and BLE has been initialised.
     */
    abstract fun onBleReady()

    override fun onDestroy() {
        super.onDestroy()
        // Exceptions from releaseBle are swallowed so teardown carries on regardless.
        try {
            if (bleInitialized) {
                bleJDLockApi.releaseBle()
            }
        } catch (e: Exception) {
            // ignore
        }
    }
}
