/*
 * Groups an index with sky, rain, snow and lightning values for a weather scene; the four values
 * start at zero.
 */
package com.tallevan.myloghome.weather;

final class RequestState {
    final WeatherScene outer;
    int index;

    RequestState(WeatherScene outer) {
        this.outer = outer;
        this.sky = 0;
        this.rain = 0;
        this.snow = 0;
        this.lightning = 0;
    }

    int sky;
    int rain;
    int snow;
    int lightning;
}
