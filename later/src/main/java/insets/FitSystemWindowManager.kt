package insets

import android.view.Window
import androidx.core.view.WindowCompat

object FitSystemWindowManager {
    /** Lets the content draw behind the status and navigation bars; the views add the bars' insets themselves. */
    fun applyEdgeToEdge(window: Window) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }
}
