/*
 * Tests ForecastLookup.find against a local WeatherServer that serves one line from a temporary
 * file. The lookup's context is swapped for one whose weather_url points at the server's port. The
 * test checks the parsed fields and the Fahrenheit to Celsius conversion, and that find gives null
 * for an unknown place or when the server is stopped.
 */
package com.zalvorio.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.tallevan.myloghome.R;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weatherstub.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class ForecastLookupTest {
  private WeatherServer server;
  private final ForecastLookup lookup = new ForecastLookup();

  /**
   * The app's context with weather_url pointing at the given port.
   */
  static Context withWeatherPort(Context base, int port) {
    Resources res = base.getResources();
    // As in GeocodeTaskTest, only the first colon-digits-slash group, the port, is replaced.
    String url = res.getString(R.string.weather_url).replaceFirst(":\\d+/", ":" + port + "/");
    Resources patched = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
      @Override
      public String getString(int id) {
        return id == R.string.weather_url ? url : super.getString(id);
      }
    };
    return new ContextWrapper(base) {
      @Override
      public Resources getResources() {
        return patched;
      }
    };
  }

  @Before
  public void startServer() throws Exception {
    File places = File.createTempFile("places", ".txt");
    places.deleteOnExit();
    Files.write(places.toPath(), "Bergen, Hordaland, 16, Snow, 23, 14, 30\n".getBytes("UTF-8"));
    server = new WeatherServer(0, places);
    // context is assigned before any find, which reads weather_url through it.
    lookup.context = withWeatherPort(RuntimeEnvironment.getApplication(), server.port());
  }

  @After
  public void stopServer() {
    server.stop();
  }

  @Test
  public void findParsesTheReplyWithCelsiusFromFahrenheit() {
    // The query differs in case from the file, yet the city comes back as written in the file.
    Forecast f = lookup.find("bergen, HORDALAND");
    assertEquals(16, f.conditionCode);
    assertEquals("Snow", f.conditionText);
    assertEquals("Bergen, Hordaland", f.city);
    assertEquals(23, f.temperature);
    // The Celsius values follow (F - 32) * 5 / 9: 23 gives -5, 14 gives -10, and 30 gives -1.1,
    // reported as -1.
    assertEquals(-5, f.temperatureCelsius);
    assertEquals(-10, f.lowCelsius);
    assertEquals(-1, f.nextHighCelsius);
    assertEquals(LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.US)),
        f.nextDate);
    assertEquals("F", f.temperatureUnit);
  }

  @Test
  public void unknownPlaceAndNoServerGiveNull() {
    assertNull(lookup.find("Trondheim"));
    // After the server stops, the same place that matches the file must also give null.
    server.stop();
    assertNull(lookup.find("Bergen, Hordaland"));
  }
}
