/*
 * Turns a latitude and longitude into a forecast entry and returns it to the weather scene. The
 * Android Geocoder supplies up to five addresses. A ForecastLookup then tries them in three
 * stages: localities first, then each address's lines joined with "; ", then country names, moving
 * to the next stage only while no forecast has been found. The result goes to the scene's
 * setLocation through a CallbackPoster posted on the host's handler; when geocoding fails or no
 * stage matches, a default Entry is sent instead.
 */
package com.tallevan.myloghome.weather;

import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.zalvorio.weather.Forecast;
import com.zalvorio.weather.ForecastLookup;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Reverse geocodes a location, looks up a forecast entry for it
 * and posts the result back to the weather scene.
 */
final class GeocodeTask implements Runnable {
    /**
     * Reverse geocodes the location to get weather forecast.
     * Tries multiple address formats (locality, address line, country name).
     */
    @Override
    public final void run() {
        // Stays null unless some stage finds a match, and null selects the default Entry below.
        Forecast forecast = null;
        Geocoder geocoder = new Geocoder(this.outer.host.engine.context, Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(this.latitude, this.longitude, 5);
        } catch (IOException e) {
            // On failure addresses stays null, so all three lookup stages are skipped.
            Log.e("Weather", "NO ADDRESSES!!!");
        }
        if (addresses != null && !addresses.isEmpty()) {
            int count = addresses.size();
            ForecastLookup lookup = new ForecastLookup();
            // Only non-empty candidates use up an attempt, so at most three lookups run per stage.
            // For example, with five addresses whose first two lack a locality, addresses three to
            // five are tried.
            int localityAttempts = 3;
            int i = 0;
            while (true) {
                String locality = addresses.get(i++).getLocality();
                if (locality != null && !locality.isEmpty()) {
                    Log.e("Weather", "TEST LOCALITY: " + locality);
                    lookup.context = this.outer.host.engine.context;
                    forecast = lookup.find(locality);
                    localityAttempts--;
                }
                // count is at least one here, and the loop stops once the index reaches count, so
                // each read above stays in range.
                if (i >= count || forecast != null || localityAttempts <= 0) {
                    break;
                }
            }
            if (forecast == null) {
                int k = 0;
                int addressAttempts = 3;
                while (true) {
                    Address address = addresses.get(k++);
                    int maxIndex = address.getMaxAddressLineIndex();
                    // Only addresses with more than one line are joined; a highest index of 0 or
                    // -1 skips the address without using an attempt.
                    if (maxIndex > 0) {
                        String addressLine = "";
                        for (int line = 0; line <= maxIndex; line++) {
                            if (address.getAddressLine(line) != null) {
                                // Null lines are dropped and the rest are joined with "; ", so
                                // lines A, null, B give "A; B".
                                if (!addressLine.isEmpty()) {
                                    addressLine = addressLine + "; ";
                                }
                                addressLine = addressLine + address.getAddressLine(line);
                            }
                        }
                        if (addressLine != null && !addressLine.isEmpty()) {
                            Log.e("Weather", "TEST ADDRESS: " + addressLine);
                            lookup.context = this.outer.host.engine.context;
                            forecast = lookup.find(addressLine);
                            addressAttempts--;
                        }
                    }
                    if (k >= count || forecast != null || addressAttempts <= 0) {
                        break;
                    }
                }
                if (forecast == null) {
                    int n = 0;
                    int countryAttempts = 3;
                    while (true) {
                        String countryName = addresses.get(n++).getCountryName();
                        if (countryName != null && !countryName.isEmpty()) {
                            Log.e("Weather", "TEST LOCALITY: " + countryName);
                            lookup.context = this.outer.host.engine.context;
                            forecast = lookup.find(countryName);
                            countryAttempts--;
                        }
                        if (n >= count || forecast != null || countryAttempts <= 0) {
                            break;
                        }
                    }
                }
            }
        }
        // The four-argument Entry carries the forecast's condition code, text and city; otherwise
        // the one-argument Entry is used.
        Entry entry = forecast != null ? new Entry(this.outer, forecast.conditionCode, forecast.conditionText, forecast.city) : new Entry(this.outer);
        // setLocation runs when the host's handler executes the CallbackPoster, not on the thread
        // running this task.
        this.outer.host.handler.post(new CallbackPoster(this, entry));
    }

    final WeatherScene outer;
    private final double latitude;
    private final double longitude;

    GeocodeTask(WeatherScene outer, double latitude, double longitude) {
        this.outer = outer;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
