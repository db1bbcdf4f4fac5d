/*
 * Stand-in of the ad SDK (stubs/ads): not the real SDK. Only the members AdMobAdapter calls; with no
 * ad service here, every loaded request answers "no fill".
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * A banner view for an ad unit.
 */
public class AdView extends View {
  private AdListener listener;

  /**
   * The size and the ad unit id are dropped.
   */
  public AdView(Activity activity, AdSize adSize, String adUnitId) {
    super(activity);
  }

  public void setAdListener(AdListener listener) {
    this.listener = listener;
  }

  /**
   * Loads an ad for the request: no ad service here, so the listener hears no fill.
   */
  public void a(AdRequest request) {
    // The no-fill event is reported at once, inside the call, while the SDK loads over the network
    // and reports later.
    if (listener != null) {
      listener.a(this, AdRequest$ErrorCode.NO_FILL);
    }
  }

  /**
   * Destroys the view.
   */
  public void a() {
    // Destroying only drops the listener; nothing else is released.
    listener = null;
  }

  /**
   * Stops loading.
   */
  public void b() {
  }
}
