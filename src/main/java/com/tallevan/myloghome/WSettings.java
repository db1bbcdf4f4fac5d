/*
 * Builds the wallpaper's settings screen in code and handles its clicks and picture picks.
 * onCreate binds the PreferenceManager to the Config.NAME preferences file and loads a Config from
 * it. It then adds the social, general, effects, personal, weather, about and reset categories in
 * that order, resetting PreferenceBuilder's static colors with applyTheme between groups.
 * onPreferenceClick maps a clicked key to an image chooser, an external link, a WSettingsSub
 * screen or one of three dialogs. A picked image comes back through onActivityResult, which stores
 * its file path in config and in the preferences file, and onPause bumps a stored counter each
 * time the screen is left.
 */
package com.tallevan.myloghome;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.TextView;

import com.io.StorageUtil;
import com.a.prefs.PreferenceBuilder;
import com.tallevan.myloghome.weather.PictureManager;

public class WSettings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/**
	 * Set in onCreate and read by onActivityResult and onPause, so those rely on onCreate having
	 * run first.
	 */
	Config config;
	PreferenceManager preferenceManager;

	/**
	 * Passed to each setPreferenceEnabled call and to applyTheme; nothing in this class assigns it
	 * after initialisation.
	 */
	boolean enabled=true;

	// method to load drawable from resources
	private Drawable loadDrawable(int id) {
		Drawable r;
		// If the id has no drawable, the m_0 drawable is loaded instead; that fallback itself is
		// not caught.
		try {
			r = getResources().getDrawable(id);
		} catch (Resources.NotFoundException x) {
			r = getResources().getDrawable(R.drawable.m_0);
		}
		return r;
	}

	private void addPersonalPrefs(PreferenceGroup root) {
		Resources res = getResources();

		/**
		 * Customize objects
		 */
		PreferenceCategory pc = new PreferenceCategory(this);
		pc.setTitle(R.string.pc_pers_tit);
		root.addPreference(pc);

		Preference p = PreferenceBuilder.createPreferenceScreen(this, pc, "KEY_HOBJECTS",
				R.string.phobjs_tit, R.string.phobjs_sum, this);
		PreferenceBuilder.setPreferenceEnabled(p, enabled);

		p = PreferenceBuilder.createPreferenceScreen(this, pc, "KEY_FLAGS",
				R.string.pflag_tit, R.string.pflag_sum, this);
		PreferenceBuilder.setPreferenceEnabled(p, enabled);

		// The note entry is capped at 160 characters; setFilters replaces any filters the EditText
		// already had.
		EditTextPreference etp = PreferenceBuilder.createNotePreference(this, pc, "keyNote");
		{
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(160);
			etp.getEditText().setFilters(filterArray);
		}
		PreferenceBuilder.setPreferenceEnabled(etp, enabled);

		// Adds one icon preference per picture slot 0 to 4. Each key is
		// PictureManager.pictureIds[i], the same keys onPreferenceClick matches and
		// onActivityResult writes paths under. Drawables come straight from res.getDrawable, with
		// no fallback as in loadDrawable.
		for (int i = 0; i < 5; i++) {
			Drawable drawable = res.getDrawable(PictureManager.pictureResources[i]);
			p = PreferenceBuilder.createIconPreferenceFromResources(this, pc,
					PictureManager.pictureIds[i],
					PictureManager.titleResources[i],
					PictureManager.summaryResources[i], drawable, this);

			PreferenceBuilder.setPreferenceEnabled(p, enabled);
		}

		p = PreferenceBuilder.createPreferenceScreen(this, pc, "KEY_RESET_PERS",
				R.string.presetpers_tit, R.string.presetpers_sum, this);
		PreferenceBuilder.setPreferenceEnabled(p, enabled);

	}

	/**
	 * These are static fields of PreferenceBuilder, so a call changes them for every later use
	 * until the next call. That is why onCreate calls it again between groups of preferences.
	 */
	private static void applyTheme(boolean darkSchemed) {
		PreferenceBuilder.titleColored = true;
		PreferenceBuilder.summaryColored = true;
		PreferenceBuilder.dialogTitleColored = false;

		if (darkSchemed) {
			PreferenceBuilder.titleColor = -16777216;
			PreferenceBuilder.summaryColor = -14671840;

			PreferenceBuilder.dialogTitleColor = -1;
		} else {
			PreferenceBuilder.titleColor = -8355712;
			PreferenceBuilder.summaryColor = -6250336;
			PreferenceBuilder.dialogTitleColor = -1;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Make sure the request was successful
		if (resultCode == RESULT_OK) {
			// Request codes 0 to 4 come from PictureManager.indexMap in onPreferenceClick and are
			// used directly as indexes. For example, clicking pictureIds[2] with indexMap[2] equal
			// to 3 stores the path in texturePaths[3] under the key pictureIds[3].
			if (requestCode >= 0 && requestCode < 5) {
				Log.e("WallpaperSettings", "data: " + data);
				Log.e("WallpaperSettings", "data.getData(): " + data.getData());
				Log.e("WallpaperSettings",
						"data.getExtras(): " + data.getExtras());

				Uri uri = data.getData();
				if (uri != null) {
					// StorageUtil is tried first, and the raw URI path is the fallback. If both
					// give null, nothing is stored.
					String path = StorageUtil.getPathFromUri(this, uri);
					if (path == null)
						path = uri.getPath();
					if (path != null) {
						// The in-memory config and the preferences file are both updated. commit
						// writes synchronously before the method returns.
						config.settings.texturePaths[requestCode] = path;
						// store only the picked picture path
						SharedPreferences.Editor editor = config.prefs.edit();
						editor.putString(PictureManager.pictureIds[requestCode],
								config.settings.texturePaths[requestCode]);
						editor.commit();
					}
				}
			}
		}
	}

	/**
	 * The sub screen receives c as a String extra: 1 comes from KEY_FLAGS and 2 from KEY_HOBJECTS.
	 */
	private void openSubScreen(int c) {
		Intent z = new Intent(this, WSettingsSub.class);
		z.putExtra("com.tallevan.myloghome.MESSAGE", String.valueOf(c));
		startActivity(z);
	}

	private void openExternalLink(int c) {
		// c comes from onPreferenceClick, where 0 to 4 match KEY_SHARE, KEY_RATE, KEY_FB,
		// KEY_TWITTER and KEY_BUY. Any other value reaches the empty default and nothing starts.
		switch (c) {
		case 0:
			// share
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent
					.putExtra(
							Intent.EXTRA_TEXT,
							"https://play.google.com/store/apps/details?id=com.example.loghome");
			sendIntent.setType("text/plain");
			// createChooser makes the system show its app picker instead of picking a default
			// sender.
			startActivity(Intent.createChooser(sendIntent, "Share with"));

			break;
		case 1:
			// rate
			Intent returnIt = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri
					.parse("https://play.google.com/store/apps/details?id=com.example.loghome");
			returnIt.setData(uri);
			startActivity(returnIt);

			break;
		case 2:
			// fb
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			uri = Uri.parse("http://www.facebook.com");
			browserIntent.setData(uri);
			startActivity(browserIntent);
			break;
		case 3:
			// twitter
			Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
			uri = Uri.parse("https://twitter.com/example_account");
			twitterIntent.setData(uri);
			startActivity(twitterIntent);
			break;
		case 4:
			// buy
			Intent buyIntent = new Intent(Intent.ACTION_VIEW);
			uri = Uri
					.parse("https://play.google.com/store/apps/details?id=com.example.loghome");
			buyIntent.setData(uri);
			startActivity(buyIntent);
			break;
		default:
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preferences file name must be set before getSharedPreferences and before any
		// preference is created, so that every key binds to the Config.NAME file that ActMain and
		// LWService also open.
		preferenceManager = getPreferenceManager();
		preferenceManager.setSharedPreferencesName(Config.NAME);

		SharedPreferences sp = preferenceManager.getSharedPreferences();

		// config wraps the same SharedPreferences object the screen uses, so its reload sees
		// values already stored there.
		config = new Config(sp);
		config.reload();

		// The social group is built with applyTheme(true); later groups switch to
		// applyTheme(enabled) and back.
		applyTheme(true);
		PreferenceScreen root = preferenceManager.createPreferenceScreen(this);

		PreferenceCategory pc = new PreferenceCategory(this);
		pc.setTitle(R.string.pc_social_tit);
		root.addPreference(pc);

		PreferenceBuilder.createIconPreferenceFromResources(this, pc, "KEY_SHARE",
				R.string.pshare_tit, R.string.pshare_sum,
				loadDrawable(R.drawable.share), this);

		PreferenceBuilder.createIconPreferenceFromResources(this, pc, "KEY_RATE",
				R.string.prate_tit, R.string.prate_sum,
				loadDrawable(R.drawable.rate), this);

		PreferenceBuilder.createIconPreferenceFromResources(this, pc, "KEY_FB",
				R.string.pfb_tit, R.string.pfb_sum,
				loadDrawable(R.drawable.fbicon), this);

		PreferenceBuilder.createIconPreferenceFromResources(this, pc, "KEY_TWITTER",
				R.string.ptwitter_tit, R.string.ptwitter_sum,
				loadDrawable(R.drawable.twicon), this);

		applyTheme(enabled);

		pc = new PreferenceCategory(this);
		pc.setTitle(R.string.pc_general_tit);
		root.addPreference(pc);

		PreferenceBuilder.setPreferenceEnabled(PreferenceBuilder.createListPreference(this, pc, "keyTexturesQuality", R.string.ptextures_tit,
				R.string.ptextures_sum, R.string.ptextures_dtit,
				R.array.quality_entries, R.array.values3), enabled);

		PreferenceBuilder.setPreferenceEnabled(PreferenceBuilder.createListPreference(this, pc, "keyFpsMax", R.string.pperformance_tit,
				R.string.pperformance_sum, R.string.pperformance_dtit,
				R.array.performance_entries, R.array.values3), enabled);

		PreferenceBuilder.setPreferenceEnabled(PreferenceBuilder.createCheckBoxPreference(this, pc, "keyUseGyro", R.string.pgyro_tit, R.string.pgyro_sum), enabled);
		PreferenceBuilder.setPreferenceEnabled(PreferenceBuilder.createListPreference(this, pc, "keyGyroSens", R.string.pgsens_tit,
				R.string.pgsens_sum, R.string.pgsens_dtit,
				R.array.gsens_entries, R.array.values3), enabled);

		PreferenceBuilder.setPreferenceEnabled(PreferenceBuilder.createCheckBoxPreference(this, pc, "keyInteraction", R.string.pinteractions_tit, R.string.pinteractions_sum), enabled);

		PreferenceBuilder.setPreferenceEnabled(PreferenceBuilder.createListPreference(this, pc, "keyCamMode", R.string.pcam_tit, R.string.pcam_sum, R.string.pcam_dtit,
				R.array.cammode_entries, R.array.values7), enabled);

		PreferenceBuilder.setPreferenceEnabled(PreferenceBuilder.createListPreference(this, pc, "keyCamSpeed", R.string.pcamspeed_tit,
				R.string.pcamspeed_sum, R.string.pcamspeed_dtit,
				R.array.camspeed_entries, R.array.values4), enabled);

		PreferenceBuilder.setPreferenceEnabled(PreferenceBuilder.createListPreference(this, pc, "keyCamLock", R.string.pcamlock_tit,
				R.string.pcamlock_sum, R.string.pcamlock_dtit,
				R.array.camlock_entries, R.array.values9), enabled);

		/**
		 * EFFECTS Top
		 */
		pc = new PreferenceCategory(this);
		pc.setTitle(R.string.pc_effects_tit);
		root.addPreference(pc);

		PreferenceBuilder.setPreferenceEnabled(PreferenceBuilder.createListPreference(this, pc, "keyColorMode", R.string.pcolormode_tit,
				R.string.pcolormode_sum, R.string.pcolormode_dtit,
				R.array.colormode_entries, R.array.values7), enabled);

		PreferenceBuilder.setPreferenceEnabled(PreferenceBuilder.createCheckBoxPreference(this, pc, "keyLensFlares", R.string.plens_tit, R.string.plens_sum), enabled);

		PreferenceBuilder.setPreferenceEnabled(PreferenceBuilder.createCheckBoxPreference(this, pc, "keyTouch", R.string.ptouch_tit, R.string.ptouch_sum), enabled);


		PreferenceBuilder.setPreferenceEnabled(PreferenceBuilder.createCheckBoxPreference(this, pc, "keyDust", R.string.pdust_tit, R.string.pdust_sum), enabled);

		PreferenceBuilder.setPreferenceEnabled(PreferenceBuilder.createCheckBoxPreference(this, pc, "keyVignette", R.string.pvignette_tit, R.string.pvignette_sum), enabled);

		PreferenceBuilder.setPreferenceEnabled(PreferenceBuilder.createCheckBoxPreference(this, pc, "keyAberration", R.string.paber_tit, R.string.paber_sum), enabled);

		// Categories appear in the order they are added to root, so the personal group sits
		// between effects and weather.
		addPersonalPrefs(root);

		pc = new PreferenceCategory(this);
		pc.setTitle(R.string.pc_weather_tit);
		root.addPreference(pc);


		PreferenceBuilder.setPreferenceEnabled(PreferenceBuilder.createCheckBoxPreference(this, pc, "keyWeatherAuto", R.string.pweatherauto_tit, R.string.pweatherauto_sum), enabled);

		Preference p;
		p=PreferenceBuilder.createListPreference(this, pc, "keySeason", R.string.pseason_tit, R.string.pseason_sum,
				R.string.pseason_dtit, R.array.season_entries, R.array.values4);
		PreferenceBuilder.setPreferenceEnabled(p, enabled);

		p=PreferenceBuilder.createListPreference(this, pc, "keySky", R.string.psky_tit, R.string.psky_sum,
				R.string.psky_dtit, R.array.sky_entries, R.array.values4);
		PreferenceBuilder.setPreferenceEnabled(p, enabled);

		p=PreferenceBuilder.createListPreference(this, pc, "keyDaytime", R.string.pdaytime_tit,
				R.string.pdaytime_sum, R.string.pdaytime_dtit,
				R.array.daytime_entries, R.array.values3);
		PreferenceBuilder.setPreferenceEnabled(p, enabled);

		p=PreferenceBuilder.createListPreference(this, pc, "keyWeather", R.string.pweather_tit,
				R.string.pweather_sum, R.string.pweather_dtit,
				R.array.weather_entries, R.array.values5);
		PreferenceBuilder.setPreferenceEnabled(p, enabled);

		p=PreferenceBuilder.createListPreference(this, pc, "keyMoon", R.string.pmoon_tit,
				R.string.pmoon_sum, R.string.pmoon_dtit,
				R.array.moon_entries, R.array.values5);
		PreferenceBuilder.setPreferenceEnabled(p, enabled);

		p=PreferenceBuilder.createListPreference(this, pc, "keyMoonSize", R.string.pmoonsize_tit,
				R.string.pmoonsize_sum, R.string.pmoonsize_dtit,
				R.array.moonsize_entries, R.array.values3);
		PreferenceBuilder.setPreferenceEnabled(p, enabled);

		applyTheme(true);

		pc = new PreferenceCategory(this);
		pc.setTitle(R.string.pc_about_tit);
		root.addPreference(pc);

		PreferenceBuilder.createPreferenceScreen(this, pc, "KEY_ABOUT", R.string.pabout_tit, R.string.pabout_sum, this);

		applyTheme(enabled);

		pc = new PreferenceCategory(this);
		pc.setTitle(R.string.pc_reset_tit);
		root.addPreference(pc);

		p=PreferenceBuilder.createPreferenceScreen(this, pc, "KEY_RESET", R.string.preset_tit, R.string.preset_sum, this);
		PreferenceBuilder.setPreferenceEnabled(p, enabled);

		// The screen is installed only after every category and preference has been added to root.
		setPreferenceScreen(root);


		// This registration is paired with the unregister in onDestroy.
		sp.registerOnSharedPreferenceChangeListener(this);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog ids come from onPreferenceClick: 1 for KEY_RESET_PERS, 2 for KEY_ABOUT, and 0 for
		// KEY_RESET, which takes the default branch.
		switch (id) {
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_launcher)
					.setTitle(R.string.app_name).setMessage("Reset personal settings to default values?");
			dialog = builder.setNegativeButton("Cancel", null)
					.setPositiveButton("OK", new ConfirmListener(this)).create();
			break;
		case 2:
			SpannableString s = new SpannableString(getText(R.string.dialog_about_msg));
			Linkify.addLinks(s, Linkify.ALL);


			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher)
					.setTitle(R.string.app_name)
					.setMessage(s)
					.setPositiveButton(R.string.dialog_ok, new CancelListener(this))
					.create();

			// The message TextView is looked up after show() because an AlertDialog builds its
			// views when first shown. Before that, findViewById would return null. Setting
			// LinkMovementMethod makes the linkified text clickable.
			dialog.show();

			((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

			break;
		default:
			// Full reset confirmation; OK is handled by ResetListener, while Cancel passes a null
			// listener and only closes the dialog.
			AlertDialog.Builder builderr = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_launcher)
					.setTitle(R.string.app_name).setMessage("Reset all settings to default values?");
			dialog = builderr.setNegativeButton("Cancel", null)
					.setPositiveButton("OK", new ResetListener(this)).create();



			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		// unregister the listener whenever a key changes
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// count how often the settings were left
		int count = config.readInt("keyUpdateCount", 0) + 1;
		// The counter is written back as a String. For example, when readInt returns 4, the stored
		// value becomes "5".
		SharedPreferences.Editor editor = config.prefs.edit();
		editor.putString("keyUpdateCount", String.valueOf(count));
		editor.commit();
	}

	@Override
	public boolean onPreferenceClick(Preference p) {
		String id = p.getKey();
		// A preference with a null or empty key is reported as not handled.
		if (id == null || id.length() <= 0)
			return false;

		// Keys are matched case-insensitively. If no activity can take the image chooser, the
		// error is logged, and the click falls through to the checks below and ends with false.
		for (int i = 0; i < 5; i++) {
			if (id.equalsIgnoreCase(PictureManager.pictureIds[i])) {
				// The request code is the mapped slot from indexMap, not i; onActivityResult
				// indexes by this code.
				int c = PictureManager.indexMap[i];

				Intent intent = new Intent();

				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);

				try {
					startActivityForResult(
							Intent.createChooser(intent, "Select Picture"), c);
					return true;
				} catch (ActivityNotFoundException ex) {
					Log.e("WallpaperSettings", "ActivityNotFoundException");

				}
			}
		}

		if (id.equalsIgnoreCase("KEY_SHARE")) {
			openExternalLink(0);
			return true;
		}
		if (id.equalsIgnoreCase("KEY_RATE")) {
			openExternalLink(1);
			return true;
		}
		if (id.equalsIgnoreCase("KEY_FB")) {
			openExternalLink(2);
			return true;
		}
		if (id.equalsIgnoreCase("KEY_TWITTER")) {
			openExternalLink(3);
			return true;
		}
		if (id.equalsIgnoreCase("KEY_BUY")) {
			openExternalLink(4);
			return true;
		}

		// Both sub screens open the same WSettingsSub activity and differ only in the number
		// passed.
		if (id.equalsIgnoreCase("KEY_FLAGS")) {
			openSubScreen(1);
			return true;
		}

		if (id.equalsIgnoreCase("KEY_HOBJECTS")) {
			openSubScreen(2);
			return true;
		}

		// showDialog runs onCreateDialog with this id; id 1 asks before resetting only the
		// personal settings.
		if (id.equalsIgnoreCase("KEY_RESET_PERS")) {
			showDialog(1);
			return true;
		}

		if (id.equalsIgnoreCase("KEY_RESET")) {
			showDialog(0);
			return true;
		}

		if (id.equalsIgnoreCase("KEY_ABOUT")) {
			showDialog(2);
			return true;
		}

		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}

}
