/*
 * Detects the ROM once and caches it in the singleton: check probes each vendor property in table
 * order, keeps the first non-empty match, and otherwise falls back to "Android" with the build
 * display id. Both getters run check first, so either one may trigger the probe.
 */
package com.alnonix.lmiotappv4.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * The phone's ROM (vendor system) name and version, for the phone info sent to the cloud: read
 * from the vendor's version property where the maker has one, else the Android build display id.
 */
public class RomUtils {

    private static final RomUtils INSTANCE = new RomUtils();

    /**
     * Each row is a name and its property key; the first match wins, and Flyme's key is the
     * generic display id, so it counts only when its value mentions flyme.
     */
    private static final String[][] ROMS = {
            {"MIUI", "ro.miui.ui.version.name"},
            {"EMUI", "ro.build.version.emui"},
            {"ColorOS", "ro.build.version.opporom"},
            {"FuntouchOS", "ro.vivo.os.version"},
            {"Flyme", "ro.build.display.id"},
            {"Smartisan", "ro.smartisan.version"},
    };

    private String romName;
    private String romVersion;

    public static RomUtils getInstance() {
        return INSTANCE;
    }

    /**
     * A non-null romName means the probe already ran; synchronized so concurrent getters do not
     * probe twice.
     */
    private synchronized void check() {
        if (romName != null) {
            return;
        }
        for (String[] rom : ROMS) {
            String version = getSystemProperty(rom[1]);
            if (!TextUtils.isEmpty(version) && (!rom[0].equals("Flyme") || version.toLowerCase().contains("flyme"))) {
                romName = rom[0];
                romVersion = version;
                return;
            }
        }
        romName = "Android";
        romVersion = Build.DISPLAY == null ? "" : Build.DISPLAY;
    }

    public String getRomName() {
        check();
        return romName;
    }

    public String getRomVersion() {
        check();
        return romVersion;
    }

    /**
     * SystemProperties is a hidden platform class reached by reflection; any failure gives "",
     * which check treats as not found.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
