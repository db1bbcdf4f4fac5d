/*
 * Stand-in of the ad SDK (stubs/ads): not the real SDK. Only the members AdMobAdapter calls; with no
 * ad service here, every loaded request answers "no fill".
 */
package com.google.ads.mediation;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdSize;

/**
 * An adapter that loads banners of one ad network.
 */
public interface MediationBannerAdapter {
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
   * The banner view.
   */
  View d();

  /**
   * Requests a banner.
   */
  void a(MediationBannerListener listener, Activity activity,
      MediationServerParameters serverParameters, AdSize adSize,
      MediationAdRequest mediationAdRequest, NetworkExtras extras);
}
