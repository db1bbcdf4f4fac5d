/*
 * Stand-in of the ad SDK (stubs/ads): not the real SDK. Only the members AdMobAdapter calls; with no
 * ad service here, every loaded request answers "no fill".
 */
package com.google.ads.mediation;

import android.app.Activity;

/**
 * An adapter that loads interstitials of one ad network.
 */
public interface MediationInterstitialAdapter {
  /**
   * Destroys the adapter.
   */
  void a();

  /**
   * The class of the network's extras.
   */
  Class b();

  /**
   * The class of the network's server parameters.
   */
  Class c();

  /**
   * Shows the interstitial.
   */
  void e();

  /**
   * Requests an interstitial.
   */
  void a(MediationInterstitialListener listener, Activity activity,
      MediationServerParameters serverParameters, MediationAdRequest mediationAdRequest,
      NetworkExtras extras);
}
