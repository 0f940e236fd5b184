package webasset

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import android.webkit.WebResourceResponse
import java.io.IOException

/**
 * Serves local files to web pages under https://appassets.androidplatform.net/: each entry's
 * handler answers the paths under its prefix.
 */
class WebRequestInterceptor(private val handlers: List<HandlerEntry>) {

    interface PathHandler {
        /** The response for [path] (relative to the entry's prefix), or null to let the request go out. */
        fun handle(path: String): WebResourceResponse?
    }

    class HandlerEntry(val handler: PathHandler, val prefix: String = "/assets/")

    /** The app's assets, under /assets/. */
    class AssetPathHandler(private val context: Context) : PathHandler {
        override fun handle(path: String): WebResourceResponse? = try {
            val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path))
            WebResourceResponse(type ?: "text/plain", null, context.assets.open(path))
        } catch (e: IOException) {
            null
        }
    }

    fun shouldInterceptRequest(url: Uri): WebResourceResponse? {
        if (url.scheme != "https" || url.host != HOST) return null
        val path = url.path ?: return null
        val entry = handlers.firstOrNull { path.startsWith(it.prefix) } ?: return null
        return entry.handler.handle(path.removePrefix(entry.prefix))
    }

    companion object {
        const val HOST = "appassets.androidplatform.net"
    }
}
