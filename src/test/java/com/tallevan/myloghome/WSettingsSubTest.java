/*
 * Opens WSettingsSub under Robolectric with a mode string in the "com.tallevan.myloghome.MESSAGE"
 * extra and checks each mode. In mode "1", clicking a flag stores it and closes the screen. In
 * mode "2", object checkboxes write objectVisible and leave the screen open. With no extra at all,
 * the screen is empty. Results are read back through a new Config on the preferences file named
 * Config.NAME, so the tests check what was saved.
 */
package com.tallevan.myloghome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WSettingsSubTest {

	private static WSettingsSub open(String mode) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WSettingsSub.class);
		i.putExtra("com.tallevan.myloghome.MESSAGE", mode);
		// setup() runs create, start and resume, so the preference screen exists when the activity
		// is returned.
		return Robolectric.buildActivity(WSettingsSub.class, i).setup().get();
	}

	@Test
	public void chosenFlagIsSavedAsKeyFlagAndScreenCloses() {
		WSettingsSub sub = open("1");
		// flag 11 ("Game over") sits in the second category
		Preference flag = sub.findPreference("flag11");
		flag.performClick(sub.getPreferenceScreen());

		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(Config.NAME, 0);
		// The flag is saved as the string "11" and loadCopy parses it to the int 11.
		assertEquals("11", sp.getString(ConfigValues.sFlag, null));
		assertEquals(11, new Config(sp).loadCopy().flag);
		assertTrue(sub.isFinishing());
	}

	@Test
	public void objectCheckboxHidesTheObject() {
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(Config.NAME, 0);
		// the launcher saves every setting before the settings screen opens
		new Config(sp).saveCurrent();
		WSettingsSub sub = open("2");
		CheckBoxPreference cb = (CheckBoxPreference) sub.findPreference("HObjs16");
		assertTrue(cb.isChecked());
		// a click on an object box is left to the checkbox itself
		cb.performClick(sub.getPreferenceScreen());
		assertFalse(sub.isFinishing());
		ConfigValues v = new Config(sp).loadCopy();
		assertFalse(v.objectVisible[16]);
		// Index 15, the neighbour of the clicked box, stays visible; the number in the key is the
		// objectVisible index.
		assertTrue(v.objectVisible[15]);
	}

	@Test
	public void unknownModeLeavesAnEmptyScreen() {
		// No extra is given here, so the mode is absent rather than an unknown string.
		WSettingsSub sub = Robolectric.buildActivity(WSettingsSub.class).setup().get();
		assertEquals(0, sub.getPreferenceScreen().getPreferenceCount());
		assertNull(sub.findPreference("flag0"));
	}
}
