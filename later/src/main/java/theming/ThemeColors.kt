package theming

import android.app.Activity
import com.alnonix.lmiotappv4.utils.Theme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Shows this theme's primary colour in the activity's status bar (the window is changed on the main thread). */
suspend fun Theme.applyThemeColors(activity: Activity, primaryColor: Int) = withContext(Dispatchers.Main) {
    if (!activity.isDestroyed) activity.window.statusBarColor = primaryColor
}
