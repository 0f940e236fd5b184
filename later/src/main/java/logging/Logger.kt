package logging

import android.util.Log

/** Debug logging, off unless [isDebug] is set. */
object Logger {
    var isDebug = false
}

fun String.logDebug() {
    if (Logger.isDebug) Log.d("lmiot", this)
}
