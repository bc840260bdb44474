/*
 * Reports checking accounts as valid only when the preferred marketplace equals one fixed
 * identifier.
 */
package com.amazon.tv.support.purchase.oneclicksettings;

import com.amazon.tv.util.UserLocationManager;

public class OneClickHelper {
  public boolean isCheckingAccountValid() {
    return UserLocationManager.getPreferredMarketplace().equals("A1PA6795UKMFR9");
  }
}
