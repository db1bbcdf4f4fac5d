/*
 * Plays the system's side of showing the wallpaper. It sets up ActMain and creates LWService and
 * its engine. It then walks the engine through create, surface creation, a surface change and
 * visibility, and tears down afterwards. Between those steps, the loop moves Robolectric's clock
 * and main looper in step with real time, so both the GL thread and posted main-thread work see
 * five seconds pass.
 */
package com.tallevan.myloghome;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Start command (README): runs the program in its host, Robolectric, doing the system's part:
 * starts ActMain, binds the wallpaper and shows it on a 1080x1920 surface for some seconds, then
 * hides and destroys it. The program's log goes to stdout. Not part of the test run; run alone
 * with mvn -q test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // A phone's wall clock shows the real time; the host's otherwise begins at 1970.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Robolectric.buildActivity(ActMain.class).setup();

        LWService service = Robolectric.setupService(LWService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
        engine.onVisibilityChanged(true);

        // Five seconds, with the clock moving at the pace of the real one.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            // The shadow clock advances by the same 100 ms as the real sleep, so the uptime frames
            // read stays close to wall time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            // Idling the main looper runs what was posted to it during this step; without it that
            // work would wait until the end.
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Teardown goes hidden, surface destroyed, engine destroyed, then service destroyed,
        // mirroring the order the system uses.
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
        service.onDestroy();
        System.out.println("Launch: wallpaper shown, hidden and destroyed");
    }
}
