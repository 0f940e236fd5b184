package com.taltatro.tools.knife.core

import android.app.Application

/** What the core module's start (AppInitializer) keeps: the application and the file provider's authority. */
object KnifeCore {
    lateinit var app: Application
    lateinit var fileProviderAuthority: String
}
