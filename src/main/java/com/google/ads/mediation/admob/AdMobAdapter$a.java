package com.google.ads.mediation.admob;

import com.google.ads.AdListener;
import com.google.ads.AdRequest$ErrorCode;

/**
 * Hands the banner's events on to the adapter's MediationBannerListener.
 */
final class AdMobAdapter$a implements AdListener {
  private final AdMobAdapter a;

  AdMobAdapter$a(AdMobAdapter adapter, byte unused) {
    a = adapter;
  }

  @Override
  public final void a(Object ad, AdRequest$ErrorCode errorCode) {
    a.a.a(a, errorCode);
  }
}
