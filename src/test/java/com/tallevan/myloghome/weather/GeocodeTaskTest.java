/*
 * Tests how GeocodeTask turns a geocoder Address into a weather entry from a local WeatherServer,
 * and how WeatherScene applies that entry. StaticGeocoder shadows every Geocoder so that all
 * lookups return one fixed list. The server reads its places from a temporary file, and the
 * engine's context is wrapped so that weather_url points at the server's port. Setup builds the
 * wallpaper engine with a last known network fix and reaches the private renderHost and scene
 * fields by reflection. The first test starts the surface, so the app's own timer triggers the
 * lookup; the others run GeocodeTask directly and idle the main looper to receive its result.
 */
package com.tallevan.myloghome.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.tallevan.myloghome.GameScene;
import com.tallevan.myloghome.LWService;
import com.tallevan.myloghome.R;
import com.tallevan.myloghome.SceneRenderer;
import com.tallevan.myloghome.WallpaperEngine;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;

import weatherstub.WeatherServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocodeTaskTest.StaticGeocoder.class)
public class GeocodeTaskTest {
  /** Every Geocoder answers with the same list. */
  @Implements(Geocoder.class)
  public static class StaticGeocoder {
    /**
     * This is static and shared across tests; each test sets it before any lookup can read it.
     */
    static List<Address> addresses;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
      // The coordinates and maxResults are ignored, so every lookup returns the same list.
      return addresses;
    }
  }

  private WeatherServer server;
  private LWService service;
  private WallpaperEngine engine;
  private GameScene scene;
  private WeatherScene weather;

  /**
   * Address lines are stored at indexes 0, 1 and so on, in the order given.
   */
  private static Address address(String locality, String country, String... lines) {
    Address a = new Address(Locale.US);
    a.setLocality(locality);
    a.setCountryName(country);
    for (int i = 0; i < lines.length; i++) {
      a.setAddressLine(i, lines[i]);
    }
    return a;
  }

  @Before
  public void start() throws Exception {
    File places = File.createTempFile("places", ".txt");
    places.deleteOnExit();
    // The semicolon line is the entry that the address-line test expects to find, and "Norway" is
    // the country fallback.
    Files.write(places.toPath(), ("Bergen, 16, Snow, 23, 14, 30\nLisbon, 4, Thunderstorms, 75, 64, 80\n"
        + "Rua Augusta 24; Lisboa, 32, Sunny, 77, 62, 81\nNorway, 11, Showers, 48, 41, 52\n").getBytes("UTF-8"));
    // Port 0 is used here and the real port is read back through port() below.
    server = new WeatherServer(0, places);

    service = Robolectric.setupService(LWService.class);
    Location fix = new Location(LocationManager.NETWORK_PROVIDER);
    fix.setLatitude(60.39);
    fix.setLongitude(5.32);
    LocationManager locations = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
    // The provider must be enabled as well as given a last location for the engine to use the fix;
    // its coordinates do not matter, since the shadow ignores them.
    shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    engine = (WallpaperEngine) service.onCreateEngine();
    engine.onCreate(engine.getSurfaceHolder());
    Field host = WallpaperEngine.class.getDeclaredField("renderHost");
    host.setAccessible(true);
    Field game = SceneRenderer.class.getDeclaredField("scene");
    game.setAccessible(true);
    scene = (GameScene) game.get(host.get(engine));
    weather = scene.weatherScene;

    // The app's context, with weather_url pointing at this test's server.
    Resources res = scene.engine.context.getResources();
    String url = res.getString(R.string.weather_url).replaceFirst(":\\d+/", ":" + server.port() + "/");
    Resources patched = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
      @Override
      public String getString(int id) {
        return id == R.string.weather_url ? url : super.getString(id);
      }
    };
    // The engine's context field itself is replaced, so every later resource lookup by the scene
    // goes through the patched Resources.
    scene.engine.context = new ContextWrapper(scene.engine.context) {
      @Override
      public Resources getResources() {
        return patched;
      }
    };
  }

  @After
  public void stop() {
    // The engine is destroyed before the server stops, so no lookup is still in flight against a
    // closed port.
    engine.onDestroy();
    server.stop();
  }

  /** Lets the clock run in steps, with frames drawn and the main looper idled, until cond holds. */
  private void runUntil(java.util.function.BooleanSupplier cond) throws InterruptedException {
    // At most 60 steps of 500 ms of simulated time, 30 s in all, run before the final assertion
    // decides.
    for (int i = 0; i < 60 && !cond.getAsBoolean(); i++) {
      ShadowSystemClock.advanceBy(Duration.ofMillis(500));
      long now = SystemClock.uptimeMillis();
      // Frames are drawn on another thread, so this waits up to 100 times 20 ms of real time for
      // engine.now to catch up with the advanced clock.
      for (int j = 0; j < 100 && scene.engine.now != now; j++) {
        Thread.sleep(20);
      }
      // The extra sleep and idle deliver handler messages that other threads posted to the main
      // looper.
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(cond.getAsBoolean());
  }

  private void assertWeather(int code, int sky, int rain, int snow, int lightning) throws Exception {
    assertEquals(code, weather.location.code);
    // The rule is applied by the first refresh after setLocation; one more frame makes sure it is done.
    runUntil(() -> !weather.pendingLocation);
    long applied = scene.engine.now;
    // Waiting for engine.now to pass the value seen when pendingLocation cleared guarantees one
    // further frame.
    runUntil(() -> scene.engine.now > applied);
    ForecastSelector s = weather.state;
    assertEquals(Arrays.asList(sky, rain, snow, lightning), Arrays.asList(s.skyIndex, s.rain, s.snow, s.lightning));
  }

  private Entry lookUp(Address... addresses) {
    StaticGeocoder.addresses = Arrays.asList(addresses);
    // run() is called on the test thread rather than on a new thread; the coordinates 0, 0 are
    // ignored by the shadow.
    new GeocodeTask(weather, 0, 0).run();
    // Idling delivers the result that the task posted to the main looper, so weather.location is
    // current on return.
    shadowOf(Looper.getMainLooper()).idle();
    return weather.location;
  }

  @Test
  public void knownLocalitySetsCodeAndItsRuleAtNextRefresh() throws Exception {
    // This must be set before the surface starts, because the engine's own first lookup reads it.
    StaticGeocoder.addresses = Arrays.asList(address("Bergen", "Norway"));
    SurfaceHolder holder = engine.getSurfaceHolder();
    engine.onSurfaceCreated(holder);
    engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
    engine.onVisibilityChanged(true);

    // Fix, timer, GeocodeTask thread, handler, setLocation: snow (16) gives sky 2 and snow.
    runUntil(() -> weather.location != null);
    assertEquals("Bergen", weather.location.city);
    assertEquals("Snow", weather.location.conditionText);
    assertWeather(16, 2, 0, 2, 0);

    // Thunderstorms (4): storm sky, rain and lightning.
    lookUp(address("Lisbon", "Portugal"));
    assertWeather(4, 3, 2, 0, 3);
  }

  @Test
  public void unknownLocalityFallsThroughToAddressLineThenCountry() {
    // "Baixa" is not in the file, so the address lines are tried, and their joined form matches
    // the semicolon entry with code 32.
    Entry found = lookUp(address("Baixa", "Portugal", "Rua Augusta 24", "Lisboa"));
    assertEquals(32, found.code);
    assertEquals("Rua Augusta 24; Lisboa", found.city);

    // Neither the locality nor the lines match, so the country "Norway" is used, with code 11, and
    // becomes the city.
    found = lookUp(address("Eidfjord", "Norway", "Nowhere 1", "Eidfjord"));
    assertEquals(11, found.code);
    assertEquals("Norway", found.city);
  }

  @Test
  public void noMatchLeavesWeatherAsItWas() {
    Entry bergen = lookUp(address("Bergen", "Norway"));
    // Setting 2 here shows that a failed lookup resets locationState to 0 while keeping the same
    // entry object.
    weather.locationState = 2;
    assertSame(bergen, lookUp(address("Atlantis", "Nowhere", "Deep 1", "Sea")));
    assertEquals(16, weather.location.code);
    assertEquals(0, weather.locationState);
  }
}
