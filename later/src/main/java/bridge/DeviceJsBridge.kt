package bridge

import android.webkit.JavascriptInterface
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.bean.device.DeviceAddTypes
import com.alnonix.lmiotappv4.ui.device.add.DeviceNormalAddActivity
import com.alnonix.lmiotappv4.data.js.H5DeviceAddMsg
import com.alnonix.lmiotappv4.ui.html.DeviceAddActivity
import com.alnonix.lmiotappv4.ui.device.control.fragment.jdlock.JDLockListActivity
import com.alnonix.lmiotappv4.ui.qr.QrScanActivity
import com.google.gson.Gson
import jsbridge.JsBridge
import jsbridge.respondConfig
import toast.showToast

/**
 * The add-device page's bridge: the page asks for the app's settings, and tells which way a device
 * is to be added (jsAddDevice {"redirect_type", "details_device_type"}).
 */
class DeviceJsBridge(activity: DeviceAddActivity) : JsBridge(activity) {

    /** The host devices are added to. */
    var hostId = ""

    @JavascriptInterface
    fun jsGetConfig(message: String?) {
        activityRef.get()?.let { it.runOnUiThread { it.respondConfig(hostId) } }
    }

    @JavascriptInterface
    fun jsReturn() {
        activityRef.get()?.let { it.runOnUiThread { it.finish() } }
    }

    @JavascriptInterface
    fun jsAddDevice(message: String) {
        val activity = activityRef.get() as DeviceAddActivity? ?: return
        val add = Gson().fromJson(message, H5DeviceAddMsg::class.java)
        activity.runOnUiThread {
            when (add.redirectType) {
                // a code on the device or its box: the QR scan, for this host
                "Scan" -> if (hostId.isEmpty()) activity.showToast(R.string.device_add_no_host) else QrScanActivity.Starter.start(activity, hostId)
                // a JD lock: bound over Bluetooth first, among the locks bound so far
                "JDLock" -> if (hostId.isEmpty()) activity.showToast(R.string.device_add_no_host) else JDLockListActivity.Launcher.start(activity, hostId, true)
                // a device that joins the host's network: the host is opened to the types the page names
                "LANScan" -> if (hostId.isEmpty()) activity.showToast(R.string.device_add_no_host) else DeviceNormalAddActivity.start(
                    activity, hostId, ArrayList(add.detailsDeviceType.map { DeviceAddTypes(it.deviceType, it.zoneId) }), add.redirectType
                )
            }
        }
    }
}
