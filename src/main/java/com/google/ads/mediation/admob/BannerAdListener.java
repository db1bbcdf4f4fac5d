/*
 * Passes the adapter and the error code to the adapter's bannerListener; the ad argument is not
 * passed on, so the receiver sees the adapter instead.
 */
package com.google.ads.mediation.admob;

import com.google.ads.AdListener;
import com.google.ads.AdRequest$ErrorCode;

/**
 * Hands the banner's events on to the adapter's MediationBannerListener.
 */
final class BannerAdListener implements AdListener {
  private final AdMobAdapter adapter;

  BannerAdListener(AdMobAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final void a(Object ad, AdRequest$ErrorCode errorCode) {
    adapter.bannerListener.a(adapter, errorCode);
  }
}
