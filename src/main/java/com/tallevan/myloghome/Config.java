/*
 * Maps a ConfigValues object to and from one SharedPreferences store, key by key. loadFrom copies
 * each stored value into the given object and falls back to fixed defaults, and save writes every
 * field back through one editor. Integers are written as decimal strings and parsed back by
 * readInt, while booleans use the native boolean entries. The settings field is a shared instance
 * that reload refreshes and saveCurrent persists. loadCopy and loadCopyLenient fill fresh objects
 * and leave it alone.
 */
package com.tallevan.myloghome;

import android.content.SharedPreferences;

import com.tallevan.myloghome.weather.PictureManager;

public final class Config {

	public static final String NAME = "myloghome_settings";

	/**
	 * Store used by every read and write here; it is set once by the constructor.
	 */
	SharedPreferences prefs;

	/**
	 * Holds the ConfigValues constructor defaults until reload is called.
	 */
	public ConfigValues settings = new ConfigValues(this);

	public Config(SharedPreferences p) {
		this.prefs = p;
	}

	public final void reload() {
		loadFrom(settings);
	}

	/**
	 * Every default passed below matches the one the ConfigValues constructor assigns, except the
	 * picture paths. A missing picture key reads as an empty string here, not the "RES" that
	 * resetDefaults puts in.
	 */
	public final void loadFrom(ConfigValues configValues) {
		// An exception stops loading at the failing key. Earlier fields keep their loaded values
		// and later ones keep whatever they held before, and the error is only printed to stderr.
		try {
			configValues.objectCount = readInt(ConfigValues.sObjectCount, 0);
			configValues.texturesQuality = readInt(ConfigValues.sTexturesQuality, 1);
			configValues.fpsMax = readInt(ConfigValues.sFpsMax, 0);
			configValues.useGyro = readBoolean(ConfigValues.sUseGyro, true);
			configValues.gyroSens = readInt(ConfigValues.sGyroSens, 1);
			configValues.interaction = readBoolean(ConfigValues.sInteraction, true);
			configValues.camMode = readInt(ConfigValues.sCamMode, 0);
			configValues.camSpeed = readInt(ConfigValues.sCamSpeed, 1);
			configValues.camLock = readInt(ConfigValues.sCamLock, 0);
			configValues.colorMode = readInt(ConfigValues.sColorMode, 0);

			configValues.lensFlares = readBoolean(ConfigValues.sLensFlares, true);
			configValues.touch = readBoolean(ConfigValues.sTouch, true);
			configValues.dust = readBoolean(ConfigValues.sDust, true);
			configValues.vignette = readBoolean(ConfigValues.sVignette, true);
			configValues.aberration = readBoolean(ConfigValues.sAberration, false);
			configValues.noise = readBoolean(ConfigValues.sNoise, false);

			// Reads the five picture keys from PictureManager.pictureIds at indices 0 to 4,
			// filling the five-slot texturePaths array.
			for (int i = 0; i < 5; i++) {
				configValues.texturePaths[i] = prefs.getString(PictureManager.pictureIds[i], "");
			}
			configValues.note = prefs.getString(sNote, "My Log Home");
			configValues.flag = readInt(ConfigValues.sFlag, 28);

			// Keys are the sObjects prefix plus the index, "HObjs0" to "HObjs16" for the 17 object
			// titles. WSettingsSub builds its checkboxes with the same keys, so their entries are
			// the ones read here.
			for (int i = 0; i < configValues.objectVisible.length; i++) {
				String s = ConfigValues.sObjects + String.valueOf(i);
				configValues.objectVisible[i] = readBoolean(s, true);
			}

			configValues.weatherAuto = readBoolean(ConfigValues.sWAuto, true);
			configValues.weatherMode = readInt(ConfigValues.sWMode, 0);
			configValues.season = readInt(ConfigValues.sWSeason, 1);
			configValues.sky = readInt(ConfigValues.sWSky, 1);
			
			configValues.daytime = readInt(ConfigValues.sWDaytime, 0);
			configValues.weather = readInt(ConfigValues.sWWeather, 0);
			configValues.moon = readInt(ConfigValues.sWMoon, 1);
			configValues.moonSize = readInt(ConfigValues.sWMoonSize, 1);
		} catch (Exception e) {
			System.err.println("!!!EXCEPTION: " + e + "; message:" + e.getMessage());
			System.err.println("printStackTrace():");
			e.printStackTrace();
		}
	}

