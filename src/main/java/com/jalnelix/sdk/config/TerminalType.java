package com.jalnelix.sdk.config;

/**
 * Kinds of terminal on either end of an intercom call: this phone app, a door unit, or not known
 * yet. CallInfo imported it as com.jalnelix.sdk.device.TerminalType; it is one type, kept here.
 */
public enum TerminalType {
    UNKNOWN,
    ANDROID_TERMINAL,
    ACCESS_CONTROL
}
