package update

import android.content.Context
import com.alnonix.lmiotappv4.network.http.bean.alnonix.AlnonixData
import com.alnonix.lmiotappv4.network.http.bean.alnonix.AppUpdate
import com.alnonix.lmiotappv4.network.http.bean.alnonix.data2AppUpdate
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import client.serverListRequest
import okhttp3.OkHttpClient
import javax.inject.Inject

/** What an update check found: the newest build the server list names, and whether it is newer than this app. */
class UpdateResult(val update: AppUpdate, val hasUpdate: Boolean)

class UpdateException(message: String) : Exception(message)

interface UpdateCallback {
    fun onError(e: UpdateException)
    fun onResult(result: UpdateResult)
}

/**
 * Checks for a newer build: the settings server's list for the application named by the mark
 * ("FIR": the test builds) holds its "AppUpdateUrl" entry, whose version code is compared with the
 * app's. [listeners] and [requests] are the checks under way.
 */
class Updater @Inject constructor() {

    val scope = MainScope()
    val listeners = mutableListOf<UpdateCallback>()
    val requests = mutableListOf<Call>()
    private val client = OkHttpClient()

    fun checkUpdate(context: Context, mark: String, callback: UpdateCallback) {
        listeners += callback
        val call = client.newCall(serverListRequest(mark))
        requests += call
        scope.launch {
            val answer = withContext(Dispatchers.IO) {
                try {
                    val list = Gson().fromJson(call.execute().use { it.body()?.string() }, AlnonixData::class.java)
                    list?.list?.firstOrNull { it.serverType == "AppUpdateUrl" }?.let(::data2AppUpdate)
                        ?: UpdateException(list?.errorMessage ?: "no update for $mark")
                } catch (e: Exception) {
                    UpdateException(e.message ?: e.toString())
                }
            }
            requests -= call
            if (!listeners.remove(callback)) return@launch
            @Suppress("DEPRECATION")
            val current = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            if (answer is AppUpdate) callback.onResult(UpdateResult(answer, answer.checkUpdate(current))) else callback.onError(answer as UpdateException)
        }
    }
}
