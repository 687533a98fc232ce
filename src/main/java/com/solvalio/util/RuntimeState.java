/*
 * Stores one int, initially -1; a session counts as valid only once it is set to
 * LicenseValidator.sessionToken.
 */
package com.solvalio.util;

public class RuntimeState {

  private static int state = -1;

  // Sets the internal state
  public static void setState(int stateValue) {
    state = stateValue;
  }

  public static boolean isSessionValid() {
    if (state == LicenseValidator.sessionToken) {
      return true;
    } else {
      return false;
    }
  }
}
