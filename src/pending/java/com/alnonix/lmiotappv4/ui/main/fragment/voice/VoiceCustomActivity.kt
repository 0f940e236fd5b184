package com.alnonix.lmiotappv4.ui.main.fragment.voice

import adapter.VoiceAdapter
import adapter.VoiceItemDecoration
import android.annotation.SuppressLint
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.d_2
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.internal.mlkit_common.d0_2
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.ActivityVoiceCustomBinding
import com.alnonix.lmiotappv4.extensions.gone
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.ui.main.fragment.voice.vm.VoiceCustomViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import listener.VoiceDeleteListener
import t3.f_2
import t3.g_2

@AndroidEntryPoint
class VoiceCustomActivity : BasicActivity() {

    private val mViewBinding: ActivityVoiceCustomBinding by d0_2.e(ActivityVoiceCustomBinding::inflate, this, true)
    private lateinit var mHostId: String
    private val viewModel: VoiceCustomViewModel by viewModels()
    private lateinit var mAdapter: VoiceAdapter

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        // A missing extra becomes an empty host id rather than null.
        mHostId = intent.getStringExtra("hostId") ?: ""
        viewModel.hostIdFlow.value = mHostId

        lifecycleScope.launch {
            // mAdapter is lateinit and assigned in initView, so initView must have run before the
            // first emission arrives or the access throws.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel
                    .voicesFlow
                    .collect { voices ->
                        if (voices.isNotEmpty()) {
                            mViewBinding.nullVoiceTextView.gone()
                        }
                        mAdapter.items = voices
                        // The whole list is swapped on each emission, so the adapter is rebound
                        // entirely rather than per item.
                        mAdapter.notifyDataSetChanged()
                    }
            }
        }
    }

    override fun initView() {
        setSupportActionBar(mViewBinding.toolbar)
        setupActionBar()

        setSystemBarSizeMarginAndPadding(mViewBinding.appbarLayout, paddingTop = true)
        setSystemBarSizeMarginAndPadding(mViewBinding.root, paddingBottom = true)
        mViewBinding.nullVoiceTextView.setText(R.string.main_voice_custom_empty)

        mAdapter = VoiceAdapter()
        mViewBinding.recyclerView.adapter = mAdapter
        mViewBinding.recyclerView.addItemDecoration(VoiceItemDecoration(this))
        mViewBinding.recyclerView.layoutManager = LinearLayoutManager(this)

        mAdapter.onItemLongClick = { _, position ->
            val voice = mAdapter.items[position]
            // Ask before deleting the voice command
            val dialog = f_2(this, g_2.a)
            f_2.f(dialog, R.string.notice, null, 2)
            f_2.b(dialog, null, getString(R.string.delete_vocie_command, voice.command), 5)
            f_2.e(dialog, R.string.ok, null, VoiceDeleteListener(this, voice), 2)
            d_2.j(R.string.cancel, dialog, null, null, 6)
        }
        mAdapter.onItemClick = { _, position ->
            val voice = mAdapter.items[position]
            AddVoiceCommandActivity.start(this, voice.entityId, mHostId, voice.command)
        }
        // The item's enable flag is changed in place before saving, so the row matches the switch
        // without waiting for a new emission.
        mAdapter.onSwitchChange = { voice, isChecked, _ ->
            voice.enable = isChecked
            viewModel.viewModelScope.launch { viewModel.updateVoice(voice) }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.add, menu)
        super.onCreateOptionsMenu(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_add -> {
                // Passes -1 and an empty command where the item click passes an existing voice's
                // entityId and command.
                AddVoiceCommandActivity.start(this, -1, mHostId, "")
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
