package utils

import com.google.gson.Gson

/** The one Gson the app shares; its first user builds it (with [AppTypeAdapterFactory]) and stores it here. */
object GsonHolder {
    var gson: Gson? = null
}
