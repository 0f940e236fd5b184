/*
 * A base fragment builds a vertical list of text rows in code: subclasses add them in addRows, and
 * each state row keeps a formatter that is run again on the cached device state at creation and on
 * each listener report. Taps open a number dialog or send an attribute change or a control through
 * the activity-scoped view model, whose result flows show a toast and then ask for fresh state.
 */
package detailfragment

import android.os.Bundle
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.afollestad.materialdialogs.MaterialDialog
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.extensions.collectResult
import com.alnonix.lmiotappv4.extensions.simpleInput
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.network.mqtt.DeviceStatusManager
import com.alnonix.lmiotappv4.ui.device.detail.vm.DeviceDetailViewModel
import toast.showToast

/**
 * The rows a kind of device adds to its detail screen: each a line of text, those that show the
 * device's state again after each report, some sending a setting when tapped.
 */
abstract class DeviceDetailFragment(val device: Device) : Fragment() {

    /**
     * Scoped to the activity, so every detail fragment of one screen shares this view model and
     * its result flows.
     */
    protected val viewModel: DeviceDetailViewModel by activityViewModels()

    private lateinit var rows: LinearLayout
    /**
     * Each state row's view, paired with the function that formats its text from a state that may
     * be null.
     */
    private val stateRows = ArrayList<Pair<TextView, (DeviceStateRecv?) -> String>>()

    /** Adds this kind's rows with [row] and [stateRow]. */
    abstract fun addRows()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rows = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        // Cleared before addRows because onCreateView runs again when the view is recreated; old
        // pairs would point at discarded views.
        stateRows.clear()
        addRows()
        // Fills the state rows from the cached state at once, so they are not blank until the next
        // report; a null state goes to the formatters, which fall back to their defaults.
        showState(DeviceStatusManager.getDeviceState(device.deviceId))
        return rows
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A setting the host took is read back with the device's state.
        val done: (Unit) -> Unit = {
            showToast(R.string.setting_success)
            viewModel.getDeviceState(device.hostId, device.deviceId, device.deviceType, device.zoneId)
        }
        viewModel.changeNumber.collectResult(viewLifecycleOwner.lifecycle, success = done, failure = { showToast(R.string.operation_failure) })
        viewModel.contentResult.collectResult(viewLifecycleOwner.lifecycle, success = done, failure = { showToast(R.string.operation_failure) })
    }

    override fun onResume() {
        super.onResume()
        DeviceStatusManager.addDeviceListener(this, device.deviceId) { _, state -> showState(state) }
    }

    private fun showState(state: DeviceStateRecv?) {
        stateRows.forEach { (view, text) -> view.text = text(state) }
    }

    protected fun row(text: String, click: (() -> Unit)? = null): TextView {
        val outValue = TypedValue()
        requireContext().theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        // 48 dp converted to pixels: at density 2.0 a row is 96 px tall.
        val height = (48 * resources.displayMetrics.density).toInt()
        return TextView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundResource(outValue.resourceId)
            this.text = text
            // Rows without a click get no listener, so they stay plain text.
            click?.let { block -> setOnClickListener { block() } }
            rows.addView(this)
        }
    }

    protected fun stateRow(text: (DeviceStateRecv?) -> String, click: (() -> Unit)? = null) {
        // The row starts empty; showState fills its text.
        stateRows.add(row("", click) to text)
    }

    protected fun state(): DeviceStateRecv? = DeviceStatusManager.getDeviceState(device.deviceId)

    /** Asks for a number in [range] and sends it, times [scale], as the attribute [key]. */
    protected fun inputAttribute(title: String, range: IntRange, key: String, scale: Int = 1) {
        MaterialDialog(requireContext()).show {
            title(text = title)
            simpleInput(hint = "${range.first}~${range.last}", inputType = InputType.TYPE_CLASS_NUMBER) { _, text ->
                val value = text.toString().toIntOrNull()
                // Non-numbers and out-of-range values are rejected; with range 0..60 and scale 10,
                // entering 5 sends "50", while entering 61 shows an error.
                if (value == null || value !in range) {
                    showToast(R.string.input_error)
                } else {
                    viewModel.changeDeviceAttribute(device.hostId, device.deviceId, device.deviceType, device.zoneId, key, (value * scale).toString())
                }
            }
            negativeButton(R.string.cancel)
        }
    }

    protected fun changeAttribute(key: String, value: String) =
        viewModel.changeDeviceAttribute(device.hostId, device.deviceId, device.deviceType, device.zoneId, key, value)

    /**
     * key may be null, as in ElectricDetailFragment's counter reset, which sends only a value.
     */
    protected fun control(key: String?, value: String) =
        viewModel.controlDevice(device.hostId, device.deviceId, device.deviceType, device.zoneId, key, value)
}
