/*
 * Keeps the latest known state of each device as merged JSON objects and decodes them into
 * DeviceStateRecv on demand. Incoming JSON text goes through parseState, which merges it over the
 * stored object, stores the result and decodes it. notifyListeners then passes the decoded state,
 * on the main dispatcher, to listeners for that device id and to global listeners kept under the
 * empty-string key. Listeners tied to a LifecycleOwner are also recorded per owner, and the object
 * observes that owner so unregister can strip them from every device list.
 */
package com.alnonix.lmiotappv4.network.mqtt

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.internal.bind.JsonTreeReader
import com.alnonix.lmiotappv4.BaseApplication
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import datastore.KVCache
import utils.AppTypeAdapterFactory as CustomTypeAdapterFactory
import utils.GsonHolder

import java.util.Collections
import java.util.HashMap

object DeviceStatusManager : LifecycleEventObserver {
    val cacheDir = BaseApplication.instance.cacheDir.absolutePath

    /**
     * Device id to callbacks for that device; the empty-string key holds the global listeners that
     * hear every device.
     */
    val listenersByDevice = HashMap<String, MutableList<(String, DeviceStateRecv) -> Unit>>()
    val listenersByOwner = HashMap<LifecycleOwner, MutableList<(String, DeviceStateRecv) -> Unit>>()

    /**
     * Device id to the latest merged JSON state, read and written by parseState, loadCache,
     * getDeviceState, setStateValue and removeState.
     */
    val deviceStates = Collections.synchronizedMap(HashMap<String, JsonObject>())

    val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Owners that chose a specific lifecycle event on which their listeners are dropped; owners
     * absent here fall back to pause or stop.
     */
    val lifecycleEvents = HashMap<LifecycleOwner, Lifecycle.Event>()

