/*
 * Holds the integer resource id for app_name; its private constructor blocks instances.
 */
package com.alnonix.blejdlock;

public final class R$string {
  public static final int app_name = 2131689556;

  private R$string() {
  }
}
