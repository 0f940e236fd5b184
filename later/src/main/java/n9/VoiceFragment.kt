/*
 * Turns speech into a search of the main host's devices and scenes. Recognizer results are joined
 * into one phrase, which is kept in said, shown, and passed to VoiceViewModel.search. The device
 * and scene search flows are combined into one list of names, which fills the answer text once a
 * phrase exists. The main host's id, kept from MainViewModel, goes to VoiceCustomActivity when the
 * custom button is tapped.
 */
package n9

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.ui.main.MainViewModel
import com.alnonix.lmiotappv4.ui.main.fragment.voice.VoiceCustomActivity
import com.alnonix.lmiotappv4.ui.main.fragment.vm.VoiceViewModel
import com.google.gson.JsonParser
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import kotlinx.coroutines.flow.combine
import speech.SpeechManager
import x7.BaseFragment

/**
 * Voice: what the user says (the speech engine hears it once the microphone is allowed) is shown
 * with the devices and scenes of the host that it names.
 */
class VoiceFragment : BaseFragment() {

    private val viewModel by activityViewModels<VoiceViewModel>()
    private val mainViewModel by activityViewModels<MainViewModel>()
    /**
     * Stays empty until mainHostFlow emits, and a null host also empties it. The custom screen
     * gets the value current at the moment of the tap.
     */
    private var hostId = ""
    private var saidTv: TextView? = null
    private var answerTv: TextView? = null
    /**
     * Null until the first final result. Until then the search collector ignores every emission,
     * so no answer appears before the user speaks.
     */
    private var said: String? = null

    override val layoutId = R.layout.fragment_voice

    /** Asks for the microphone; once allowed, listening starts. */
    lateinit var permissionLauncher: ActivityResultLauncher<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate because a result launcher must be registered before the fragment
        // starts. A denial does nothing.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) startListening()
        }
    }

    override fun initView(view: View) {
        saidTv = view.findViewById(R.id.voice_said_tv)
        answerTv = view.findViewById(R.id.voice_answer_tv)
        // the host's own commands (each a phrase that runs a scene)
        mainViewModel.mainHostFlow.collectWhileStarted { hostId = it?.id.orEmpty() }
        view.findViewById<View>(R.id.voice_custom_btn).setOnClickListener {
            startActivity(Intent(requireContext(), VoiceCustomActivity::class.java).putExtra("hostId", hostId))
        }
        viewModel.deviceSearch.combine(viewModel.sceneSearch) { devices, scenes ->
            devices.map { it.deviceName } + scenes.map { it.name }
        }.collectWhileStarted { names ->
            val text = said ?: return@collectWhileStarted
            answerTv?.text = if (names.isEmpty()) getString(R.string.main_voice_not_found, text)
            else getString(R.string.main_voice_found, names.joinToString())
        }
    }

    /** Listens for what the user says (the engine's words, joined), then searches for it. */
    fun startListening() {
        SpeechManager.getRecognizer().startListening(object : RecognizerListener {
            // Each startListening call creates a new listener, so each phrase starts empty, and
            // partial results build on it until isLast.
            private val words = StringBuilder()

            override fun onResult(result: RecognizerResult, isLast: Boolean) {
                // Each result holds a ws array of word slots, and each slot has a cw array of
                // candidates. The w of every candidate is appended, and a missing array is
                // skipped.
                JsonParser.parseString(result.resultString).asJsonObject.getAsJsonArray("ws")?.forEach { ws ->
                    ws.asJsonObject.getAsJsonArray("cw")?.forEach { words.append(it.asJsonObject.get("w").asString) }
                }
                // Only the final result updates the text and starts the search.
                if (!isLast) return
                said = words.toString()
                saidTv?.text = said
                viewModel.search(said)
            }

            override fun onError(error: SpeechError) {
                answerTv?.text = error.errorDescription
            }

            override fun onVolumeChanged(volume: Int, data: ByteArray?) {}

            override fun onBeginOfSpeech() {}

            override fun onEndOfSpeech() {}

            override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {}
        })
    }
}
