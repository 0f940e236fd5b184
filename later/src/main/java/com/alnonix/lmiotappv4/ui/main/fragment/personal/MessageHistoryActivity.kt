/*
 * Lists one host's message history. The view model's messagesResult is collected against the
 * activity lifecycle: each success replaces the adapter's items and each failure shows a toast.
 * The first page is then requested with the intent's host id, and Launcher builds the intent that
 * carries it.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.personal

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.alnonix.alnonix_mqtt_sdk.bean.msg.Msg
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivityMessageHistoryBinding
import com.alnonix.lmiotappv4.extensions.collectResult
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.ui.main.fragment.personal.vm.MessageHistoryViewModel
import dagger.hilt.android.AndroidEntryPoint
import n9.TextListAdapter
import toast.showToast

/** The cloud's messages of a host, newest first. */
@AndroidEntryPoint(BaseActivity::class)
class MessageHistoryActivity : Hilt_MessageHistoryActivity() {

    private val binding by viewBinding(ActivityMessageHistoryBinding::inflate)
    private val viewModel by viewModels<MessageHistoryViewModel>()
    /**
     * Each row is a single string: the date, two spaces, the object name, a colon and the config.
     */
    private val adapter = TextListAdapter<Msg>({ "${it.date}  ${it.objName}: ${it.config}" })

    override fun initView() {
        setSupportActionBar(binding.toolbar.toolbar)
        setupActionBar()
        setTitle(R.string.message_history)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        viewModel.messagesResult.collectResult(lifecycle, success = { adapter.setItems(it) }, failure = { showToast(it.errorMessage()) })
        // Page 1 is requested; a missing "hostId" extra becomes an empty string and does not close
        // the screen.
        viewModel.loadMessages(1, intent.getStringExtra("hostId").orEmpty())
    }

    object Launcher {
        fun start(context: Context, hostId: String) {
            context.startActivity(Intent(context, MessageHistoryActivity::class.java).putExtra("hostId", hostId))
        }
    }
}
