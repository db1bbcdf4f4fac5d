/*
 * Holds every user setting in public fields, together with the preference key names that Config
 * uses to store them. The constructor assigns each field a default and then calls resetDefaults,
 * which sets the flag, the note, every object-visibility slot and every texture path. The size of
 * objectVisible follows WSettingsSub.objectTitles, so adding a title adds a slot and a stored key.
 */
package com.tallevan.myloghome;

public final class ConfigValues {

	public static final String sObjectCount = "keyCount";
	public static final String sTexturesQuality = "keyTexturesQuality";
	public static final String sFpsMax = "keyFpsMax";
	public static final String sUseGyro = "keyUseGyro";
	public static final String sGyroSens = "keyGyroSens";
	public static final String sInteraction = "keyInteraction";
	public static final String sCamMode = "keyCamMode";
	public static final String sCamSpeed = "keyCamSpeed";
	public static final String sCamLock = "keyCamLock";
	public static final String sColorMode = "keyColorMode";
	public static final String sLensFlares = "keyLensFlares";
	public static final String sTouch = "keyTouch";
	public static final String sDust = "keyDust";
	public static final String sVignette = "keyVignette";
	public static final String sAberration = "keyAberration";
	public static final String sNoise = "keyNoise";
	/**
	 * Prefix only; the object index is appended to form each visibility key.
	 */
	public static final String sObjects = "HObjs";
	public static final String sFlag = "keyFlag";
	public static final String sWAuto = "keyWeatherAuto";
	public static final String sWSeason = "keySeason";
	public static final String sWSky = "keySky";
	public static final String sWDaytime = "keyDaytime";
	public static final String sWWeather = "keyWeather";
	public static final String sWMode = "keyWeatherMode";
	public static final String sWMoon = "keyMoon";
	public static final String sWMoonSize = "keyMoonSize";

	final Config owner;

	public ConfigValues(Config _c) {
		owner = _c;
		objectCount = 0;
		texturesQuality = 1;
		fpsMax = 0;
		useGyro = true;
		gyroSens = 1;
		interaction = true;
		camMode = 0;
		camSpeed = 1;
		camLock = 0;
		colorMode = 0;

		lensFlares = true;
		touch = true;
		dust = true;
		vignette = true;
		aberration = false;
		noise = false;

		texturePaths = new String[5];
		note = "My Log Home";
		flag = 28;
		// Length follows WSettingsSub.objectTitles, which has 17 entries.
		objectVisible = new boolean[WSettingsSub.objectTitles.length];
		weatherAuto = true;
		weatherMode = 0;
		season = 1;
		sky = 1;

		daytime = 0;
		weather = 0;
		moon = 1;
		moonSize = 1;
		// Without this call the texture paths would stay null and objectVisible all false. It also
		// repeats the flag and note assignments.
		resetDefaults();
	}

	/**
	 * Touches only the flag, note, visibility and texture-path fields; all other settings keep
	 * their current values. Visibility becomes true for every object, and every path becomes
	 * "RES".
	 */
	public final void resetDefaults() {
		flag = 28;
		note = "My Log Home";
		for (int i = 0; i < objectVisible.length; i++) {
			objectVisible[i] = true;
		}
		for (int i = 0; i < texturePaths.length; i++) {
			texturePaths[i] = "RES";
		}
	}

	public int objectCount;
	public int texturesQuality;
	public int fpsMax;
	public boolean useGyro;
	public int gyroSens;
	public boolean interaction;
	public int camMode;
	public int camSpeed;
	public int camLock;
	public int colorMode;

	public boolean lensFlares;
	public boolean touch;
	public boolean dust;
	public boolean vignette;
	public boolean aberration;
	public boolean noise;

	public String note;
	public int flag;
    /**
     * One slot per object title; true means the object is shown.
     */
    public boolean[] objectVisible;

	public boolean weatherAuto;
	public int weatherMode;
	public int season;
	public int sky;
	public int daytime;
	public int weather;
	public int moon;
	public int moonSize;
	/**
	 * Five slots, matching the five picture keys Config reads and writes.
	 */
	public String[] texturePaths;
}