    /**
     * Takes state JSON text, merges it over the stored state for its id, stores the result and
     * decodes it; a parse failure such as a missing id or non-object text is printed and yields
     * null.
     */
    fun parseState(topic: String): DeviceStateRecv? {
        try {
            val json = JsonParser.parseString(topic).asJsonObject
            val id = json.get("id").asString
            var oldJson: JsonObject? = null
            if (deviceStates.containsKey(id)) {
                oldJson = deviceStates[id]
            }
            // Keys missing from the new state, and an rssi reported as Int.MAX_VALUE, keep their previous values
            oldJson?.keySet()?.forEach { key ->
                if ("rssi".equals(key, false) && json.get(key)?.asInt == Int.MAX_VALUE) {
                    json.add(key, oldJson.get(key))
                } else if (!json.has(key)) {
                    json.add(key, oldJson.get(key))
                }
            }
            // The merge is stored before decoding, so it is kept even if decoding fails. Example:
            // stored {id:a, rssi:-40, on:1} plus new {id:a, rssi:2147483647} stores {id:a,
            // rssi:-40, on:1}.
            deviceStates[id] = json
            return try {
                // The shared Gson is built on first use with the app's type adapter factory and
                // kept in GsonHolder for later calls.
                var gson: Gson? = GsonHolder.gson
                if (gson == null) {
                    gson = GsonBuilder().registerTypeAdapterFactory(CustomTypeAdapterFactory()).create()
                    GsonHolder.gson = gson
                }
                DeviceStateRecv::class.java.cast(
                    gson.fromJson(
                        JsonTreeReader(json),
                        DeviceStateRecv::class.java
                    )
                )
            } catch (e: Exception) {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /** Puts the states the cache file kept (device id -> its state) into [deviceStates]. */
    fun loadCache(store: KVCache.Store) {
        store.read().entrySet().forEach { (id, state) ->
            if (state.isJsonObject) deviceStates[id] = state.asJsonObject
        }
    }

    fun getDeviceState(deviceId: String): DeviceStateRecv? {
        // Only decodes what is stored, without merging; an unknown id or a decoding failure
        // returns null.
        return deviceStates[deviceId]?.let { json ->
            try {
                var gson: Gson? = GsonHolder.gson
                if (gson == null) {
                    gson = GsonBuilder().registerTypeAdapterFactory(CustomTypeAdapterFactory()).create()
                    GsonHolder.gson = gson
                }
                DeviceStateRecv::class.java.cast(
                    gson.fromJson(
                        JsonTreeReader(json),
                        DeviceStateRecv::class.java
                    )
                )
            } catch (e: Exception) {
                null
            }
        }
    }

    fun notifyListeners(topic: String) {
        // Nothing is sent when parsing fails; otherwise callbacks run on the main dispatcher,
        // device-specific ones before global ones.
        parseState(topic)?.apply {
            scope.launch(Dispatchers.Main) {
                listenersByDevice[this@apply.id]?.forEach { listener ->
                    listener(this@apply.id, this@apply)
                }
                listenersByDevice[""]?.forEach { listener ->
                    listener(this@apply.id, this@apply)
                }
            }
        }
    }

    /**
     * Forces the given id onto recv, then routes its JSON through parseState so it merges with the
     * stored state; listeners are not notified and the decoded result is dropped.
     */
    fun storeState(recv: DeviceStateRecv, rcv: String) {
        recv.id = rcv
        var gson: Gson? = GsonHolder.gson
        if (gson == null) {
            gson = GsonBuilder().registerTypeAdapterFactory(CustomTypeAdapterFactory()).create()
            GsonHolder.gson = gson
        }
        parseState(gson.toJson(recv))
    }

    fun setStateValue(deviceId: String, stateEm: String, value: String) {
        // Changes only a state that already exists, storing the value as a JSON string primitive.
        deviceStates[deviceId]?.add(stateEm, JsonPrimitive(value))
    }

    fun removeState(deviceId: String) {
        deviceStates.remove(deviceId)
    }

    /**
     * Registers a callback for all devices; the same lambda instance is added to the global list
     * only once, unlike addDeviceListener.
     */
    fun addGlobalListener(
        owner: LifecycleOwner? = null,
        lifecycleEvent: Lifecycle.Event? = null,
        listener: (deviceId: String, state: DeviceStateRecv) -> Unit
    ) {
        owner?.apply {
            // An owner keeps every listener it registers; unregister removes them all.
            listenersByOwner.getOrPut(this) { mutableListOf() }.add(listener)
            lifecycle.addObserver(DeviceStatusManager)

            lifecycleEvent?.let {
                lifecycleEvents[owner] = lifecycleEvent
            }
        }
        listenersByDevice[""]?.apply {
            if (!contains(listener)) {
                add(listener)
            }
        } ?: run {
            listenersByDevice[""] = mutableListOf(listener)
        }
    }

    fun addDeviceListener(
        owner: LifecycleOwner? = null,
        id: String,
        listener: (deviceId: String, state: DeviceStateRecv) -> Unit
    ) {
        owner?.apply {
            listenersByOwner.getOrPut(this) { mutableListOf() }.add(listener)
            lifecycle.addObserver(DeviceStatusManager)
        }

        // Duplicates are not filtered here, so registering the same callback twice makes it fire
        // twice per update.
        listenersByDevice[id]?.apply {
            add(listener)
        } ?: run {
            listenersByDevice[id] = mutableListOf(listener)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // An owner with a registered event is unregistered on that event only, others on pause or stop
        lifecycleEvents[source]?.let {
            if (it == event) {
                unregister(source)
            }
        } ?: run {
            when (event) {
                Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP -> {
                    unregister(source)
                }
                else -> {
                }
            }
        }
    }

    fun unregister(owner: LifecycleOwner) {
        // Removes the owner's listeners from every device list; emptied lists stay in the map.
        listenersByOwner[owner]?.forEach {
            listenersByDevice.forEach { entry ->
                if (entry.value.contains(it)) {
                    entry.value.remove(it)
                }
            }
        }
        // Removing the observer and the map entries lets the owner register again later and start
        // from an empty list.
        owner.lifecycle.removeObserver(this)
        listenersByOwner.remove(owner)
        lifecycleEvents.remove(owner)
    }
}
