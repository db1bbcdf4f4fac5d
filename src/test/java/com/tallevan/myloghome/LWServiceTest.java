/*
 * Runs LWService's engine through the wallpaper lifecycle under Robolectric with a real GL thread.
 * glThreads collects the GLThread instances among live threads, so the test can tell which one
 * onCreateEngine started and later check that it ended. drawnNow polls until a frame has stamped
 * the scene engine's clock with the current uptime. The second test feeds touch events straight to
 * the engine and reads the touchGlow slot they update.
 */
package com.tallevan.myloghome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.tallevan.myloghome.weather.EffectSlot;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class LWServiceTest {

    private static Set<Thread> glThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Matching by type rather than by name keeps the count independent of thread names.
            if (t instanceof a.a.a.a.GLThread) {
                threads.add(t);
            }
        }
        return threads;
    }

    /** Waits until a frame has ticked the scene's clock at the current time. */
    private static boolean drawnNow(GameScene scene) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        // Up to 200 waits of 50 ms, about ten seconds, before it gives up and returns false.
        for (int i = 0; i < 200 && scene.engine.now != now; i++) {
            Thread.sleep(50);
        }
        return scene.engine.now == now;
    }

    @Test
    public void framesRunThroughGlThreadAndStopWhileHidden() throws Exception {
        Set<Thread> before = glThreads();
        LWService service = Robolectric.setupService(LWService.class);
        WallpaperEngine engine = (WallpaperEngine) service.onCreateEngine();
        Set<Thread> started = glThreads();
        started.removeAll(before);
        // Taking away the earlier set isolates the thread this engine started, even if other GL
        // threads are still alive.
        assertEquals(1, started.size());

        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
        engine.onVisibilityChanged(true);
        GameScene scene = engine.renderHost.scene;

        // Robolectric's uptime only moves when advanced, so a fresh frame shows as now equal to
        // the advanced time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(drawnNow(scene));
        // invWidth must be the reciprocal of the 1080 width passed to onSurfaceChanged.
        assertEquals(1f / 1080, scene.engine.invWidth, 0f);

        engine.onVisibilityChanged(false);
        // The pause lets any frame already running finish before hiddenAt is sampled.
        Thread.sleep(300);
        long hiddenAt = scene.engine.now;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Thread.sleep(300);
        // A full second of clock advance with now unchanged shows that no frame ran while hidden.
        assertEquals(hiddenAt, scene.engine.now);

        engine.onVisibilityChanged(true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(drawnNow(scene));

        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
        Thread glThread = started.iterator().next();
        // The timeout keeps a thread that never ends from blocking the run; isAlive then reports
        // it.
        glThread.join(5000);
        assertFalse(glThread.isAlive());
    }

    @Test
    public void touchesReachTouchGlow() {
        LWService service = Robolectric.setupService(LWService.class);
        WallpaperEngine engine = (WallpaperEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        // Only onCreate is called here, with no surface, so touch handling must work before any
        // surface exists.
        EffectSlot touch = engine.renderHost.scene.touchGlow;

        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        assertTrue(touch.active);
        engine.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 190, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 115, 185, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 115, 185, 0));

        // A tap: released, with 25 + 15 px travelled, so the next frame takes it as a tap.
        assertFalse(touch.active);
        assertTrue(touch.visible);
        assertEquals(25f, touch.fade, 0f);
        assertEquals(15f, touch.time, 0f);
        // The down x (100) and the last x (115) come back in rotation and posX.
        assertEquals(100f, touch.rotation, 0f);
        assertEquals(115f, touch.posX, 0f);
        assertEquals(15f, touch.speed, 0f);
        engine.onDestroy();
    }
}
