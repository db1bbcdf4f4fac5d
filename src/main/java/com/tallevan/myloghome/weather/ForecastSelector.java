package com.tallevan.myloghome.weather;

/**
 * Selects an entry from the weather scene's layer groups by a combined index.
 */
final class ForecastSelector {
    final WeatherScene outer;
    int seasonIndex = 0;
    int daytimeIndex = 0;
    /**
     * Defaults select entry 1 (season 0, daytime 0, sky 1).
     */
    int skyIndex = 1;
    int selected = 0;
    ForecastData current = null;
    int rain = 0;
    int lightning = 0;
    int snow = 0;
    int moonPhase = -1;
    float cloudSpeed = 1.0f;

    ForecastSelector(WeatherScene outer) {
        this.outer = outer;
    }

    final void select() {
        // Combined index season times 15 plus daytime times 5 plus sky; 1, 2, 3 gives 28.
        this.selected = (this.seasonIndex * 5 * 3) + (this.daytimeIndex * 5) + this.skyIndex;
        // Out-of-range combinations fall back to entry 0.
        if (this.selected < 0 || this.selected >= this.outer.layerGroups.size()) {
            this.selected = 0;
        }
        this.current = this.outer.layerGroups.get(this.selected);
    }
}
