/*
 * A Jetpack Startup initializer that stores the Application in KnifeCore and derives the
 * FileProvider authority from the package name, so com.x.app gives
 * com.x.app.KNIFE.CORE.FileProvider.
 */
package com.taltatro.tools.knife.core

import android.app.Application
import android.content.Context
import androidx.startup.Initializer

/**
 *
 *
 * Describe：核心模块启动初始化
 *
 */
internal class AppInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        KnifeCore.app = context as Application
        KnifeCore.fileProviderAuthority = KnifeCore.app.packageName + ".KNIFE.CORE.FileProvider"
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }
}
