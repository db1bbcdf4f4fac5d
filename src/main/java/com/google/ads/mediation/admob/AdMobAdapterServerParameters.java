package com.google.ads.mediation.admob;

import com.google.ads.mediation.MediationServerParameters;

/**
 * Server parameters for AdMob requests.
 */
public final class AdMobAdapterServerParameters extends MediationServerParameters {
  // Ad unit id.
  public String a;

  // Optional; sent as "mad_hac" when present.
  public String b;
}
