/*
 * Holds one keepHost int, with the same three constants and values as HomeSettings but without
 * sharing that class.
 */
package com.alnonix.lmiotappv4.bean.rx_msg;

public class UserSettings {
    public final static int OTHER_HOST = -1;
    public final static int KEEP_HOST = 1;
    public final static int NOT_KEEP_HOST = 2;
    /**
     * Defaults to 0, which is none of the constants above.
     */
    private int keepHost;

    public int getKeepHost() {
        return keepHost;
    }

    public void setKeepHost(int keepHost) {
        this.keepHost = keepHost;
    }
}
