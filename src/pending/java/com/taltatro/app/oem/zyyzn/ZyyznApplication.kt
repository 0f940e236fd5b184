package com.taltatro.app.oem.zyyzn

import base.OverridableComponent
import com.google.android.gms.internal.mlkit_vision_barcode.gb_2
import com.alnonix.lmiotappv4.utils.ThemeManager
import custom.OemComponentImpl
import data.PreferencesDataStore
import oem.OemRegistry
import registry.ImplementationRegistry

class ZyyznApplication : Hilt_ZyyznApplication() {

    override fun onCreate() {
        // Assigned before super.onCreate() so OemRegistry.mOEM is already set while base startup
        // runs.
        OemRegistry.mOEM = gb_2()
        super.onCreate()
        ImplementationRegistry.implementations[OverridableComponent::class.java.name] = OemComponentImpl()

        //修改主题
        val theme = OemRegistry.mOEM.getConfig().theme
        val dataStore = PreferencesDataStore
        val isFirst = dataStore.get(dataStore.IS_FIRST)
        // A null flag also counts as first launch. The OEM theme is applied and stored only then,
        // so later launches keep the stored theme.
        if (isFirst != false) {
            ThemeManager.setTheme(theme)
            dataStore.put(dataStore.THEME, theme.id)
            dataStore.put(dataStore.IS_FIRST, false)
        }

    }

}
