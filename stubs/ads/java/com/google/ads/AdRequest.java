/*
 * Stand-in of the ad SDK (stubs/ads): not the real SDK. Only the members AdMobAdapter calls; with no
 * ad service here, every loaded request answers "no fill".
 */
package com.google.ads;

/**
 * An ad request; each a(...) adds targeting or extras and returns the request.
 */
public class AdRequest {
  /**
   * The value is ignored and the same request is returned unchanged, whereas the SDK stores the
   * targeting on the request.
   */
  public AdRequest a(Object value) {
    return this;
  }
}
