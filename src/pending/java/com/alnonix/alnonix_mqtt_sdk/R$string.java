/*
 * Holds one integer resource id constant, for the app name string.
 */
package com.alnonix.alnonix_mqtt_sdk;

public final class R$string {
  private R$string() {}

  public static final int app_name = 0x7f0f0054;
}
