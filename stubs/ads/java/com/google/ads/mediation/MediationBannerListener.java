/*
 * Stand-in of the ad SDK (stubs/ads): not the real SDK. Only the members AdMobAdapter calls; with no
 * ad service here, every loaded request answers "no fill".
 */
package com.google.ads.mediation;

import com.google.ads.AdRequest$ErrorCode;

/**
 * The SDK's side of a banner adapter.
 */
public interface MediationBannerListener {
  /**
   * The adapter got no banner.
   */
  void a(MediationBannerAdapter adapter, AdRequest$ErrorCode errorCode);
}
