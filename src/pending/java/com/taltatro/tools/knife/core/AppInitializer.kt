package com.taltatro.tools.knife.core

import android.app.Application
import android.content.Context
import b2.b_2
import callbacks.ActivityLifecycleCallbacksImpl
import callbacks.OnActivityCreated
import callbacks.OnActivityDestroyed
import com.google.android.gms.internal.mlkit_common.d0_2

/**
 *
 *
 * Describe：核心模块启动初始化
 *
 */
internal class AppInitializer : b_2<Unit> {

    override fun b(context: Context) {
        // The context must be the Application; any other context throws ClassCastException here.
        d0_2.d = context as Application
        val application = d0_2.o()
        application.registerActivityLifecycleCallbacks(
            ActivityLifecycleCallbacksImpl(OnActivityCreated, null, null, null, null, null, OnActivityDestroyed)
        )
        // Derived from the package name, e.g. "com.example" gives
        // "com.example.KNIFE.CORE.FileProvider". It must match the provider's declared authority.
        d0_2.e = d0_2.o().packageName + ".KNIFE.CORE.FileProvider"
    }

    override fun a(): List<Class<out b_2<*>>> {
        return emptyList()
    }
}
