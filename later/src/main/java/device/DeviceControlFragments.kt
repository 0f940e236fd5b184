package device

private const val PACKAGE = "com.alnonix.lmiotappv4.ui.device.control.fragment"

/**
 * The control page of each device type: the constant's name is "_" + the app's device type + "_" +
 * its subtype (as DeviceControlActivity builds it), [className] the page's fragment. A type with
 * no constant has no page here.
 */
@Suppress("EnumEntryName")
enum class DeviceControlFragments(val className: String) {
    _curtain_curtain("$PACKAGE.CurtainSwitchFragment"),
    _switch_colorLight("$PACKAGE.ColorSwitchFragment"),
    _clothesDryer_clothesDryer_0("$PACKAGE.ClothesDryingRackFragment"),
    _clothesDryer_clothesDryer_1("$PACKAGE.ClothesDryingRackFragment"),
    _closestool_closestool_0("$PACKAGE.ClosesToolFragment"),
    _houseNumber_houseNumber_0("$PACKAGE.HouseNumberFragment"),
    _freshAir_freshAir_maichi("$PACKAGE.FreshAirMaichiFragment"),
    _sensor_humanPresence("$PACKAGE.HumanPresenceFragment"),
    _sensor_humanPresence_2("$PACKAGE.HumanPresence2Fragment"),
    _sceneSwitch_nSwitch("$PACKAGE.SceneSwitchFragment"),
    _bgMusic_wise("$PACKAGE.MusicWiseFragment"),
    _bgMusic_sbk("$PACKAGE.MusicSbkFragment"),
    _infraredTransponder_infraredTransponder_0("$PACKAGE.infraredtransponder.InfraredTransponderFragment"),
    _infraredTransponder_infraredTransponder_1("$PACKAGE.infraredtransponder.InfraredTransponderFragment"),
    _gateLock_gateLock_zigbee_jd("$PACKAGE.jdlock.JDLockFragment"),
}
