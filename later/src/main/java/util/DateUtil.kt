package util

import android.content.Context
import com.alnonix.lmiotappv4.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    /** A "yyyy-MM-dd" date as shown over a record list: today, yesterday, or the date itself. */
    fun formatDate(context: Context, date: String): String {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val now = System.currentTimeMillis()
        return when (date) {
            format.format(Date(now)) -> context.getString(R.string.record_today)
            format.format(Date(now - 24 * 60 * 60 * 1000L)) -> context.getString(R.string.record_yesterday)
            else -> date
        }
    }
}
