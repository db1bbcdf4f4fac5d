/*
 * Stand-in of the ad SDK (stubs/ads): not the real SDK. Only the members AdMobAdapter calls; with no
 * ad service here, every loaded request answers "no fill".
 */
package com.google.ads;

/**
 * Why a request got no ad.
 */
public enum AdRequest$ErrorCode {
  /**
   * The enum in this stub holds only NO_FILL; the SDK's error codes also cover invalid request,
   * network and internal errors.
   */
  NO_FILL
}
