package util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Date and time as the hosts write them: "yyyy-MM-dd HH:mm:ss". */
class TimeFormatter private constructor() {

    fun format(date: Date): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date)

    companion object {
        val instance = TimeFormatter()
    }
}
