package com.tallevan.myloghome.weather;

final class RequestState {
    final WeatherScene outer;
    int index;

    /**
     * All four counters start at zero; index keeps the default 0.
     */
    RequestState(WeatherScene outer) {
        this.outer = outer;
        this.hits = 0;
        this.misses = 0;
        this.retries = 0;
        this.pending = 0;
    }

    int hits;
    int misses;
    int retries;
    int pending;
}
