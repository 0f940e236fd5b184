/*
 * Adds no members and carries HomeSettings' three fields under a distinct type.
 */
package com.alnonix.lmiotappv4.bean.rx_msg;

public class HomeListSettings extends HomeSettings {
}
