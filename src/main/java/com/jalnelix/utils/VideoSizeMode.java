/*
 * Video size modes, each paired with a lowercase string. fromInt maps a string back to its mode by
 * exact, case-sensitive match, and falls back to QVGA for anything else.
 */
package com.jalnelix.utils;

public enum VideoSizeMode {
    QCIF("qcif"),
    QVGA("qvga"),
    CIF("cif"),
    VGA("vga"),
    HD("hd");
    private String name;

    VideoSizeMode(String value) {
        name = value;
    }

    /**
     * The method takes a string. "HD" in upper case and null both return QVGA, since only the
     * exact lowercase values match.
     */
    public static VideoSizeMode fromInt(String value) {
        if (QCIF.getValue().equals(value)) {
            return QCIF;
        } else if (QVGA.getValue().equals(value)) {
            return QVGA;
        } else if (CIF.getValue().equals(value)) {
            return CIF;
        } else if (VGA.getValue().equals(value)) {
            return VGA;
        } else if (HD.getValue().equals(value)) {
            return HD;
        } else {
            return QVGA;
        }
    }

    public String getValue() {
        return name;
    }
}
