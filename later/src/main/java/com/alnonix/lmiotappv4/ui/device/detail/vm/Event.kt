package com.alnonix.lmiotappv4.ui.device.detail.vm

/** A one-time event: its content is handed out once. */
class Event<out T>(private val content: T) {
    private var handled = false

    fun getContentIfNotHandled(): T? = if (handled) null else content.also { handled = true }
}
