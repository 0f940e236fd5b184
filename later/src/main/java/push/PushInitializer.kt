package push

import android.app.Application
import cn.jpush.android.api.JPushInterface
import javax.inject.Inject

/** Starts the push service (JPush), once the user has allowed third-party services. */
class PushInitializer @Inject constructor() {

    fun init(application: Application) {
        JPushInterface.init(application)
    }
}
