/*
 * Stand-in of the ad SDK (stubs/ads): not the real SDK. Only the members AdMobAdapter calls; with no
 * ad service here, every loaded request answers "no fill".
 */
package com.google.ads.util;

import android.content.Context;
import android.provider.Settings;

public final class AdUtil {
  private AdUtil() {
  }

  /**
   * The id of this device, as a test device of a request.
   */
  public static String a(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }
}
