/*
 * Declares a single no-argument update() hook for objects that advance their own state.
 */
package com.selnorex.scene;

public interface Updatable {
  public void update();
}
