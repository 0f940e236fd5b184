package com.taltatro.mqtt.sdk.constant;

/**
 * What a host's admin (or the host) decided about this user, as the host's authorization push
 * (1014) says it in its action.
 */
public enum HostAuthorizationResult {
    /** The admin let the user in. */
    AGREE("agree"),
    /** The admin refused the user. */
    REJECT("reject"),
    /** The user was removed from the host. */
    DELETE("delete");

    private final String action;

    HostAuthorizationResult(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /** The result an action names, or null for another action. */
    public static HostAuthorizationResult of(String action) {
        for (HostAuthorizationResult result : values()) {
            if (result.action.equals(action)) return result;
        }
        return null;
    }
}
