/*
 * Subclasses call startWallpaper once, then applySettings to change settings mid-run and frames to
 * move time on. wallpaper, game and counter are shared between those calls, and the engine is
 * destroyed after every test. counter starts at 0 for each instance, so the first applySettings
 * writes keyUpdateCount 1.
 */
package com.tallevan.myloghome;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Drives GameScene as the wallpaper does: the engine comes from LWService, settings are written to
 * the preferences file as the settings screen writes them and picked up through keyUpdateCount /
 * PathPreferenceListener, and frames are drawn as SceneRenderer draws them.
 */
abstract class WallpaperSceneDriver {
    WallpaperEngine wallpaper;
    GameScene game;
    int counter;

    @After
    public void destroyWallpaper() {
        // wallpaper is still null when a test never called startWallpaper.
        if (wallpaper != null) {
            wallpaper.onDestroy();
        }
    }

    /** Lists as strings, checkboxes as booleans. */
    void store(Object... kv) {
        SharedPreferences.Editor e =
                RuntimeEnvironment.getApplication().getSharedPreferences(Config.NAME, 0).edit();
        // kv holds key and value pairs; an odd length throws on the last key, and a non-Boolean
        // value is stored as text, so 3 becomes "3".
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Boolean) {
                e.putBoolean((String) kv[i], (Boolean) kv[i + 1]);
            } else {
                e.putString((String) kv[i], String.valueOf(kv[i + 1]));
            }
        }
        e.commit();
        // Idling runs preference listeners queued on the main looper before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the settings screen does when it pauses: the wallpaper re-reads the settings. */
    void applySettings(Object... kv) {
        store(kv);
        // The pre-increment gives a new value on every call, so the wallpaper always sees a
        // change.
        store("keyUpdateCount", ++counter);
        frames(3);
    }

    /** Automatic weather is off unless kv turns it on. */
    void startWallpaper(Object... kv) {
        // This is written before kv so that kv can switch automatic weather back on.
        store("keyWeatherAuto", false);
        store(kv);
        LWService service = Robolectric.setupService(LWService.class);
        wallpaper = (WallpaperEngine) service.onCreateEngine();
        // Surface creation, a 1080 by 1920 size and visibility come in the order a real surface
        // gives them, before the first frame.
        wallpaper.renderHost.onSurfaceCreated();
        wallpaper.renderHost.onSurfaceChanged(1080, 1920);
        wallpaper.onVisibilityChanged(true);
        game = wallpaper.renderHost.scene;
        frames(3);
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Each frame moves the simulated clock 20 ms, so three frames advance it 60 ms.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            game.onDrawFrame();
        }
    }
}
