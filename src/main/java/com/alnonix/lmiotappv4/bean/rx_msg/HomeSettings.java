/*
 * Mutable settings message with a home name and two int fields. Each int field is compared against
 * its own group of constants declared here.
 */
package com.alnonix.lmiotappv4.bean.rx_msg;

public class HomeSettings {
    public final static int OTHER_HOST = -1;
    public final static int KEEP_HOST = 1;
    public final static int NOT_KEEP_HOST = 2;
    /**
     * This group reuses the numbers of the keepHost group, since -1 and 1 appear in both, so
     * compare hostAdminChanged only against these three.
     */
    public final static int HOST_ADMIN_NOT_CURRENT_HOST = -1;
    public final static int HOST_ADMIN_CHANGED = 1;
    public final static int HOST_ADMIN_NOT_CHANGED = 2;
    private String homeName;
    /**
     * Starts at 0, which matches no constant here until setKeepHost runs; hostAdminChanged behaves
     * the same way.
     */
    private int keepHost;
    private int hostAdminChanged;

    public String getHomeName() {
        return homeName;
    }

    public int getHostAdminChanged() {
        return hostAdminChanged;
    }

    public int getKeepHost() {
        return keepHost;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public void setHostAdminChanged(int hostAdminChanged) {
        this.hostAdminChanged = hostAdminChanged;
    }

    public void setKeepHost(int keepHost) {
        this.keepHost = keepHost;
    }
}
