package com.tallevan.myloghome.weather;

import com.selnorex.scene.SceneNode;

/**
 * One entry of the weather scene's layer groups.
 */
final class ForecastData {
    String[] names;

    SceneNode[] handles;

    int count;

    int cursor;

    boolean loaded;

    /**
     * Reference to the parent weather scene that owns this data.
     */
    final WeatherScene outer;

    /**
     * Starts unfilled: null arrays, zero count and cursor, loaded false.
     */
    ForecastData(WeatherScene outer) {
        this.outer = outer;
        this.names = null;
        this.handles = null;
        this.count = 0;
        this.cursor = 0;
        this.loaded = false;
    }

    int index;
}
