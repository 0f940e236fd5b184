package speech

import android.app.Application

/** The application speech (recognition and synthesis) runs in, once it is allowed. */
object SpeechContext {
    var app: Application? = null
}
