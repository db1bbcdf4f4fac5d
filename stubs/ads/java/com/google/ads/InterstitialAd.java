/*
 * Stand-in of the ad SDK (stubs/ads): not the real SDK. Only the members AdMobAdapter calls; with no
 * ad service here, every loaded request answers "no fill".
 */
package com.google.ads;

import android.app.Activity;

/**
 * A full-screen ad for an ad unit.
 */
public class InterstitialAd {
  private AdListener listener;

  /**
   * The activity and the ad unit id are ignored.
   */
  public InterstitialAd(Activity activity, String adUnitId) {
  }

  public void a(AdListener listener) {
    this.listener = listener;
  }

  /**
   * Loads an ad for the request: no ad service here, so the listener hears no fill.
   */
  public void a(AdRequest request) {
    // No fill is reported at once, inside the call; the SDK's interstitial loads asynchronously.
    if (listener != null) {
      listener.a(this, AdRequest$ErrorCode.NO_FILL);
    }
  }

  /**
   * Shows the ad if one was loaded; none ever is here.
   */
  public void a() {
  }

  /**
   * Stops loading.
   */
  public void b() {
  }
}
