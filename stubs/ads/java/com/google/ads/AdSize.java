/*
 * Stand-in of the ad SDK (stubs/ads): not the real SDK. Only the members AdMobAdapter calls; with no
 * ad service here, every loaded request answers "no fill".
 */
package com.google.ads;

/**
 * A banner size in dp; -1 width is full width, -2 height is automatic height.
 */
public class AdSize {
  public static final AdSize b = new AdSize(320, 50);
  public static final AdSize c = new AdSize(300, 250);
  public static final AdSize d = new AdSize(468, 60);
  public static final AdSize e = new AdSize(728, 90);
  public static final AdSize f = new AdSize(160, 600);

  private final int width;
  private final int height;

  public AdSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * True when the width is the full screen width.
   */
  public boolean c() {
    return width == -1;
  }

  /**
   * True when the height is chosen automatically.
   */
  public boolean d() {
    return height == -2;
  }

  /**
   * Returns the first of the sizes that fits inside this one, or null.
   */
  public AdSize a(AdSize... sizes) {
    for (AdSize size : sizes) {
      if (size.width <= width && size.height <= height) {
        return size;
      }
    }
    return null;
  }
}
