/*
 * Starts ActMain under Robolectric and clicks its two buttons. The settings button must start
 * WSettings and leave at least one object counted in the Config preferences. The set button must
 * start the live-wallpaper chooser, show the chooser toast and finish the activity.
 * getNextStartedActivity pops started intents in order, so each check reads the intent its own
 * click produced.
 */
package com.tallevan.myloghome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest {

	@Test
	public void buttonsOpenSettingsAndTheWallpaperChooser() {
		ActMain act = Robolectric.buildActivity(ActMain.class).setup().get();

		act.findViewById(R.id.button_settings).performClick();
		Intent settings = shadowOf(act).getNextStartedActivity();
		assertEquals(WSettings.class.getName(), settings.getComponent().getClassName());
		// openSettings makes sure at least one object is counted before the screen opens
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(Config.NAME, 0);
		// The count is stored as a string, so the check compares "1" and not a number.
		assertEquals("1", sp.getString(ConfigValues.sObjectCount, null));

		act.findViewById(R.id.button_set).performClick();
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.getAction());
		assertEquals(act.getString(R.string.chooser_toust), ShadowToast.getTextOfLatestToast());
		// isFinishing is true only after finish() has been called, so the set button must close
		// the activity once the chooser is launched.
		assertTrue(act.isFinishing());
	}
}
