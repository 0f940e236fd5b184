package com.alnonix.lmiotappv4.ui.html.vm

import android.content.Context
import com.alnonix.lmiotappv4.network.http.bean.alnonix.H5PageUpdate
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import webasset.WebRequestInterceptor
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * A web page folder the app ships in its assets ([dir], e.g. "scene") and may download a newer copy
 * of: [versionUrl] answers an [H5PageUpdate]; the zip it names is unpacked into files/web/[dir],
 * with its version beside it.
 */
class H5Page(context: Context, private val dir: String, private val versionUrl: String) {

    private val local = File(context.filesDir, "web/$dir")
    private val versionFile = File(context.filesDir, "web/$dir.version")
    private val client = OkHttpClient()
    private var offeredVersion = ""

    /** The address of [page]: [testUrl] when given, else the downloaded copy, else the app's own. */
    fun url(page: String, testUrl: String = ""): String = when {
        testUrl.isNotEmpty() -> testUrl
        File(local, page).exists() -> "file://${local.path}/$page"
        else -> "https://${WebRequestInterceptor.HOST}/assets/$dir/$page"
    }

    /** The download address of a version newer than the one kept, or null (none, or the server not reached). */
    suspend fun newerVersion(): String? = withContext(Dispatchers.IO) {
        try {
            val body = client.newCall(Request.Builder().url(versionUrl).build()).execute().use {
                if (it.isSuccessful) it.body()?.string() else null
            } ?: return@withContext null
            val update = Gson().fromJson(body, H5PageUpdate::class.java)
            val kept = if (versionFile.exists()) versionFile.readText() else ""
            offeredVersion = update.version
            if (update.version != kept) "${update.downloadUrl}?v=${System.currentTimeMillis()}" else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Downloads the zip at [url] and unpacks it as the page's copy; [progress] is told the
     * download's percent, 101 while unpacking, 200 when done (also when it failed).
     */
    suspend fun download(url: String, progress: suspend (Int) -> Unit): Boolean {
        val ok = withContext(Dispatchers.IO) {
            try {
                val zip = File(local.parentFile, "$dir.zip")
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("page zip: ${response.code()}")
                    val body = response.body() ?: throw IOException("no page zip")
                    val total = body.contentLength()
                    var read = 0L
                    zip.parentFile?.mkdirs()
                    zip.outputStream().use { out ->
                        val buffer = ByteArray(8192)
                        body.byteStream().use { input ->
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                out.write(buffer, 0, n)
                                read += n
                                if (total > 0) withContext(Dispatchers.Main) { progress((read * 100 / total).toInt()) }
                            }
                        }
                    }
                }
                withContext(Dispatchers.Main) { progress(101) }
                unzip(zip)
                zip.delete()
                versionFile.writeText(offeredVersion)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
        progress(200)
        return ok
    }

    private fun unzip(zip: File) {
        local.deleteRecursively()
        val base = local.canonicalPath
        ZipInputStream(zip.inputStream()).use { input ->
            while (true) {
                val entry = input.nextEntry ?: break
                val target = File(local, entry.name)
                // an entry must stay inside the page's folder
                if (!target.canonicalPath.startsWith(base + File.separator)) throw IOException("invalid zip entry: ${entry.name}")
                if (entry.isDirectory) target.mkdirs() else {
                    target.parentFile?.mkdirs()
                    target.outputStream().use { input.copyTo(it) }
                }
            }
        }
    }
}
