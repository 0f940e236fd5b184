package client

import com.alnonix.lmiotappv4.network.http.bean.alnonix.AlnonixData
import com.alnonix.lmiotappv4.network.http.bean.alnonix.DownloadQrCodePictureUrl
import com.alnonix.lmiotappv4.network.http.bean.alnonix.data2DownloadQrCodePictureUrl
import com.google.gson.Gson
import datastore.PreferencesDataStore
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import javax.inject.Inject

/** The app's HTTP client of the settings server (its list of servers, by application). */
class LmiotClient @Inject constructor() {

    private val client = OkHttpClient()

    /**
     * The picture of the QR code that downloads the brand's app: the "app_down_url" entry of the
     * server list of [mark]; null when the list has none or can't be read. Blocks: call it off the
     * main thread.
     */
    fun getDownloadQrCodePictureUrl(mark: String): DownloadQrCodePictureUrl? = try {
        val url = PreferencesDataStore[PreferencesDataStore.SERVER_LIST_URL] ?: "http://appadmin.example/app/getserverlist"
        val request = Request.Builder().url(url).post(FormBody.Builder().add("application", mark).build()).build()
        client.newCall(request).execute().use { Gson().fromJson(it.body()?.string(), AlnonixData::class.java) }
            ?.list?.firstOrNull { it.serverType == "app_down_url" }?.let(::data2DownloadQrCodePictureUrl)
    } catch (e: Exception) {
        null
    }
}
