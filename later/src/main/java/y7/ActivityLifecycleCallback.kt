/*
 * Counts started activities. The start that lifts the count from zero flags a return to the
 * foreground, the app's first start included, and the next resume reports it once.
 */
package y7

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Tells [listener] when an activity of the app resumes after the app was in the background. */
class ActivityLifecycleCallback : Application.ActivityLifecycleCallbacks {

    interface Listener {
        fun onActivityResumed()
    }

    var listener: Listener? = null
    private var started = 0
    private var cameToForeground = false
    private var changingConfigurations = false

    override fun onActivityStarted(activity: Activity) {
        // A start that follows a configuration-change stop is not a return; the flag is cleared
        // after every start.
        if (started++ == 0 && !changingConfigurations) cameToForeground = true
        changingConfigurations = false
    }

    override fun onActivityResumed(activity: Activity) {
        if (cameToForeground) {
            cameToForeground = false
            listener?.onActivityResumed()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Read before the count drops, so the replacing activity's start can tell rotation from
        // leaving the app.
        changingConfigurations = activity.isChangingConfigurations
        started--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
