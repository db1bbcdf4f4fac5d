/*
 * Passes the adapter and the error code to the adapter's interstitialListener; the ad argument is
 * not passed on, so the receiver sees the adapter instead.
 */
package com.google.ads.mediation.admob;

import com.google.ads.AdListener;
import com.google.ads.AdRequest$ErrorCode;

/**
 * Hands the interstitial's events on to the adapter's MediationInterstitialListener.
 */
final class InterstitialAdListener implements AdListener {
  private final AdMobAdapter adapter;

  InterstitialAdListener(AdMobAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final void a(Object ad, AdRequest$ErrorCode errorCode) {
    adapter.interstitialListener.a(adapter, errorCode);
  }
}
