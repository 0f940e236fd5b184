/*
 * Starts the app for this OEM build by installing ZyyznOem in the OEM registry before the base
 * onCreate runs. It then registers OemComponentImpl as the implementation for
 * OverridableComponent. On first launch it also applies the OEM's theme and stores its id.
 */
package com.taltatro.app.oem.zyyzn

import base.OverridableComponent
import com.alnonix.lmiotappv4.BaseApplication
import com.alnonix.lmiotappv4.utils.ThemeManager
import custom.OemComponentImpl
import dagger.hilt.android.HiltAndroidApp
import datastore.PreferencesDataStore
import oem.OemManager as OemRegistry
import registry.ImplementationRegistry

@HiltAndroidApp(BaseApplication::class)
class ZyyznApplication : Hilt_ZyyznApplication() {

    override fun onCreate() {
        OemRegistry.mOEM = ZyyznOem()
        super.onCreate()
        ImplementationRegistry.implementations[OverridableComponent::class.java.name] = OemComponentImpl()

        //修改主题
        val theme = OemRegistry.mOEM.config().theme
        val dataStore = PreferencesDataStore
        val isFirst = dataStore.get(dataStore.IS_FIRST)
        // A missing IS_FIRST value counts as a first launch, while later starts skip this block
        // and leave the stored THEME untouched.
        if (isFirst != false) {
            ThemeManager.setTheme(theme)
            dataStore.put(dataStore.THEME, theme.id)
            dataStore.put(dataStore.IS_FIRST, false)
        }

    }

}
