/*
 * Static checks that guess the device's vendor ROM from Build fields and system properties. Each
 * isX method pairs substring or equality tests on Build.MANUFACTURER, BRAND, BOARD or DISPLAY with
 * lookups through getSystemProperty, which runs the getprop command and reads its first output
 * line. Lookup results go through TextUtils.isEmpty, so an unset property and a failed read both
 * count as no match. MEIZU_FLAG, FLYME and TAG are package-visible and are also read by
 * SystemParm.
 */
package com.jalnelix.sdk.systemrom;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtils {
    private static final String ONEPLUS = "oneplus";
    static final String MEIZU_FLAG = "ro.build.display.id";
    static final String FLYME = "flyme";
    private static final String QIKU = "QIKU";
    private static final String OPPO = "oppo";
    private static final String XIAOMI = "xiaomi";
    private static final String XIAOMI_MIUI = "xiaomi/miui";
    private static final String MIUI = "miui";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String HUAWEI_EMUI_VERSION = "ro.build.version.emui";
    private static final String HUAWEI_EMUI_LEVEL = "ro.build.hw_emui_api_level";
    private static final String HUAWEI = "huawei";
    private static final String QIHOO360 = "360";
    private static final String SMARTISAN = "smartisan";
    private static final String OPPO_ROOM_FLAG = "ro.build.version.opporom";
    private static final String VIVO_OS_FLAG = "ro.vivo.os.version";
    private static final String SMARTISAN_VERSION = "ro.smartisan.version";
    static final String TAG = "RoomCheck";

    public static boolean isOnePlus() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer != null && manufacturer.toLowerCase().contains("oneplus");
    }

    /**
     * Unlike the other manufacturer tests this one is case-sensitive, and any manufacturer
     * containing "360" passes.
     */
    public static boolean isQihoo() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer != null && (manufacturer.contains("QIKU") || manufacturer.contains("360"));
    }

    public static boolean isFlyme() {
        boolean matches = false;
        String display = Build.DISPLAY;
        if (display != null) {
            matches = display.toLowerCase().contains("flyme");
        }
        // The getprop process is only started when Build.DISPLAY is null or lacks the marker.
        if (!matches) {
            String meizu = getSystemProperty(MEIZU_FLAG);
            matches = !TextUtils.isEmpty(meizu) && meizu.toLowerCase().contains("flyme");
        }
        return matches;
    }

    public static boolean isSmartisan() {
        boolean matches = false;
        // Any non-empty value of the version property is enough; its content is not inspected.
        matches = !TextUtils.isEmpty(getSystemProperty(SMARTISAN_VERSION));
        if (!matches) {
            String manufacturer = Build.MANUFACTURER;
            matches = manufacturer!=null && manufacturer.toLowerCase().contains(SMARTISAN);
        }
        return matches;
    }

    public static boolean isVivo() {
        boolean matches = false;
        // Decided by the property alone, with no Build field fallback.
        matches = !TextUtils.isEmpty(getSystemProperty(VIVO_OS_FLAG));
        return matches;
    }

    public static boolean isOppo() {
        boolean matches = false;
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null) {
            matches = manufacturer.toLowerCase().contains(OPPO);
        }
        if (!matches) {
            String opporom_key = getSystemProperty(OPPO_ROOM_FLAG);
            matches = TextUtils.isEmpty(opporom_key) ? false : true;
        }
        return matches;
    }

    public static boolean isMiui() {
        // Three stages, each tried only if the previous one failed: the version-name property, a
        // lowercase manufacturer substring test, then exact equality of the lowercased BRAND or
        // BOARD.
        String m_miui_ver_name = getSystemProperty(KEY_MIUI_VERSION_NAME);
        boolean matches = !TextUtils.isEmpty(m_miui_ver_name);
        if (!matches) {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer != null) {
                matches  = manufacturer.toLowerCase().contains(XIAOMI)
                        || manufacturer.toLowerCase().contains(MIUI);
            }
        }
        if (!matches) {
            String brand = Build.BRAND;
            if (brand != null) {
                // Exact equality, not contains, so a brand that merely includes the flag, for
                // example with a suffix, does not match here.
                matches = XIAOMI.equals(brand.toLowerCase())
                        || XIAOMI_MIUI.equals(Build.BOARD.toLowerCase())
                        || MIUI.equals(Build.BRAND.toLowerCase());
            }
        }
        return matches;
    }

    public static boolean isHuawei() {
        boolean matches = false;
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null) {
            matches = manufacturer.toLowerCase().contains(HUAWEI);
        }
        if (!matches) {
            String emuiVer1 = getSystemProperty(HUAWEI_EMUI_LEVEL);
            String emuiVer2 = getSystemProperty(HUAWEI_EMUI_VERSION);
            // Either property being non-empty is enough.
            if (!TextUtils.isEmpty(emuiVer1) || !TextUtils.isEmpty(emuiVer2)) {
                matches = true;
            }
        }
        return matches;
    }

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // The property name is appended to the command unquoted. Only the first output line is
            // kept, and readLine returns null if getprop printed nothing.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            return line;
        } catch (IOException ex) {
            Log.e(RomUtils.TAG, "Unable to read sysprop " + propName, ex);
            return null;
        } finally {
            // Runs on both the success and the failure path; a close error is only logged, so the
            // value already chosen for return is unchanged.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(RomUtils.TAG, "Exception while closing InputStream", e);
                }
            }
        }
    }
}
