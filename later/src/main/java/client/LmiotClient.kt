package client

import com.alnonix.lmiotappv4.network.http.bean.alnonix.AlnonixData
import com.alnonix.lmiotappv4.network.http.bean.alnonix.Data
import com.alnonix.lmiotappv4.network.http.bean.alnonix.DownloadQrCodePictureUrl
import com.alnonix.lmiotappv4.network.http.bean.alnonix.data2DownloadQrCodePictureUrl
import com.google.gson.Gson
import datastore.PreferencesDataStore
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import javax.inject.Inject

/** The request for the settings server's list of servers of the application named by [mark]. */
fun serverListRequest(mark: String): Request {
    val url = PreferencesDataStore[PreferencesDataStore.SERVER_LIST_URL] ?: "http://appadmin.example/app/getserverlist"
    return Request.Builder().url(url).post(FormBody.Builder().add("application", mark).build()).build()
}

/** The app's HTTP client of the settings server (its list of servers, by application). */
class LmiotClient @Inject constructor() {

    private val client = OkHttpClient()

    /** The entry of [serverType] in the server list of [mark], or null when it has none. Blocks: call it off the main thread. */
    fun server(mark: String, serverType: String): Data? =
        client.newCall(serverListRequest(mark)).execute().use { Gson().fromJson(it.body()?.string(), AlnonixData::class.java) }
            ?.list?.firstOrNull { it.serverType == serverType }

    /**
     * The picture of the QR code that downloads the brand's app: the "app_down_url" entry of the
     * server list of [mark]; null when the list has none or can't be read. Blocks: call it off the
     * main thread.
     */
    fun getDownloadQrCodePictureUrl(mark: String): DownloadQrCodePictureUrl? = try {
        server(mark, "app_down_url")?.let(::data2DownloadQrCodePictureUrl)
    } catch (e: Exception) {
        null
    }
}
