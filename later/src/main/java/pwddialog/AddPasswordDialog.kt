package pwddialog

import android.content.Context
import android.text.InputType
import android.widget.CheckBox
import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.alnonix.lmiotappv4.R
import com.taltatro.device.ble.jdlock.BleJDLockApi
import com.taltatro.device.ble.jdlock.JDLockBleRecv
import toast.showToast
import java.util.Calendar
import java.util.Date

/**
 * Asks for a JD lock's new password: 6 digits, and whether it is an administrator's ("addAdmin",
 * for 50 years) or a user's ("addUser", for a year from now). [onAdd] gets the kind, the start, the
 * end and the digits; [newPassword] is the password as the lock lists it. [mode] is the caller's
 * (0: added over BLE, 1: at the host).
 */
class AddPasswordDialog(
    private val context: Context,
    val mode: Int,
    private val onAdd: (passwordType: String, startTime: Date, endTime: Date, password: String) -> Unit
) {
    var newPassword: JDLockBleRecv.Password? = null
        private set

    private val dialog = MaterialDialog(context).apply {
        title(R.string.device_control_jd_lock_control_add_pwd)
        customView(R.layout.dialog_add_password)
        noAutoDismiss()
        positiveButton(R.string.ok) {
            val digits = getCustomView().findViewById<EditText>(R.id.add_password_et).text.toString()
            if (digits.length != 6 || !digits.all { it.isDigit() }) {
                context.showToast(R.string.device_control_jd_lock_add_password_length)
                return@positiveButton
            }
            val admin = getCustomView().findViewById<CheckBox>(R.id.add_password_admin_cb).isChecked
            val start = Date()
            val end = Calendar.getInstance().apply { add(Calendar.YEAR, if (admin) 50 else 1) }.time
            newPassword = JDLockBleRecv.Password(0, 0).apply {
                this.mode = if (admin) "01" else "02"
                startTime = BleJDLockApi.DATE_FORMAT_2.format(start)
                endTime = BleJDLockApi.DATE_FORMAT_2.format(end)
                pwd = digits
            }
            onAdd(if (admin) "addAdmin" else "addUser", start, end, digits)
        }
        negativeButton(R.string.cancel) { dismiss() }
    }

    init {
        dialog.getCustomView().findViewById<EditText>(R.id.add_password_et).inputType = InputType.TYPE_CLASS_NUMBER
    }

    val isShowing: Boolean get() = dialog.isShowing

    fun show() {
        dialog.getCustomView().findViewById<EditText>(R.id.add_password_et).setText("")
        dialog.show()
    }

    fun dismiss() = dialog.dismiss()
}
