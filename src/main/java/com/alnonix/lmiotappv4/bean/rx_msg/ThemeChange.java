/*
 * Carries one int flag, fixed at construction; no flag values are defined here.
 */
package com.alnonix.lmiotappv4.bean.rx_msg;

public class ThemeChange {
    public final int flag;

    public ThemeChange(int flag) {
        this.flag = flag;
    }
}
