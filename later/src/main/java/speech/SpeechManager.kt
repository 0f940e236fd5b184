package speech

import com.iflytek.cloud.SpeechRecognizer
import com.iflytek.cloud.SpeechSynthesizer
import com.taltatro.tools.knife.core.KnifeCore

/**
 * The app's one recognizer and one synthesizer (iFlytek), made on first use in the speech
 * application (the app itself until speech was set up).
 */
object SpeechManager {

    private var recognizer: SpeechRecognizer? = null
    private var synthesizer: SpeechSynthesizer? = null

    fun getRecognizer(): SpeechRecognizer = recognizer
        ?: SpeechRecognizer.createRecognizer(SpeechContext.app ?: KnifeCore.app, null).apply {
            setParameter("language", "zh_cn")
            setParameter("accent", "mandarin")
            recognizer = this
        }

    fun getSynthesizer(): SpeechSynthesizer = synthesizer
        ?: SpeechSynthesizer.createSynthesizer(SpeechContext.app ?: KnifeCore.app, null).also { synthesizer = it }
}
