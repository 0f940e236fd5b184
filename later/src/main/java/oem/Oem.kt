package oem

import com.alnonix.lmiotappv4.utils.Theme

/** What a brand (OEM) build sets: its look, language, agreement, marks and server. */
interface Oem {
    fun config(): Config
    fun info(): Info
    fun getCompany(): Company
    fun manufacturerInfo(): ManufacturerInfo
    fun serverConfig(): ServerConfig
    fun defaultLanguage(): Language

    /** [identification] names the brand to the agreement pages. */
    class Config(val theme: Theme, val language: String, val showUserAgreement: Boolean, val identification: String)

    /** [code] is the brand's mark for app updates and the download QR code. */
    class Info(val code: String)

    class Company(val name: String?)

    class ManufacturerInfo(val manufacturer: String?)

    /** The cloud MQTT server, "host:port". */
    class ServerConfig(val mqttServerUri: String)

    class Language(val code: String)
}
