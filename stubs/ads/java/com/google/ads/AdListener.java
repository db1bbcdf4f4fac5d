/*
 * Stand-in of the ad SDK (stubs/ads): not the real SDK. Only the members AdMobAdapter calls; with no
 * ad service here, every loaded request answers "no fill".
 */
package com.google.ads;

/**
 * Receives the events of an AdView or InterstitialAd.
 */
public interface AdListener {
  /**
   * The request got no ad.
   */
  void a(Object ad, AdRequest$ErrorCode errorCode);
}
