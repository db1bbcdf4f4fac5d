/*
 * Passes banner and interstitial requests from a mediation layer on to AdView and InterstitialAd
 * loads. Both request methods cast the generic server parameters and extras to the AdMob types
 * that b() and c() return. Each then stores its listener, creates the ad object with the unit id
 * from the server parameters, attaches a listener wrapper that holds this adapter, and loads an
 * AdRequest from buildAdRequest. Before that, the banner path may replace the requested size, and
 * it reports NO_FILL when the replacement is null. d() exposes the banner view, e() acts on the
 * interstitial, and a() tears down whichever ad objects exist.
 */
package com.google.ads.mediation.admob;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdRequest$ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;
import com.google.ads.mediation.MediationServerParameters;
import com.google.ads.mediation.NetworkExtras;
import com.google.ads.util.AdUtil;

/**
 * Adapter for AdMob mediation.
 */
public class AdMobAdapter implements MediationBannerAdapter, MediationInterstitialAdapter {
  /**
   * Banner ad object.
   */
  private AdView adView;

  /**
   * Interstitial ad object.
   */
  private InterstitialAd interstitialAd;

  // Listener for interstitial ad events.
  MediationInterstitialListener interstitialListener;

  // Listener for banner ad events.
  MediationBannerListener bannerListener;

  /**
   * Creates an AdRequest object from the given mediation parameters.
   */
  private static AdRequest buildAdRequest(Activity activity,
      AdMobAdapterServerParameters serverParameters, MediationAdRequest mediationAdRequest,
      AdMobAdapterExtras extras) {
    // The fixed pairs below go to a new AdMobAdapterExtras built from the caller's extras, not to
    // the extras argument itself.
    AdMobAdapterExtras mergedExtras = new AdMobAdapterExtras(extras);

    mergedExtras.a("_norefresh", "t");

    mergedExtras.a("gw", 1);

    // The "mad_hac" pair is added only when the server parameters carry a non-null b.
    if (serverParameters.b != null) {
      mergedExtras.a("mad_hac", serverParameters.b);
    }

    // Each a(...) call returns the AdRequest, so the four values from mediationAdRequest and then
    // the merged extras are applied in one chain.
    AdRequest result = new AdRequest().a(mediationAdRequest.b())
        .a(mediationAdRequest.a()).a(mediationAdRequest.c())
        .a(mediationAdRequest.d()).a(mergedExtras);

    // Only when mediationAdRequest.e() is true does the request get one more value, taken from
    // AdUtil.a applied to the activity.
    if (mediationAdRequest.e()) {
      result.a(AdUtil.a((Context) activity));
    }
    return result;
  }

  /**
   * Returns the Class object for the extras class.
   */
  @Override
  public final Class b() {
    return AdMobAdapterExtras.class;
  }

  /**
   * Returns the Class object for the server parameters class.
   */
  @Override
  public final Class c() {
    return AdMobAdapterServerParameters.class;
  }

  /**
   * Returns null until a banner request has run, and again after a() has cleared the field.
   */
  @Override
  public final View d() {
    return adView;
  }

  /**
   * Needs the interstitial request method to have run first; before that, or after a(),
   * interstitialAd is null.
   */
  @Override
  public final void e() {
    interstitialAd.a();
  }

  /**
   * Releases whichever ad objects exist and sets their fields to null. A second call therefore
   * finds both fields null and throws IllegalStateException. The AdView gets b() before a().
   */
  @Override
  public final void a() {
    if (adView == null && interstitialAd == null) {
      throw new IllegalStateException("Adapter has already been destroyed");
    }
    if (adView != null) {
      adView.b();
      adView.a();
      adView = null;
    }
    if (interstitialAd != null) {
      interstitialAd.b();
      interstitialAd = null;
    }
  }

  /**
   * The listener is stored before the size check, so it is set even when this method returns early
   * with NO_FILL.
   */
  @Override
  public final void a(MediationBannerListener listener,
      Activity activity, MediationServerParameters rawServerParameters, AdSize adSize,
      MediationAdRequest mediationAdRequest, NetworkExtras extras) {
    AdMobAdapterServerParameters adMobServerParameters =
        (AdMobAdapterServerParameters) rawServerParameters;
    AdMobAdapterExtras adMobExtras = (AdMobAdapterExtras) extras;
    bannerListener = listener;
    // The size stays as given when adSize.d() or adSize.c() is true, or when the extras report
    // d(). Otherwise it is replaced by the result of adSize.a over five AdSize constants.
    if (!(adSize.d() || adSize.c())
        && (adMobExtras == null || !adMobExtras.d())) {
      adSize = adSize.a(AdSize.b, AdSize.d, AdSize.e,
          AdSize.c, AdSize.f);
      // No match means the listener gets NO_FILL and no AdView is created, so adView keeps its earlier
      // value.
      if (adSize == null) {
        listener.a(this,
            AdRequest$ErrorCode.NO_FILL);
        return;
      }
    }
    // The ad unit id is field a of the server parameters; the interstitial path reads it the same
    // way.
    String adUnitId = adMobServerParameters.a;
    adView = new AdView(activity, adSize, adUnitId);
    adView.setAdListener(new BannerAdListener(this));
    adView.a(buildAdRequest(activity, adMobServerParameters,
        mediationAdRequest, adMobExtras));
  }

  /**
   * Follows the same steps as the banner path, but with no size handling and no early return.
   */
  @Override
  public final void a(MediationInterstitialListener listener,
      Activity activity, MediationServerParameters rawServerParameters,
      MediationAdRequest mediationAdRequest, NetworkExtras extras) {
    AdMobAdapterServerParameters adMobServerParameters =
        (AdMobAdapterServerParameters) rawServerParameters;
    AdMobAdapterExtras adMobExtras = (AdMobAdapterExtras) extras;
    interstitialListener = listener;
    String adUnitId = adMobServerParameters.a;
    interstitialAd = new InterstitialAd(activity,
        adUnitId);
    interstitialAd.a(new InterstitialAdListener(this));
    interstitialAd.a(buildAdRequest(activity,
        adMobServerParameters, mediationAdRequest, adMobExtras));
  }
}