	public final void saveCurrent() {
		save(settings);
	}

	/**
	 * Uses the same keys as loadFrom, so a saved object reloads to equal values. Integers go in as
	 * strings because readInt only parses strings.
	 */
	public final void save(ConfigValues configValues) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(ConfigValues.sObjectCount, String.valueOf(configValues.objectCount));
		editor.putString(ConfigValues.sTexturesQuality, String.valueOf(configValues.texturesQuality));
		editor.putString(ConfigValues.sFpsMax, String.valueOf(configValues.fpsMax));
		editor.putBoolean(ConfigValues.sUseGyro, configValues.useGyro);
		editor.putString(ConfigValues.sGyroSens, String.valueOf(configValues.gyroSens));
		editor.putBoolean(ConfigValues.sInteraction, configValues.interaction);
		editor.putString(ConfigValues.sCamMode, String.valueOf(configValues.camMode));
		editor.putString(ConfigValues.sCamSpeed, String.valueOf(configValues.camSpeed));
		editor.putString(ConfigValues.sCamLock, String.valueOf(configValues.camLock));
		editor.putString(ConfigValues.sColorMode, String.valueOf(configValues.colorMode));

		editor.putBoolean(ConfigValues.sLensFlares, configValues.lensFlares);
		editor.putBoolean(ConfigValues.sTouch, configValues.touch);
		editor.putBoolean(ConfigValues.sDust, configValues.dust);
		editor.putBoolean(ConfigValues.sVignette, configValues.vignette);
		editor.putBoolean(ConfigValues.sAberration, configValues.aberration);
		editor.putBoolean(ConfigValues.sNoise, configValues.noise);

		for (int i = 0; i < 5; i++) {
			editor.putString(PictureManager.pictureIds[i], configValues.texturePaths[i]);
		}
		editor.putString(sNote, configValues.note);
		editor.putString(ConfigValues.sFlag, String.valueOf(configValues.flag));

		for (int i = 0; i < configValues.objectVisible.length; i++) {
			editor.putBoolean(ConfigValues.sObjects + String.valueOf(i), configValues.objectVisible[i]);
		}

		editor.putBoolean(ConfigValues.sWAuto, configValues.weatherAuto);
		editor.putString(ConfigValues.sWMode, String.valueOf(configValues.weatherMode));
		editor.putString(ConfigValues.sWSeason, String.valueOf(configValues.season));
		editor.putString(ConfigValues.sWSky, String.valueOf(configValues.sky));
		
		editor.putString(ConfigValues.sWDaytime, String.valueOf(configValues.daytime));
		editor.putString(ConfigValues.sWWeather, String.valueOf(configValues.weather));
		editor.putString(ConfigValues.sWMoon, String.valueOf(configValues.moon));
		editor.putString(ConfigValues.sWMoonSize, String.valueOf(configValues.moonSize));
        // commit writes synchronously, so the values are stored before save returns.
        editor.commit();
	}

	// integer values are stored as strings
	final int readInt(String key, int defaultValue) {
		// A missing key yields " ", which fails to parse, so it falls back to the default, as does
		// any non-numeric text. For example, "3" gives 3, and a missing key with default 28 gives
		// 28.
		try {
			return Integer.parseInt(prefs.getString(key, " "));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private boolean readBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	/**
	 * Returns a fresh object filled from the store; the shared settings instance is not touched.
	 */
	public final ConfigValues loadCopy() {
		ConfigValues cv = new ConfigValues(this);
		loadFrom(cv);
		return cv;
	}

	// reads only the picture paths and the flag
	public final ConfigValues loadCopyLenient() {
		// Fields other than the paths and the flag keep the constructor defaults.
		ConfigValues cv = new ConfigValues(this);
		// Errors are swallowed, so any paths not yet read stay "RES" from resetDefaults.
		try {
			for (int i = 0; i < 5; i++) {
				cv.texturePaths[i] = prefs.getString(PictureManager.pictureIds[i], "");
			}

			cv.flag = readInt(ConfigValues.sFlag, 28);
		} catch (Exception e) {
		}
		return cv;
	}

	/**
	 * Note key used by both loadFrom and save, kept here rather than with the other keys in
	 * ConfigValues.
	 */
	public static final String sNote = "keyNote";
}
