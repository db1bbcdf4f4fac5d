/*
 * Stand-in of the ad SDK (stubs/ads): not the real SDK. Only the members AdMobAdapter calls; with no
 * ad service here, every loaded request answers "no fill".
 */
package com.google.ads.mediation;

/**
 * Extras an app hands to one ad network's adapter.
 */
public interface NetworkExtras {
}
