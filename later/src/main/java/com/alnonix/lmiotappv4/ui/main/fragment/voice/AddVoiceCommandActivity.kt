/*
 * Creates or edits a voice command bound to a scene. start() passes entityId, hostId and command
 * as intent extras. initView fills the text field from command, and initData reads the rest, hands
 * hostId to the view model and starts three collectors: scene emissions add radio buttons,
 * refreshEventsView fills the form when editing, and voicesFlow closes the screen after a save.
 * The complete menu item validates the input, copies it into voice, calls updateVoice or addVoice,
 * and then sets submitted so that the next voicesFlow emission finishes the activity.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.voice

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.widget.RadioButton
import androidx.activity.viewModels
import androidx.core.view.get
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivityAddVoiceCommandBinding
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.model.Scene
import com.alnonix.lmiotappv4.model.Voice
import com.alnonix.lmiotappv4.ui.main.fragment.voice.vm.AddVoiceCommandViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.util.regex.Pattern
import kotlin.properties.Delegates
import kotlinx.coroutines.launch
import toast.showToast

@AndroidEntryPoint(BaseActivity::class)
class AddVoiceCommandActivity : Hilt_AddVoiceCommandActivity() {

    companion object Navigator{
        /**
         * Pass -1 as entityId to add a new voice; any other value makes the screen load and update
         * that voice.
         */
        fun start(context: Context, entityId: Int, hostId: String?, command: String) {
            val intent = Intent(context, AddVoiceCommandActivity::class.java)
            intent.putExtra("hostId", hostId)
            intent.putExtra("command", command)
            intent.putExtra("entityId", entityId)
            context.startActivity(intent)
        }
    }

    private val mViewBinding by viewBinding(ActivityAddVoiceCommandBinding::inflate)

    /**
     * Delegates.notNull throws if this is read before initData assigns it.
     */
    private var mEntityId: Int by Delegates.notNull()

    private lateinit var mCommand: String

    private lateinit var mHostId: String

    private val viewModel by viewModels<AddVoiceCommandViewModel>()

    /**
     * Gates the finish on voicesFlow, so an emission that arrives before the user saves does not
     * close the screen.
     */
    private var submitted = false

    private var scenes: List<Scene> = listOf()

    /**
     * Holds the tag of the checked scene button or the loaded voice's sceneId; while it is empty,
     * saving is refused.
     */
    private var sceneId = ""

    /**
     * Starts as a fresh Voice for adding; when editing it is replaced by the loaded voice, so
     * updateVoice sends that object with only the form fields overwritten.
     */
    private var voice = Voice()

    override fun initView() {
        setSupportActionBar(mViewBinding.toolbar)
        this.setupActionBar()
        setSystemBarSizeMarginAndPadding(mViewBinding.appbarLayout, statusPaddingTop = true)
        setSystemBarSizeMarginAndPadding(mViewBinding.root, navMarginBottom = true)
        // Casts the tag to String, which matches the scene.id values put on each button in
        // initData.
        mViewBinding.radioGroup.setOnCheckedChangeListener { _, checkId ->
            sceneId = findViewById<RadioButton>(checkId).tag as String
        }
        // initView runs before initData, so the command to edit is read here.
        mCommand = intent.getStringExtra("command")!!
        if (mCommand.isNotEmpty()) {
            mViewBinding.editText.setText(mCommand)
            mViewBinding.editText.selectAll()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.complete, menu)
        super.onCreateOptionsMenu(menu)
        // Returning true lets the inflated menu be shown.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_complete) {
            // Strips every char at or below space, including control characters, from both ends.
            val command = mViewBinding.editText.text.toString().trim { it <= ' ' }
            if (TextUtils.isEmpty(command)) {
                showToast(R.string.main_voice_custom_voice_hint)
            } else if (command.length > 20) {
                showToast(R.string.main_voice_custom_voice_length)
            } else if (!Pattern.matches("^[\\w\\u4e00-\\u9fa5]*", command)) {
                showToast(R.string.main_voice_custom_voice_only_chinese)
            } else if (sceneId.isEmpty()) {
                showToast(R.string.main_voice_custom_scene)
            } else {
                voice.command = command
                voice.hostId = mHostId
                voice.sceneId = sceneId
                voice.isEnable = mViewBinding.switchCompat.isChecked
                // Chooses the view model call from the entity id read in initData, not from
                // whether a voice was loaded.
                if (mEntityId != -1) {
                    viewModel.updateVoice(voice)
                } else {
                    viewModel.addVoice(voice)
                }
                // Set after the request is handed off, so the next voicesFlow emission finishes
                // the activity.
                submitted = true
            }
            // Consumes the menu event even when validation shows a toast.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun initData() {
        // Both extras are read with !!, so callers must supply a non-null command and hostId;
        // start() always puts command, but its hostId may be null and would throw here.
        // -1 is the marker for a new voice; any other value edits an existing one.
        mEntityId = intent.getIntExtra("entityId", -1)
        mHostId = intent.getStringExtra("hostId")!!
        // Pushes the host id into the view model before any collector starts.
        viewModel.hostIdFlow.value = mHostId
        lifecycle.coroutineScope.launch {
            // Collection runs while the activity is at least CREATED, and it is cancelled when the
            // activity is destroyed.
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.voicesFlow.collect {
                    // The emitted value is not examined; any emission after submitting ends the
                    // screen.
                    if (submitted) {
                        finish()
                    }
                }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.scenesFlow.collect {
                    scenes = it
                    // Appends one button per scene to the group as it stands, so each emission
                    // adds buttons without removing earlier ones.
                    for (i in it.indices) {
                        val radioButton = RadioButton(this@AddVoiceCommandActivity)
                        val scene = scenes[i]
                        radioButton.text = scene.name
                        // The tag carries the scene id that the checked-change listener and the
                        // refresh collector compare against.
                        radioButton.tag = scene.id
                        mViewBinding.radioGroup.addView(radioButton)
                    }
                }
            }
        }
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.refreshEventsView.collect {
                    // Null emissions leave the form untouched.
                    if (it != null) {
                        voice = it
                        // Set directly because no button may be checked below; checking one also
                        // fires the listener, which writes the same id again.
                        sceneId = it.sceneId
                        mViewBinding.editText.setText(it.command)
                        mViewBinding.editText.selectAll()
                        mViewBinding.switchCompat.isChecked = it.isEnable
                        // If the scene buttons have not been added yet, nothing is checked here,
                        // but sceneId is still taken from the loaded voice.
                        val count = mViewBinding.radioGroup.childCount
                        for (i in 0 until count) {
                            val radioButton = mViewBinding.radioGroup[i] as RadioButton
                            if (it.sceneId == radioButton.tag) {
                                radioButton.isChecked = true
                            }
                        }
                    }
                }
            }
        }
        // Only an existing voice is loaded, and its result arrives through refreshEventsView.
        if (mEntityId != -1) {
            viewModel.loadVoice(mEntityId)
        }
    }

}
