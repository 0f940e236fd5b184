/*
 * Screen where the user names a new host user and picks its type from a spinner. The Complete menu
 * action asks the repository to create the user and also publishes a registration message to the
 * host over MQTT. The repository result is emitted into the view model's errorSource, and initData
 * collects it through errorReader to show a toast, set RESULT_OK and close the screen. mHostId
 * must be set from the intent in initData before the menu action runs; if the extra is missing,
 * the screen closes instead. userType is written by the spinner listener and read when the action
 * builds both requests.
 */
package com.alnonix.lmiotappv4.ui.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivityHostUsersCreateBinding
import com.alnonix.lmiotappv4.extensions.setShowAsAction
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.taltatro.mqtt.sdk.BaseApi
import com.taltatro.mqtt.sdk.TaltatroMqtt
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostRegister
import com.taltatro.mqtt.sdk.constant.ThirdPartyUserType
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import result.ApiResult
import toast.showToast
import usertype.UserTypeItem
import java.util.UUID

@AndroidEntryPoint(BaseActivity::class)
class HostUsersCreateActivity : Hilt_HostUsersCreateActivity() {

    /**
     * Assigned only in initData. Reading it before then throws, so the menu action relies on
     * initData having run first.
     */
    private lateinit var mHostId: String

    private val binding by viewBinding(ActivityHostUsersCreateBinding::inflate)

    private val viewModel by viewModels<HostUsersViewModel>()

    /**
     * Starts as TM and is replaced each time the spinner reports a selection.
     */
    private var userType = ThirdPartyUserType.TM

    override fun initView() {
        setSystemBarSizeMarginAndPadding(binding.toolbar, statusPaddingTop = true)
        setSystemBarSizeMarginAndPadding(binding.root, navMarginBottom = true)
        setSupportActionBar(binding.toolbar.toolbar)
        setupActionBar()
        // Labels are built in USER_TYPES order, so a spinner position maps straight back to the
        // same array index in onItemSelected.
        binding.userTypeSpinner.adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1,
                USER_TYPES.map { getString(it.nameResId) })
        binding.userTypeSpinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    // Copies the chosen item's type into userType for the next create and shows
                    // its icon. For example, position 2 picks UserTypeItem.xiaobai.
                    USER_TYPES[position].run {
                        userType = this.type
                        binding.userIconIv.setImageResource(iconResId)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The string resource id doubles as the menu item id, and onOptionsItemSelected matches on
        // that id.
        menu.add(Menu.NONE, R.string.complete, Menu.NONE, R.string.complete).setShowAsAction()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.string.complete -> {
                val userName = binding.userNameEt.text?.toString()
                // A null or empty name shows the hint instead of going ahead.
                if (!userName.isNullOrEmpty()) {
                    // The current time in milliseconds is the new user's id and also forms the
                    // registered name, as "<prefix>_<millis>".
                    val userId = System.currentTimeMillis().toString()
                    // Hidden again in initData once a result arrives on errorReader.
                    showLoading("")
                    // Copied into locals so the coroutine uses the host id and type from the
                    // moment of the tap.
                    val hostId = mHostId
                    val type = userType
                    // Runs in the view model's scope, so the request is not cancelled with the
                    // activity. The result goes to errorSource, which has no replay, so only
                    // collectors active at emit time receive it.
                    viewModel.viewModelScope.launch {
                        viewModel.errorSource.emit(
                            viewModel.hostRepository.createHostUser(hostId, userId, userName, type)
                        )
                    }

                    // Register the third-party user on the host over MQTT
                    var targetId = mHostId
                    val mqtt = TaltatroMqtt.getInstance()
                    val publish = HostRegister.Publish(
                        targetId,
                        "${userType.prefix}_$userId",
                        "123456",
                        userType.type,
                        "CN",
                        mqtt.company,
                    )
                    publish.setRemark(userType.prefix)
                    val args = arrayOf<Any>(publish)
                    val client = TaltatroMqtt.getInstance()
                    val sessionId: String
                    // An empty host id sends to the cloud target with the cloud session. Any other
                    // id uses that host's own session.
                    if (targetId.isEmpty()) {
                        // An empty host id addresses the cloud server
                        sessionId = client.cloudSessionId
                        targetId = "Server001"
                    } else {
                        sessionId = client.getHostSessionId(targetId)
                    }
                    // With cmd fixed to "1001", the condition below is always false, so the
                    // message carries an empty session id.
                    val cmd = "1001"
                    // These commands are sent without a session id
                    val messageSessionId =
                        if (cmd != "3001" && cmd != "3002" && cmd != "1002" && cmd != "1001") sessionId else ""
                    // The UUID's high bits are masked with Long.MAX_VALUE, which clears the sign
                    // bit so the message id is never negative.
                    val message = BaseApi.createMessage(
                        UUID.randomUUID().mostSignificantBits and Long.MAX_VALUE,
                        targetId,
                        userName,
                        cmd,
                        messageSessionId,
                        *args,
                    )
                    // Publishing is skipped when there is no main service. The repository request
                    // above has been launched either way.
                    if (client.mainService != null) {
                        client.publish(client.mainService!!, targetId, message)
                    }
                } else {
                    showToast(R.string.host_users_create_hint)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun initData() {
        // A missing hostId extra, including a null passed to createIntent, finishes the screen and
        // returns before any collector starts.
        intent.getStringExtra("hostId")?.let {
            mHostId = it
        } ?: run {
            finish()
            return
        }

        val resultFlow = viewModel.errorReader
        lifecycleScope.launch {
            // Collection runs while the lifecycle is at least CREATED and restarts if it comes
            // back to that state.
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                resultFlow.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            showToast(R.string.operation_failure)
                        }
                        is ApiResult.Success -> {
                            // RESULT_OK tells the caller that the user was created before the
                            // screen closes.
                            setResult(Activity.RESULT_OK)
                            showToast(R.string.operation_success)
                            finish()
                        }
                    }
                    // Runs for both success and failure, ending the loading shown by the menu
                    // action.
                    hideLoading()
                }
            }
        }
    }

    companion object {
        /**
         * This order sets both the spinner labels and the position lookup in onItemSelected.
         */
        private val USER_TYPES = arrayOf(
            UserTypeItem.tm,
            UserTypeItem.dingdong,
            UserTypeItem.xiaobai,
            UserTypeItem.bgmusic,
            UserTypeItem.mz,
            UserTypeItem.xiaodu,
        )

        @JvmStatic
        fun createIntent(context: Context, hostId: String?): Intent {
            return Intent(context, HostUsersCreateActivity::class.java).apply {
                putExtra("hostId", hostId)
            }
        }
    }
}
