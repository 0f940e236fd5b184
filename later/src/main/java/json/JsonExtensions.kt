package json

import com.google.gson.GsonBuilder
import utils.AppTypeAdapterFactory
import utils.GsonHolder

/** This object as JSON, written by the app's Gson. */
fun Any.toJson(): String = (GsonHolder.gson ?: GsonBuilder().registerTypeAdapterFactory(AppTypeAdapterFactory()).create().also { GsonHolder.gson = it }).toJson(this)
