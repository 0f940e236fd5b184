/*
 * Supplies one brand's fixed settings: the default theme, "zh" as config and default language, no
 * company or manufacturer record, and its own broker for the server config.
 */
package com.taltatro.app.oem.zyyzn

import com.alnonix.lmiotappv4.utils.Theme
import oem.Oem

/** The Zyyzn brand: the program's "zzyzn" company mark (constant/CompanyMark.java). */
class ZyyznOem : Oem {
    override fun config() = Oem.Config(Theme.DEFAULT, "zh", true, "HomeOSzyyzn")
    override fun info() = Oem.Info("HomeOSzyyzn")
    override fun getCompany() = Oem.Company(null)
    override fun manufacturerInfo() = Oem.ManufacturerInfo(null)
    override fun serverConfig() = Oem.ServerConfig("broker-b.example:1883")
    override fun defaultLanguage() = Oem.Language("zh")
}
