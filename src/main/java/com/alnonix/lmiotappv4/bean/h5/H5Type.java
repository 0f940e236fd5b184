package com.alnonix.lmiotappv4.bean.h5;

/**
 * The device type and subtype an H5 editor page asks a device list for.
 */
public class H5Type {
    private String type;
    private String subtype;

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }
}
