package flow

import android.content.Context

/** The context the app's shared state flows work in; the application sets it. */
object StateFlows {
    var flow_context: Context? = null
}
