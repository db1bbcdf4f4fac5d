/*
 * Drives the weather and calendar side of the scene through WallpaperSceneDriver and checks which
 * named nodes are visible. Manual settings choose season, daytime, sky and weather. Auto mode
 * derives them from the clock, which setClock moves by swapping the default time zone, and
 * restoreZone puts the zone back after each test. screenPointOf finds where a tag appears on a
 * 1080x1920 screen by casting pick rays, and tap sends a down/up pair with frames between so the
 * scene handles a tap there.
 */
package com.tallevan.myloghome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.selnorex.scene.SceneNode;
import com.zalvorio.math.Ray;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The window, weather, clock-room taps and calendar as the wallpaper drives GameScene: settings are
 * written to the preferences file, the engine is made by LWService and frames are drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSceneWeatherTest extends WallpaperSceneDriver {
    static final String[] SEASONS = {"Spr", "Sum", "Aut", "Win"};
    static final String[] DAYTIMES = {"Day", "Night", "Dawn"};

    /**
     * Captured when the test object is built, before any setClock call, so restoreZone can undo
     * the shift.
     */
    final TimeZone savedZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    boolean visible(String name) {
        SceneNode node = game.scene.findNode(name);
        assertNotNull(name, node);
        return node.getVisible();
    }

    /** Exactly the hills of one season/daytime pair (clear or partly cloudy sets) are shown. */
    void assertOnlyHills(int season, int daytime) {
        for (int s = 0; s < 4; s++) {
            for (int d = 0; d < 3; d++) {
                // For example, season 2 and daytime 1 give Aut_NightClear_Background_hills.
                String hills = SEASONS[s] + "_" + DAYTIMES[d] + "Clear_Background_hills";
                // All twelve pairs are checked, not only the expected one, so a set left over from
                // an earlier state also fails.
                assertEquals(hills, s == season && d == daytime, visible(hills));
            }
        }
    }

    @Test
    public void settingsModeShowsTheChosenGroupWithRainOrSnow() {
        // autumn, night, storm, rain with lightning: group 2*15 + 1*5 + 3
        startWallpaper("keyWeatherAuto", false, "keySeason", 2, "keyDaytime", 1, "keySky", 3,
                "keyWeather", 2);
        for (String name : new String[]{"Night_Sky", "Aut_NightClear_Background_hills",
                "Aut_NightClear_Branch_01", "Night_StormClouds_01", "Night_StormClouds_03",
                "Window_night_01", "Rain_01", "Rain_02", "fullMoon_normal"}) {
            assertTrue(name, visible(name));
        }
        for (String name : new String[]{"Aut_Day_Sky", "Spr_Day_Sky", "Day_StormClouds_01",
                "Night_Cloudy_01", "Fog_night_01", "Window_day_01", "fullMoon_big", "lastQuarter_normal"}) {
            assertFalse(name, visible(name));
        }
        // Rain leaves the snow effect off; switching to snow (keyWeather 3) below turns it on.
        assertFalse(game.snowScene.enabled);

        // spring, day, clear, snow, branches switched off: group 0
        applySettings("keySeason", 0, "keyDaytime", 0, "keySky", 0, "keyWeather", 3, "HObjs2", false);
        assertOnlyHills(0, 0);
        for (String name : new String[]{"Spr_Day_Sky", "Spr_DayClear_TreeLeft", "Day_Glow_background",
                "Window_day_01", "A_Window_Glass_01"}) {
            assertTrue(name, visible(name));
        }
        for (String name : new String[]{"Night_Sky", "Night_StormClouds_01", "Day_PartlyCloudy_01",
                "Rain_01", "Rain_02", "Window_night_01", "fullMoon_normal", "Spr_DayClear_Branch_01"}) {
            assertFalse(name, visible(name));
        }
        assertTrue(game.snowScene.enabled);
    }

    /** Moves the default zone so that the local clock reads the given day (from today) and time. */
    static int setClock(int dayShift, int hour, int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Only hour and minute are used, so the shift lands on the wanted local time of day
        // whatever today's date is.
        int nowMinutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // Example: at 10:15 UTC, setClock(-20, 12, 0) gives -28800 + 720 - 615 = -28695. Local
        // time is then 615 - 28695 = -28080 minutes from today's midnight, which is 12:00 twenty
        // days back.
        int offsetMinutes = dayShift * 1440 + hour * 60 + minute - nowMinutes;
        // The factor 60000 turns minutes into the millisecond offset SimpleTimeZone takes.
        TimeZone.setDefault(new SimpleTimeZone(offsetMinutes * 60000, "Test"));
        // Read after the zone change, so the month is that of the shifted local date.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // March..May spring, June..August summer, September..November autumn, else winter
        return month >= 2 && month <= 10 ? (month - 2) / 3 : 3;
    }

    @Test
    public void autoModePicksSeasonAndDaytimeFromTheClock() {
        int season = setClock(-20, 12, 0);
        startWallpaper("keyWeatherAuto", true);
        assertOnlyHills(season, 0);
        assertTrue(visible("Day_PartlyCloudy_01"));
        assertTrue(visible(SEASONS[season] + "_Day_Sky"));
        assertTrue(visible("Window_day_01"));

        // the clock moves on to 02:00 forty days later; the next timed refresh shows night
        season = setClock(20, 2, 0);
        frames(110);
        assertOnlyHills(season, 1);
        assertTrue(visible("Night_Sky"));
        assertTrue(visible("Night_PartlyCloudy_01"));
        assertTrue(visible("Window_night_01"));

        // later timed refreshes are two minutes apart; a settings re-read refreshes at once
        season = setClock(0, 6, 30);
        applySettings();
        assertOnlyHills(season, 2);
        // Winter dawn has its own sky node, and the other seasons share Dawn_Sky.
        assertTrue(visible(season == 3 ? "Win_Dawn_Sky" : "Dawn_Sky"));
    }

    /** Screen point (pixels) whose pick ray hits the named tag and neither T0 nor T1. */
    float[] screenPointOf(String tag) {
        float sumX = 0, sumY = 0;
        int hits = 0;
        Ray ray = new Ray();
        // Samples every tenth pixel of a 1080x1920 screen, 108 x 192 = 20736 rays.
        for (int y = 0; y < 1920; y += 10) {
            for (int x = 0; x < 1080; x += 10) {
                game.cameraController.drawer.frustum.blendCorners(ray, x, y,
                        game.engine.invWidth, game.engine.invHeight);
                // Cleared before each pick so findVisibleNode sees only this ray's hits. It is
                // cleared again after the loop so the search leaves no picks behind.
                game.scene.visibleNodes.clear();
                game.scene.pickNodes(game.scene.effectNodes, ray);
                if (game.scene.findVisibleNode(tag) != null && game.scene.findVisibleNode("T0") == null
                        && game.scene.findVisibleNode("T1") == null) {
                    sumX += x;
                    sumY += y;
                    hits++;
                }
            }
        }
        game.scene.visibleNodes.clear();
        assertTrue(tag + " is on screen", hits > 0);
        // The tap point is the average of the qualifying samples.
        return new float[]{sumX / hits, sumY / hits};
    }

    void tap(float[] p) {
        long t = SystemClock.uptimeMillis();
        // Both events share downTime t. The up comes 40 ms later on the same spot, with frames
        // drawn between and after.
        wallpaper.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        frames(2);
        wallpaper.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, p[0], p[1], 0));
        frames(1);
    }

    @Test
    public void tapOnTagStartsItsAnimation() {
        startWallpaper("keyWeatherAuto", false, "keyInteraction", true);
        assertFalse(game.scene.findNode("pic_02").getBehavior().playing);
        assertTrue(visible("SpiderWeb_004"));
        tap(screenPointOf("TPic02"));
        assertTrue(game.scene.findNode("pic_02").getBehavior().playing);
        // a tagged web is swept away by a tap
        tap(screenPointOf("tweb04"));
        assertFalse(visible("SpiderWeb_004"));
        // a tag that is elsewhere in the room is left alone
        assertFalse(game.scene.findNode("A_Hobby_door_01").getBehavior().playing);
    }

    @Test
    public void calendarNoteTextureIsRebuiltOnlyWhenTheNoteChanges() {
        startWallpaper("keyWeatherAuto", false, "keyNote", "first note");
        // a width the renderer never sets, so a rebuild (which resizes to 128) shows
        game.calendarObjects.smallTexture.width = 1;
        applySettings("keyNote", "first note");
        // The same note text leaves the width at 1, so no rebuild happened.
        assertEquals(1, game.calendarObjects.smallTexture.width);
        applySettings("keyNote", "Water the cactus");
        assertEquals(128, game.calendarObjects.smallTexture.width);
        assertEquals("Water the cactus", game.settingsHolder.settings.note);
    }
}
