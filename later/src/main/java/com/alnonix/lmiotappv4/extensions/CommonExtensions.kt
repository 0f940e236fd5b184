/*
 * Helpers for a downloads directory path that falls back to internal storage, and an
 * unsynchronized lazy.
 */
package com.alnonix.lmiotappv4.extensions

import android.content.Context
import android.os.Environment

fun Context.getExternalFilesDir(): String {
    return (getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: filesDir).absolutePath
}

fun <T> unsafeLazy(initializer: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE, initializer)
