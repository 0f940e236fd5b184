/*
 * Enumerates marks that each bundle a connection address, an update key, a home layout style, a
 * header background drawable, a user id suffix and a manufacturer label. Lookup goes by constant
 * name through get. For any name that matches no constant, get falls back to UN_KNOWN, whose
 * strings are all empty except manufacturer.
 */
package com.alnonix.lmiotappv4.constant;

import com.alnonix.homeos.zzyzn.R;

/**
 *
 * 公司标识枚举
 *
 * -服务器地址（mqtt连接需要）
 * -公司标识
 *
 */
public enum CompanyMark {
    taltatro("taltatro","broker-a.example:1883", "HomeOSTaltatro", 2, R.drawable.pic_fragment_home_header_bg_taltatro, "", "Taltatro"),
    alnonix("alnonix","broker-b.example:1883", "HomeOSCommon", 1, R.drawable.pic_fragment_home_header_bg, "", "Alnonix"),
    hanzhi("hanzhi","broker-b.example:1883", "HomeOSHanZhi", 1, R.drawable.pic_fragment_home_header_bg, "hanzhi", ""),
    zzyzn("zzyzn","broker-b.example:1883", "HomeOSzyyzn", 1, R.drawable.pic_fragment_home_header_bg_zyyzn, "zzyzn", ""),
    xstk("xstk", "broker-b.example:1883", "HomeOSXstk", 1, R.drawable.pic_fragment_home_header_bg_xstk, "xstk", ""),
    xstk2("xstk2", "broker-b.example:1883", "HomeOSXstk2", 1, R.drawable.pic_fragment_home_header_bg, "xstk2", ""),
    taltatro_elife("taltatro_elife", "broker-b.example:1883", "HomeOSTaltatro_Elife", 1, R.drawable.pic_fragment_home_header_bg_elife, "elife", ""),
    hprcj("hprcj", "203.0.113.10:1883", "HomeOsHPRCJ", 1, R.drawable.pic_fragment_home_header_bg, "hprcj", ""),
    tianqin("tianqin", "broker-b.example:1883", "HomeOSTianQin", 1, R.drawable.pic_fragment_home_header_bg, "tianqin", ""),
    shisheng("shisheng", "broker-b.example:1883", "HomeOSShiSheng", 1, R.drawable.pic_fragment_home_header_bg, "shisheng", ""),
    rent_owner("rent_owner", "broker-b.example:1883", "Rent_Owner", 1, R.drawable.pic_fragment_home_header_bg, "rentowner", "Alnonix"),
    rent_client("rent_client", "broker-b.example:1883", "Rent_Client", 1, R.drawable.pic_fragment_home_header_bg, "rentclient", "Alnonix"),
    rent_ownerTaltatro("rent_ownerTaltatro","broker-a.example:1883", "Rent_OwnerTaltatro", 2, R.drawable.pic_fragment_home_header_bg, "rentownervensi", "Alnonix"),
    rent_clientTaltatro("rent_clientTaltatro","broker-a.example:1883", "Rent_ClientTaltatro", 2, R.drawable.pic_fragment_home_header_bg, "rentclientvensi", "Alnonix"),
    rent_owner_elife("rent_owner_elife","broker-a.example:1883", "Rent_Owner_Elife", 2, R.drawable.pic_fragment_home_header_bg, "rentownerelife", "Alnonix"),
    rent_client_elife("rent_client_elife","broker-a.example:1883", "Rent_Client_Elife", 2, R.drawable.pic_fragment_home_header_bg, "rentclientelife", "Alnonix"),
    UN_KNOWN("", "", "", 1, R.drawable.pic_fragment_home_header_bg, "", "Alnonix");

    /**
     * Equals the constant's own name for every constant except UN_KNOWN, where it is empty. So
     * get(hostMark) returns the same constant for all the others.
     */
    public final String hostMark;
    /**
     * A host and port joined by a colon, empty only for UN_KNOWN.
     */
    public final String serverIp;
    public final String updateMark;
    /**
     * Only 1 and 2 appear, and 2 appears exactly on the constants that share the first constant's
     * serverIp.
     */
    public final int homeStyle;
    /**
     * Several constants share the same default background drawable, so this id does not identify a
     * single constant.
     */
    public final int homeBgResId;
    /**
     * Empty for the first two constants and for UN_KNOWN. When set, it need not match the name:
     * rent_owner, for example, uses its name without the underscore.
     */
    public final String userIdSuffix;
    public final String manufacturer;

    CompanyMark(String hostMark, String serverIp, String updateMark, int homeStyle, int homeBgResId, String userIdSuffix, String manufacturer) {
        this.hostMark = hostMark;
        this.serverIp = serverIp;
        this.updateMark = updateMark;
        this.homeStyle = homeStyle;
        this.homeBgResId = homeBgResId;
        this.userIdSuffix = userIdSuffix;
        this.manufacturer = manufacturer;
    }

    /**
     * valueOf matches the exact, case-sensitive constant name. An unknown or empty name throws
     * IllegalArgumentException, which is caught here to return UN_KNOWN. A null name throws
     * NullPointerException, which is not caught.
     */
    public static CompanyMark get(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return UN_KNOWN;
        }
    }
}
