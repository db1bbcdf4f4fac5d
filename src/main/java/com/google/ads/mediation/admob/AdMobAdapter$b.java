package com.google.ads.mediation.admob;

import com.google.ads.AdListener;
import com.google.ads.AdRequest$ErrorCode;

/**
 * Hands the interstitial's events on to the adapter's MediationInterstitialListener.
 */
final class AdMobAdapter$b implements AdListener {
  private final AdMobAdapter a;

  AdMobAdapter$b(AdMobAdapter adapter, byte unused) {
    a = adapter;
  }

  @Override
  public final void a(Object ad, AdRequest$ErrorCode errorCode) {
    a.b.a(a, errorCode);
  }
}
