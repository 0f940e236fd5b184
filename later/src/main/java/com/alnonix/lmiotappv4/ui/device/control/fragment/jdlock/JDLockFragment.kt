/*
 * Controls a JD lock from a single button. The button opens a numeric password dialog, and the
 * entry goes through LockApi.lockPasswordXor and then to control as an "onoff" command. The lock's
 * answer comes back as device state, whose status picks one of three labels. onDevice only fills
 * the header.
 */
package com.alnonix.lmiotappv4.ui.device.control.fragment.jdlock

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import click.onClick
import com.afollestad.materialdialogs.MaterialDialog
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseDeviceFragment
import com.alnonix.lmiotappv4.databinding.ViewDeviceControlHeaderBinding
import com.alnonix.lmiotappv4.extensions.simpleInput
import com.alnonix.lmiotappv4.model.Device
import com.taltatro.mqtt.sdk.api.LockApi

/**
 * A JD lock that joined the host's network: unlocked through the host with a 6-digit password (in
 * the lock's form); the lock reports "success", or "passwderr" for a wrong password.
 */
class JDLockFragment : BaseDeviceFragment() {

    private lateinit var header: ViewDeviceControlHeaderBinding
    private lateinit var stateTv: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_device_control_jd_lock, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        header = ViewDeviceControlHeaderBinding.bind(view.findViewById(R.id.header))
        stateTv = view.findViewById(R.id.jd_lock_state_tv)
        view.findViewById<View>(R.id.jd_lock_unlock_btn).onClick {
            MaterialDialog(requireContext()).show {
                title(R.string.device_control_jd_lock_unlock)
                // maxLength caps the field at six, and the length check drops shorter entries
                // without any message, so only exactly six digits are ever sent.
                simpleInput(hintRes = R.string.device_control_jd_lock_password_hint, inputType = InputType.TYPE_CLASS_NUMBER, maxLength = 6) { _, text ->
                    if (text.length == 6) control("onoff", LockApi.lockPasswordXor(text.toString()))
                }
            }
        }
    }

    /**
     * Only the header follows the device; the state text changes only through onDeviceState.
     */
    override fun onDevice(device: Device) = showHeader(header, device)

    override fun onDeviceState(state: DeviceStateRecv) {
        // Any status other than the two known ones, including null, shows the locked label. So
        // every state update that is not an unlock answer sets the text back to locked.
        stateTv.setText(
            when (state.status) {
                "success" -> R.string.device_control_jd_lock_unlocked
                "passwderr" -> R.string.device_control_jd_lock_wrong_password
                else -> R.string.device_control_jd_lock_locked
            }
        )
    }
}
