/*
 * Carries a flag and a string-keyed map of extra values for an ad request, with a copy constructor
 * and a put that returns this for chaining.
 */
package com.google.ads.mediation.admob;

import java.util.HashMap;
import java.util.Map;

import com.google.ads.mediation.NetworkExtras;

/**
 * Extras for AdMob requests.
 */
public class AdMobAdapterExtras implements NetworkExtras {
  // Whether the banner keeps the exact size it was asked for.
  private boolean useExactAdSize;

  private final Map<String, Object> extras = new HashMap<String, Object>();

  /**
   * Copies the given extras; null gives empty extras.
   */
  public AdMobAdapterExtras(AdMobAdapterExtras original) {
    if (original != null) {
      useExactAdSize = original.useExactAdSize;
      // putAll copies the entries, so later puts on either object do not reach the other, though
      // the values themselves are shared.
      extras.putAll(original.extras);
    }
  }

  /**
   * Puts an extra.
   */
  public AdMobAdapterExtras a(String key, Object value) {
    extras.put(key, value);
    return this;
  }

  /**
   * True when the banner keeps the exact size it was asked for.
   */
  public boolean d() {
    return useExactAdSize;
  }
}
