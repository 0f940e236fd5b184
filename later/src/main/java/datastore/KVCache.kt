package datastore

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/** Key-value caches kept in files, each a JSON object. */
object KVCache {

    /** The app's general cache file; the application sets it. */
    var kv_cache_file: String? = null

    /** One cache file, at [path]. */
    class Store {
        var path: String = ""

        /** What the file holds; empty when there is none or it can't be read. */
        fun read(): JsonObject = try {
            JsonParser.parseString(File(path).readText()).asJsonObject
        } catch (e: Exception) {
            JsonObject()
        }
    }
}
