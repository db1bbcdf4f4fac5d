package com.tallevan.myloghome.weather;

import com.selnorex.scene.SceneNode;

/**
 * One entry of the weather scene's layer groups.
 */
final class ForecastData {
    String[] layers;

    SceneNode[] handles;

    int stormy;

    int night;

    boolean nightWindow;

    /**
     * Reference to the parent weather scene that owns this data.
     */
    final WeatherScene outer;

    /**
     * Starts unfilled: null arrays, zero stormy and night flags, nightWindow false.
     */
    ForecastData(WeatherScene outer) {
        this.outer = outer;
        this.layers = null;
        this.handles = null;
        this.stormy = 0;
        this.night = 0;
        this.nightWindow = false;
    }

    int index;
}
