/*
 * Shows the custom voice commands for one host and lets the user toggle, edit, delete or add them.
 * The host id from the launching intent is pushed into the view model's hostIdFlow, and voicesFlow
 * is collected to refill the adapter on every emission. Row clicks and the add menu open
 * AddVoiceCommandActivity, while long clicks and switch changes call the view model's delete and
 * update methods. The collector writes to mAdapter, which initView assigns, so that lateinit
 * property must be set before the first list arrives.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.voice

import adapter.VoiceAdapter
import android.annotation.SuppressLint
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivityVoiceCustomBinding
import com.alnonix.lmiotappv4.extensions.gone
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.ui.main.fragment.voice.vm.VoiceCustomViewModel
import dagger.hilt.android.AndroidEntryPoint
import decoration.ListDividerDecoration
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseActivity::class)
class VoiceCustomActivity : Hilt_VoiceCustomActivity() {

    private val mViewBinding: ActivityVoiceCustomBinding by viewBinding(ActivityVoiceCustomBinding::inflate)
    private lateinit var mHostId: String
    private val viewModel: VoiceCustomViewModel by viewModels()
    private lateinit var mAdapter: VoiceAdapter

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        // A missing extra becomes an empty string instead of null, so the lateinit property is
        // always assigned before it is used below.
        mHostId = intent.getStringExtra("hostId") ?: ""
        viewModel.hostIdFlow.value = mHostId

        lifecycleScope.launch {
            // Collection runs while the activity is at least CREATED and is cancelled when it is
            // destroyed.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel
                    .voicesFlow
                    .collect { voices ->
                        if (voices.isNotEmpty()) {
                            // An empty list hides the recycler content behind the placeholder
                            // text, and a non-empty one removes that text.
                            mViewBinding.nullVoiceTextView.gone()
                        } else {
                            mViewBinding.nullVoiceTextView.visibility = View.VISIBLE
                        }
                        mAdapter.items = voices
                        // Each emission replaces the whole list and redraws every row, which is
                        // why the method suppresses the NotifyDataSetChanged lint.
                        mAdapter.notifyDataSetChanged()
                    }
            }
        }
    }

    override fun initView() {
        setSupportActionBar(mViewBinding.toolbar)
        setupActionBar()

        setSystemBarSizeMarginAndPadding(mViewBinding.appbarLayout, statusPaddingTop = true)
        setSystemBarSizeMarginAndPadding(mViewBinding.root, navPaddingBottom = true)
        mViewBinding.nullVoiceTextView.setText(R.string.main_voice_custom_empty)

        mAdapter = VoiceAdapter()
        mViewBinding.recyclerView.adapter = mAdapter
        mViewBinding.recyclerView.addItemDecoration(ListDividerDecoration(this))
        mViewBinding.recyclerView.layoutManager = LinearLayoutManager(this)

        // A long click asks for confirmation and deletes only after OK. The delete runs in the
        // view model's scope rather than lifecycleScope, so it is not tied to this activity's
        // lifecycle.
        mAdapter.onItemLongClick = { _, position ->
            val voice = mAdapter.items[position]
            // Ask before deleting the voice command
            val dialog = MaterialDialog(this, ModalDialog)
            dialog.title(R.string.notice)
            dialog.message(text = getString(R.string.delete_vocie_command, voice.command))
            dialog.positiveButton(R.string.ok) { viewModel.viewModelScope.launch { viewModel.deleteVoice(voice) } }
            dialog.negativeButton(R.string.cancel)
            dialog.show()
        }
        mAdapter.onItemClick = { _, position ->
            val voice = mAdapter.items[position]
            AddVoiceCommandActivity.start(this, voice.entityId, mHostId, voice.command)
        }
        // The voice object is changed in place before it is passed to the update call.
        mAdapter.onSwitchChange = { voice, isChecked, _ ->
            voice.isEnable = isChecked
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
                // Passes -1 and an empty command where an item click would pass the voice's
                // entityId and command.
                AddVoiceCommandActivity.start(this, -1, mHostId, "")
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
