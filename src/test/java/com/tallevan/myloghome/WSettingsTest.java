/*
 * Drives the main settings activity WSettings and checks what it writes to the preferences file.
 * List and checkbox changes land where Config reads them, and pausing raises the keyUpdateCount
 * string by one. A picture slot starts a chooser and saves the returned file path. The two reset
 * buttons, after a confirm dialog, restore either the personal items or everything. The note is
 * cut to 160 characters. stored() always builds a fresh Config and loads from the file, so the
 * assertions see persisted values, not the screen's state.
 */
package com.tallevan.myloghome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WSettingsTest {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Config.NAME, 0);
	}

	private static ConfigValues stored() {
		return new Config(prefs()).loadCopy();
	}

	/** Every list on the screen gives as many values as it shows entries. */
	private static void checkLists(PreferenceGroup g) {
		// The method recurses into nested groups, so lists inside categories are checked too; the
		// preference key is the assertion message.
		for (int i = 0; i < g.getPreferenceCount(); i++) {
			Preference p = g.getPreference(i);
			if (p instanceof ListPreference) {
				ListPreference l = (ListPreference) p;
				assertEquals(p.getKey(), l.getEntries().length, l.getEntryValues().length);
			} else if (p instanceof PreferenceGroup) {
				checkLists((PreferenceGroup) p);
			}
		}
	}

	@Test
	public void listAndCheckboxAreStoredForConfigAndPauseBumpsUpdateCount() {
		// commit writes synchronously, so the activity sees "5" and a pause must leave the string
		// "6".
		prefs().edit().putString("keyUpdateCount", "5").commit();
		ActivityController<WSettings> c = Robolectric.buildActivity(WSettings.class).setup();
		WSettings s = c.get();
		checkLists(s.getPreferenceScreen());
		// the first row after the social category is Share, drawn with its icon by IconPreference
		android.view.View share = s.getListView().getChildAt(1);
		assertEquals(s.getString(R.string.pshare_tit),
				((android.widget.TextView) share.findViewById(android.R.id.title)).getText().toString());
		assertTrue(((android.widget.ImageView) share.findViewById(com.selnorex.res.IconAttributes.icon)).getDrawable() != null);

		ListPreference cam = (ListPreference) s.findPreference(ConfigValues.sCamMode);
		assertEquals(7, cam.getEntries().length);
		// Index 4 selects the fifth entry value, which Config loads back as camMode 4.
		cam.setValueIndex(4);
		((CheckBoxPreference) s.findPreference(ConfigValues.sDust)).setChecked(false);
		ConfigValues v = stored();
		assertEquals(4, v.camMode);
		assertFalse(v.dust);

		// Only the pause step bumps the counter; the earlier list and checkbox changes had already
		// been stored without it.
		c.pause();
		assertEquals("6", prefs().getString("keyUpdateCount", null));
	}

	@Test
	public void pickedPictureIsStoredUnderItsSlot() throws Exception {
		WSettings s = Robolectric.buildActivity(WSettings.class).setup().get();
		s.findPreference("P02").performClick(s.getPreferenceScreen());
		// The click must start an activity for result with request code 1, which onActivityResult
		// uses to know a picture was picked.
		ShadowActivity.IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		// The started intent is a wrapper whose EXTRA_INTENT holds the actual GET_CONTENT request.
		Intent inner = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());

		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mine.png");
		// The result is fed back under the same request; the file does not need to exist, since
		// only its path is stored.
		shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		assertEquals(f.getPath(), prefs().getString("P02", null));
		// The key "P02" maps to texturePaths[1]: slot keys count from 1 and the array counts from
		// 0.
		assertEquals(f.getPath(), stored().texturePaths[1]);
	}

	@Test
	public void resetPersonalItemsRestoresOnlyThem() {
		// Four personal values (picture, note, flag and a hidden object) are seeded together with
		// a camera mode that is not personal.
		prefs().edit().putString("P01", "/sdcard/a.png").putString(Config.sNote, "hi")
				.putString(ConfigValues.sFlag, "3").putBoolean("HObjs2", false)
				.putString(ConfigValues.sCamMode, "4").commit();
		WSettings s = Robolectric.buildActivity(WSettings.class).setup().get();
		s.findPreference("KEY_RESET_PERS").performClick(s.getPreferenceScreen());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work the dialog button posted, so the reset is finished
		// before the values are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		ConfigValues v = stored();
		assertEquals("RES", v.texturePaths[0]);
		assertEquals("My Log Home", v.note);
		assertEquals(28, v.flag);
		assertTrue(v.objectVisible[2]);
		// The camera mode stays 4 while the personal items return to their defaults.
		assertEquals(4, v.camMode);
		assertTrue(s.isFinishing());
	}

	@Test
	public void resetAllRestoresEverySetting() {
		prefs().edit().putString(ConfigValues.sCamMode, "4").putBoolean(ConfigValues.sDust, false).commit();
		WSettings s = Robolectric.buildActivity(WSettings.class).setup().get();
		s.findPreference("KEY_RESET").performClick(s.getPreferenceScreen());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		ConfigValues v = stored();
		assertEquals(0, v.camMode);
		assertTrue(v.dust);
		assertTrue(s.isFinishing());
	}

	/**
	 * This imitates pressing OK in the note dialog: onClick records the positive button and
	 * onDismiss then closes the dialog, where the text is taken.
	 */
	private static void typeNote(EditTextPreference note, String text) {
		note.getEditText().setText(text);
		note.onClick(null, DialogInterface.BUTTON_POSITIVE);
		note.onDismiss(null);
	}

	@Test
	public void noteIsCutAt160CharactersAndMayBeEmpty() {
		WSettings s = Robolectric.buildActivity(WSettings.class).setup().get();
		EditTextPreference note = (EditTextPreference) s.findPreference(Config.sNote);
		StringBuilder b = new StringBuilder();
		// This builds 200 characters cycling a to z, so the first 160 can be compared as a prefix.
		for (int i = 0; i < 200; i++) b.append((char) ('a' + i % 26));
		typeNote(note, b.toString());
		assertEquals(b.substring(0, 160), stored().note);

		// an empty note is stored as it is, not replaced by the default text
		typeNote(note, "");
		assertEquals("", stored().note);
	}
}
