/*
 * Stand-in of the ad SDK (stubs/ads): not the real SDK. Only the members AdMobAdapter calls; with no
 * ad service here, every loaded request answers "no fill".
 */
package com.google.ads.mediation;

/**
 * The targeting of an ad request as handed to an adapter.
 */
public class MediationAdRequest {
  /**
   * The values are held as plain Object, while the SDK's request types them as a Date birthday, a
   * gender enum, a keyword set and a Location.
   */
  private final Object birthday;
  private final Object gender;
  private final Object keywords;
  private final Object location;
  private final boolean testing;

  public MediationAdRequest(Object birthday, Object gender, Object keywords, Object location,
      boolean testing) {
    this.birthday = birthday;
    this.gender = gender;
    this.keywords = keywords;
    this.location = location;
    this.testing = testing;
  }

  public Object a() {
    return birthday;
  }

  public Object b() {
    return gender;
  }

  public Object c() {
    return keywords;
  }

  public Object d() {
    return location;
  }

  /**
   * True for a test request.
   */
  public boolean e() {
    return testing;
  }
}
