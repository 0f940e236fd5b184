/*
 * Closed set of ROM-type constants, each wrapping an int code exposed by getValue; equality and
 * hashing use only that code, so equal codes mean equal objects and equal hashes.
 */
package com.jalnelix.sdk.systemrom;

/**
 * 手机系统类型
 */

public class RomFactory {
    public static final RomFactory OTHER = new RomFactory(0);
    public static final RomFactory MIUI = new RomFactory(2);
    public static final RomFactory HUAWEI = new RomFactory(3);
    public static final RomFactory MEIZU = new RomFactory(4);
    public static final RomFactory OPPO = new RomFactory(5);

    private final int value;

    private RomFactory(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Uses getClass rather than instanceof, so a subclass instance never equals a RomFactory.
     */
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            RomFactory factory = (RomFactory)o;
            return this.value == factory.value;
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.value;
    }
}
