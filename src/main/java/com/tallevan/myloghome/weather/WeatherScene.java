/*
 * Chooses which season, daytime and sky layer group of the scene is visible, and animates cloud
 * scroll, rain and lightning on top of it. A ForecastSelector holds the chosen indices and weather
 * values. update fills it either from the settings, or from the device clock plus a weather rule
 * looked up by the code of a resolved location. applyVisibility then hides everything and shows
 * the selected group, window set, moon, rain and snow. Location lookup is a small state machine: a
 * countdown in update asks for a fix and starts a GeocodeTask thread, and setLocation stores an
 * accepted entry and returns to idle. onLoadAssets fills the cloud and rain material arrays that
 * update animates, and resetState rereads the mode setting and restarts the whole cycle.
 */
package com.tallevan.myloghome.weather;

import android.os.SystemClock;
import android.util.Log;

import com.zalvorio.math.Color2;
import com.selnorex.scene.Scene;
import com.selnorex.scene.SceneNode;
import com.engine.util.RandomUtils;
import com.tallevan.myloghome.ConfigValues;
import com.tallevan.myloghome.GameScene;
import com.tallevan.myloghome.WeatherSky;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Drives the sky and weather layers of the scene.
 *
 * Responsibilities include:
 * - selecting season/daytime/sky layer sets, either from the settings or from the current time
 * - applying the weather rule for the code resolved from the device location
 * - animating clouds, rain and lightning
 * - starting location lookups
 */
public final class WeatherScene
{
	/**
	 * Shown instead of dayWindowLayers when the current group's nightWindow flag is set;
	 * applyVisibility always shows exactly one of the two sets.
	 */
	public static final String[] nightWindowLayers = new String[] { "A_Win_Window_night_01", "Window_night_01" };
	/**
	 * Shown for every group whose nightWindow flag is false, which covers all dawn groups and the
	 * clear, partly cloudy and fog day groups.
	 */
	public static final String[] dayWindowLayers = new String[] { "A_Win_Window_day_01", "Win_Chest_day_01", "Win_Pot_day_01", "Window_day_01", "A_Window_Glass_01", "Window_Glass_02" };
	/**
	 * Ordered in triplets _01, _02, _03 per daytime and sky, so index mod 3 picks both the depth
	 * offset in initLayerOffsets and the scroll speed in update. The length, 27, is a multiple of
	 * 3, which leaves the shared parallax counter at 0 when update moves on to the rain loop.
	 */
	public static final String[] cloudLayers = new String[] { "Day_PartlyCloudy_01", "Day_PartlyCloudy_02", "Day_PartlyCloudy_03", "Day_Cloudy_01", "Day_Cloudy_02", "Day_Cloudy_03", "Day_StormClouds_01", "Day_StormClouds_02", "Day_StormClouds_03", "Night_PartlyCloudy_01", "Night_PartlyCloudy_02", "Night_PartlyCloudy_03", "Night_Cloudy_01", "Night_Cloudy_02", "Night_Cloudy_03", "Night_StormClouds_01", "Night_StormClouds_02", "Night_StormClouds_03", "Dawn_PartlyCloudy_01", "Dawn_PartlyCloudy_02", "Dawn_PartlyCloudy_03", "Dawn_Cloudy_01", "Dawn_Cloudy_02", "Dawn_Cloudy_03", "Dawn_StormClouds_01", "Dawn_StormClouds_02", "Dawn_StormClouds_03" };
	/**
	 * Even positions scroll at factor 1.0 and odd positions at 1.9 in update; the whole set is
	 * shown whenever the selector's rain value is above 0.
	 */
	public static final String[] rainLayers = new String[] { "Rain_01", "Rain_02" };
	/**
	 * update picks one of these with nextInt(5), so that random bound must match this length of 5
	 * if layers are added or removed.
	 */
	public static final String[] lightningLayers = new String[] { "Lighting_01", "Lighting_02", "Lighting_03", "Lighting_04", "Lighting_05" };
	/**
	 * Phase-major with three sizes per phase, so the shown entry is moonPhase * 3 + moonSize; for
	 * example phase 1 with size 2 gives index 5, fullMoon_small. An index outside 0..14 shows no
	 * moon, since setLayerVisible ignores it.
	 */
	public static final String[] moonLayers = new String[] { "firstQuarter_big", "firstQuarter_normal", "firstQuarter_small", "fullMoon_big", "fullMoon_normal", "fullMoon_small", "lastQuarter_big", "lastQuarter_normal", "lastQuarter_small", "waningCrescent_big", "waningCrescent_normal", "waningCrescent_small", "waxingCrescent_big", "waxingCrescent_normal", "waxingCrescent_small" };
	/**
	 * Every branch layer of every season; hiding the whole set when the branch setting is off
	 * turns off whichever three the current group has just shown.
	 */
	public static final String[] branchLayers = new String[] { "Spr_DayClear_Branch_01", "Spr_DayClear_Branch_02", "Spr_DayClear_Branch_03", "Spr_DayCloudy_Branch_01", "Spr_DayCloudy_Branch_02", "Spr_DayCloudy_Branch_03", "Spr_NightClear_Branch_01", "Spr_NightClear_Branch_02", "Spr_NightClear_Branch_03", "Spr_DawnClear_Branch_01", "Spr_DawnClear_Branch_02", "Spr_DawnClear_Branch_03", "Spr_DawnCloudy_Branch_01", "Spr_DawnCloudy_Branch_02", "Spr_DawnCloudy_Branch_03", "Sum_DayClear_Branch_01", "Sum_DayClear_Branch_02", "Sum_DayClear_Branch_03", "Sum_DayCloudy_Branch_01", "Sum_DayCloudy_Branch_02", "Sum_DayCloudy_Branch_03", "Sum_NightClear_Branch_01", "Sum_NightClear_Branch_02", "Sum_NightClear_Branch_03", "Sum_DawnClear_Branch_01", "Sum_DawnClear_Branch_02", "Sum_DawnClear_Branch_03", "Sum_DawnCloudy_Branch_01", "Sum_DawnCloudy_Branch_02", "Sum_DawnCloudy_Branch_03", "Aut_DayClear_Branch_01", "Aut_DayClear_Branch_02", "Aut_DayClear_Branch_03", "Aut_DayCloudy_Branch_01", "Aut_DayCloudy_Branch_02", "Aut_DayCloudy_Branch_03", "Aut_NightClear_Branch_01", "Aut_NightClear_Branch_02", "Aut_NightClear_Branch_03", "Aut_DawnClear_Branch_01", "Aut_DawnClear_Branch_02", "Aut_DawnClear_Branch_03", "Aut_DawnCloudy_Branch_01", "Aut_DawnCloudy_Branch_02", "Aut_DawnCloudy_Branch_03", "Win_Branch_01", "Win_Branch_02", "Win_Branch_03" };
	/**
	 * One speed per cloud triplet slot, each half the one before, so _02 clouds drift at half and
	 * _03 clouds at a quarter of the _01 speed.
	 */
	public static final float[] parallaxSpeeds = new float[] { 6.25E-6f, 3.125E-6f, 1.5625E-6f };
	/**
	 * Supplies the scene, settings, engine tick, camera position, location fix and snow effect
	 * that the methods here read.
	 */
	GameScene host;
	int timeMode; // 0 settings time, 1 current time
	/**
	 * Set when the selector must be recomputed: by the constructor, resetState, setLocation and
	 * each expiry of locationTimer. update clears it after one recompute.
	 */
	boolean refreshPending;
	/**
	 * Set when the visible layers must be rebuilt; only applyVisibility clears it, and update
	 * calls that at most once per frame.
	 */
	boolean layersDirty;
	/**
	 * Holds the season, daytime and sky indices plus rain, snow, lightning, moon phase and cloud
	 * speed; after select, its current group is the one applyVisibility shows.
	 */
	ForecastSelector state;
	/**
	 * Filled once by the constructor; each entry's index equals its list position because
	 * addLayerGroup reads the size before adding.
	 */
	ArrayList<ForecastData> layerGroups;
	/**
	 * True from the first toggle of a lightning burst until its last toggle; public, as are
	 * flashLight and flashIntensity.
	 */
	public boolean flashing;
	public Color2 flashLight;
	/**
	 * Set per toggle in update: 1.2 to 2.8 while a bolt is lit, 1.0 to 1.3 between flashes, and
	 * back to 1.0 when a burst ends.
	 */
	public float flashIntensity;
	/**
	 * Milliseconds until the next burst starts, counted down by engine.ticks only while lightning
	 * is on and the camera is in range.
	 */
	int nextFlashTimer;
	int flashMinDelay;
	int flashDelayRange;
	/**
	 * Toggles remaining in a burst; the toggle that brings it to 0 also hides the bolt on the same
	 * frame.
	 */
	int flashesLeft;
	/**
	 * Countdown in milliseconds to the next toggle; it is 0 at burst start, so the first toggle
	 * happens in the same update that starts the burst.
	 */
	int flashTimer;
	/**
	 * True while the bolt is in its lit phase, so the next toggle takes the dark branch.
	 */
	boolean flashOn;
	/**
	 * Which of the five lightning layers the current burst shows and hides.
	 */
	int flashIndex;
	/**
	 * Period between timer expiries; each expiry refreshes the selector and, in current-time mode,
	 * may start a location check.
	 */
	int locationRefreshInterval;
	int initialLocationDelay;
	/**
	 * Counts down by engine.ticks; reset to initialLocationDelay by resetState and to
	 * locationRefreshInterval after each expiry.
	 */
	int locationTimer;
	/**
	 * SystemClock.uptimeMillis of the last accepted location, 0 until one arrives; update ages it
	 * against the same clock.
	 */
	long lastFixTime;
	/**
	 * A fix older than this many milliseconds is treated as stale and triggers a new lookup.
	 */
	long fixMaxAge;
	/**
	 * Stays true once any location with a code of 0 or more has been accepted.
	 */
	boolean hasLocation;
	/**
	 * Asks the next current-time refresh to apply the stored location's weather rule; consumed
	 * once per request.
	 */
	boolean pendingLocation;
	/**
	 * update moves it from 0 to 1 on a stale timer expiry and from 1 to 2 when a fix exists; only
	 * setLocation and resetState bring it back from 2.
	 */
	public int locationState; // 0 idle, 1 waiting for a fix, 2 lookup running
	/**
	 * Last accepted entry; its code indexes requestStates.
	 */
	Entry location;
	/**
	 * Cloud materials at the same positions as cloudLayers, null until onLoadAssets; a slot stays
	 * null when its node is missing, and update skips it.
	 */
	WeatherSky[] cloudNodes;
	/**
	 * Rain materials parallel to rainLayers, filled the same way as cloudNodes.
	 */
	WeatherSky[] rainNodes;
	int stormTimer;
	int moonFadeMs;
	int spareCounter;
	// Layer sets per season, daytime and sky (clear, partly cloudy, cloudy, storm, fog).
	String[] springDayClearLayers = new String[] { "Spr_Day_Sky", "Spr_DayClear_Background_hills", "Spr_DayClear_Background_island", "Spr_DayClear_Background_mountains", "Day_Glow_background", "Spr_DayClear_TreeLeft", "Spr_DayClear_Branch_01", "Spr_DayClear_Branch_02", "Spr_DayClear_Branch_03" };
	/**
	 * Each set starts with a sky, three background layers, a glow, a left tree and three branches;
	 * partly cloudy, cloudy and storm sets add three cloud layers, fog sets add six fog layers,
	 * and clear sets add nothing.
	 */
	String[] springDayPartlyCloudyLayers = new String[] { "Spr_Day_Sky", "Spr_DayClear_Background_hills", "Spr_DayClear_Background_island", "Spr_DayClear_Background_mountains", "Day_Glow_background", "Spr_DayClear_TreeLeft", "Spr_DayClear_Branch_01", "Spr_DayClear_Branch_02", "Spr_DayClear_Branch_03", "Day_PartlyCloudy_01", "Day_PartlyCloudy_02", "Day_PartlyCloudy_03" };
	/**
	 * Cloudy and storm day sets switch to the DayCloudy or DayStorm backgrounds and use
	 * Night_Glow_background instead of the day glow.
	 */
	String[] springDayCloudyLayers = new String[] { "Spr_Day_Sky", "Spr_DayCloudy_Background_hills", "Spr_DayCloudy_Background_island", "Spr_DayCloudy_Background_mountains", "Night_Glow_background", "Spr_DayCloudy_TreeLeft", "Spr_DayCloudy_Branch_01", "Spr_DayCloudy_Branch_02", "Spr_DayCloudy_Branch_03", "Day_Cloudy_01", "Day_Cloudy_02", "Day_Cloudy_03" };
	String[] springDayStormLayers = new String[] { "Spr_Day_Sky", "Spr_DayStorm_Background_hills", "Spr_DayStorm_Background_island", "Spr_DayStorm_Background_mountains", "Night_Glow_background", "Spr_DayCloudy_TreeLeft", "Spr_DayCloudy_Branch_01", "Spr_DayCloudy_Branch_02", "Spr_DayCloudy_Branch_03", "Day_StormClouds_01", "Day_StormClouds_02", "Day_StormClouds_03" };
	String[] springDayFogLayers = new String[] { "Spr_Day_Sky", "Spr_DayClear_Background_hills", "Spr_DayClear_Background_island", "Spr_DayClear_Background_mountains", "Day_Glow_background", "Spr_DayClear_TreeLeft", "Spr_DayClear_Branch_01", "Spr_DayClear_Branch_02", "Spr_DayClear_Branch_03", "Fog_01", "Fog_02", "Fog_03", "Fog_04", "Fog_05", "Fog_06" };
	String[] springNightClearLayers = new String[] { "Night_Sky", "Spr_NightClear_Background_hills", "Spr_NightClear_Background_island", "Spr_NightClear_Background_mountains", "Night_Glow_background_Night", "Spr_NightClear_TreeLeft", "Spr_NightClear_Branch_01", "Spr_NightClear_Branch_02", "Spr_NightClear_Branch_03" };
	String[] springNightPartlyCloudyLayers = new String[] { "Night_Sky", "Spr_NightClear_Background_hills", "Spr_NightClear_Background_island", "Spr_NightClear_Background_mountains", "Night_Glow_background_Night", "Spr_NightClear_TreeLeft", "Spr_NightClear_Branch_01", "Spr_NightClear_Branch_02", "Spr_NightClear_Branch_03", "Night_PartlyCloudy_01", "Night_PartlyCloudy_02", "Night_PartlyCloudy_03" };
	/**
	 * Night cloudy and storm sets keep the NightClear backgrounds, tree and branches; only their
	 * cloud layers differ from the clear night set.
	 */
	String[] springNightCloudyLayers = new String[] { "Night_Sky", "Spr_NightClear_Background_hills", "Spr_NightClear_Background_island", "Spr_NightClear_Background_mountains", "Night_Glow_background_Night", "Spr_NightClear_TreeLeft", "Spr_NightClear_Branch_01", "Spr_NightClear_Branch_02", "Spr_NightClear_Branch_03", "Night_Cloudy_01", "Night_Cloudy_02", "Night_Cloudy_03" };
	String[] springNightStormLayers = new String[] { "Night_Sky", "Spr_NightClear_Background_hills", "Spr_NightClear_Background_island", "Spr_NightClear_Background_mountains", "Night_Glow_background_Night", "Spr_NightClear_TreeLeft", "Spr_NightClear_Branch_01", "Spr_NightClear_Branch_02", "Spr_NightClear_Branch_03", "Night_StormClouds_01", "Night_StormClouds_02", "Night_StormClouds_03" };
	String[] springNightFogLayers = new String[] { "Night_Sky", "Spr_NightClear_Background_hills", "Spr_NightClear_Background_island", "Spr_NightClear_Background_mountains", "Night_Glow_background_Night", "Spr_NightClear_TreeLeft", "Spr_NightClear_Branch_01", "Spr_NightClear_Branch_02", "Spr_NightClear_Branch_03", "Fog_night_01", "Fog_night_02", "Fog_night_03", "Fog_night_04", "Fog_night_05", "Fog_night_06" };
	String[] springDawnClearLayers = new String[] { "Dawn_Sky", "Spr_DawnClear_Background_hills", "Spr_DawnClear_Background_island", "Spr_DawnClear_Background_mountains", "Dawn_Glow_background", "Spr_DawnClear_TreeLeft", "Spr_DawnClear_Branch_01", "Spr_DawnClear_Branch_02", "Spr_DawnClear_Branch_03" };
	String[] springDawnPartlyCloudyLayers = new String[] { "Dawn_Sky", "Spr_DawnClear_Background_hills", "Spr_DawnClear_Background_island", "Spr_DawnClear_Background_mountains", "Dawn_Glow_background", "Spr_DawnClear_TreeLeft", "Spr_DawnClear_Branch_01", "Spr_DawnClear_Branch_02", "Spr_DawnClear_Branch_03", "Dawn_PartlyCloudy_01", "Dawn_PartlyCloudy_02", "Dawn_PartlyCloudy_03" };
	String[] springDawnCloudyLayers = new String[] { "Dawn_Sky", "Spr_DawnCloudy_Background_hills", "Spr_DawnCloudy_Background_island", "Spr_DawnCloudy_Background_mountains", "Dawn_Glow_background", "Spr_DawnCloudy_TreeLeft", "Spr_DawnCloudy_Branch_01", "Spr_DawnCloudy_Branch_02", "Spr_DawnCloudy_Branch_03", "Dawn_Cloudy_01", "Dawn_Cloudy_02", "Dawn_Cloudy_03" };
	String[] springDawnStormLayers = new String[] { "Dawn_Sky", "Spr_DawnCloudy_Background_hills", "Spr_DawnCloudy_Background_island", "Spr_DawnCloudy_Background_mountains", "Dawn_Glow_background", "Spr_DawnCloudy_TreeLeft", "Spr_DawnCloudy_Branch_01", "Spr_DawnCloudy_Branch_02", "Spr_DawnCloudy_Branch_03", "Dawn_StormClouds_01", "Dawn_StormClouds_02", "Dawn_StormClouds_03" };
	/**
	 * Fog sets keep the clear scenery and take Fog_, Fog_night_ or Fog_dawn_ layers to match the
	 * daytime.
	 */
	String[] springDawnFogLayers = new String[] { "Dawn_Sky", "Spr_DawnClear_Background_hills", "Spr_DawnClear_Background_island", "Spr_DawnClear_Background_mountains", "Dawn_Glow_background", "Spr_DawnClear_TreeLeft", "Spr_DawnClear_Branch_01", "Spr_DawnClear_Branch_02", "Spr_DawnClear_Branch_03", "Fog_dawn_01", "Fog_dawn_02", "Fog_dawn_03", "Fog_dawn_04", "Fog_dawn_05", "Fog_dawn_06" };
	String[] summerDayClearLayers = new String[] { "Sum_Day_Sky", "Sum_DayClear_Background_hills", "Sum_DayClear_Background_island", "Sum_DayClear_Background_mountains", "Day_Glow_background", "Sum_DayClear_TreeLeft", "Sum_DayClear_Branch_01", "Sum_DayClear_Branch_02", "Sum_DayClear_Branch_03" };
	String[] summerDayPartlyCloudyLayers = new String[] { "Sum_Day_Sky", "Sum_DayClear_Background_hills", "Sum_DayClear_Background_island", "Sum_DayClear_Background_mountains", "Day_Glow_background", "Sum_DayClear_TreeLeft", "Sum_DayClear_Branch_01", "Sum_DayClear_Branch_02", "Sum_DayClear_Branch_03", "Day_PartlyCloudy_01", "Day_PartlyCloudy_02", "Day_PartlyCloudy_03" };
	String[] summerDayCloudyLayers = new String[] { "Sum_Day_Sky", "Sum_DayCloudy_Background_hills", "Sum_DayCloudy_Background_island", "Sum_DayCloudy_Background_mountains", "Night_Glow_background", "Sum_DayCloudy_TreeLeft", "Sum_DayCloudy_Branch_01", "Sum_DayCloudy_Branch_02", "Sum_DayCloudy_Branch_03", "Day_Cloudy_01", "Day_Cloudy_02", "Day_Cloudy_03" };
	String[] summerDayStormLayers = new String[] { "Sum_Day_Sky", "Sum_DayStorm_Background_hills", "Sum_DayStorm_Background_island", "Sum_DayStorm_Background_mountains", "Night_Glow_background", "Sum_DayCloudy_TreeLeft", "Sum_DayCloudy_Branch_01", "Sum_DayCloudy_Branch_02", "Sum_DayCloudy_Branch_03", "Day_StormClouds_01", "Day_StormClouds_02", "Day_StormClouds_03" };
	String[] summerDayFogLayers = new String[] { "Sum_Day_Sky", "Sum_DayClear_Background_hills", "Sum_DayClear_Background_island", "Sum_DayClear_Background_mountains", "Day_Glow_background", "Sum_DayClear_TreeLeft", "Sum_DayClear_Branch_01", "Sum_DayClear_Branch_02", "Sum_DayClear_Branch_03", "Fog_01", "Fog_02", "Fog_03", "Fog_04", "Fog_05", "Fog_06" };
	String[] summerNightClearLayers = new String[] { "Night_Sky", "Sum_NightClear_Background_hills", "Sum_NightClear_Background_island", "Sum_NightClear_Background_mountains", "Night_Glow_background_Night", "Sum_NightClear_TreeLeft", "Sum_NightClear_Branch_01", "Sum_NightClear_Branch_02", "Sum_NightClear_Branch_03" };
	String[] summerNightPartlyCloudyLayers = new String[] { "Night_Sky", "Sum_NightClear_Background_hills", "Sum_NightClear_Background_island", "Sum_NightClear_Background_mountains", "Night_Glow_background_Night", "Sum_NightClear_TreeLeft", "Sum_NightClear_Branch_01", "Sum_NightClear_Branch_02", "Sum_NightClear_Branch_03", "Night_PartlyCloudy_01", "Night_PartlyCloudy_02", "Night_PartlyCloudy_03" };
	String[] summerNightCloudyLayers = new String[] { "Night_Sky", "Sum_NightClear_Background_hills", "Sum_NightClear_Background_island", "Sum_NightClear_Background_mountains", "Night_Glow_background_Night", "Sum_NightClear_TreeLeft", "Sum_NightClear_Branch_01", "Sum_NightClear_Branch_02", "Sum_NightClear_Branch_03", "Night_Cloudy_01", "Night_Cloudy_02", "Night_Cloudy_03" };
	String[] summerNightStormLayers = new String[] { "Night_Sky", "Sum_NightClear_Background_hills", "Sum_NightClear_Background_island", "Sum_NightClear_Background_mountains", "Night_Glow_background_Night", "Sum_NightClear_TreeLeft", "Sum_NightClear_Branch_01", "Sum_NightClear_Branch_02", "Sum_NightClear_Branch_03", "Night_StormClouds_01", "Night_StormClouds_02", "Night_StormClouds_03" };
	String[] summerNightFogLayers = new String[] { "Night_Sky", "Sum_NightClear_Background_hills", "Sum_NightClear_Background_island", "Sum_NightClear_Background_mountains", "Night_Glow_background_Night", "Sum_NightClear_TreeLeft", "Sum_NightClear_Branch_01", "Sum_NightClear_Branch_02", "Sum_NightClear_Branch_03", "Fog_night_01", "Fog_night_02", "Fog_night_03", "Fog_night_04", "Fog_night_05", "Fog_night_06" };
	String[] summerDawnClearLayers = new String[] { "Dawn_Sky", "Sum_DawnClear_Background_hills", "Sum_DawnClear_Background_island", "Sum_DawnClear_Background_mountains", "Dawn_Glow_background", "Sum_DawnClear_TreeLeft", "Sum_DawnClear_Branch_01", "Sum_DawnClear_Branch_02", "Sum_DawnClear_Branch_03" };
	String[] summerDawnPartlyCloudyLayers = new String[] { "Dawn_Sky", "Sum_DawnClear_Background_hills", "Sum_DawnClear_Background_island", "Sum_DawnClear_Background_mountains", "Dawn_Glow_background", "Sum_DawnClear_TreeLeft", "Sum_DawnClear_Branch_01", "Sum_DawnClear_Branch_02", "Sum_DawnClear_Branch_03", "Dawn_PartlyCloudy_01", "Dawn_PartlyCloudy_02", "Dawn_PartlyCloudy_03" };
	String[] summerDawnCloudyLayers = new String[] { "Dawn_Sky", "Sum_DawnCloudy_Background_hills", "Sum_DawnCloudy_Background_island", "Sum_DawnCloudy_Background_mountains", "Dawn_Glow_background", "Sum_DawnCloudy_TreeLeft", "Sum_DawnCloudy_Branch_01", "Sum_DawnCloudy_Branch_02", "Sum_DawnCloudy_Branch_03", "Dawn_Cloudy_01", "Dawn_Cloudy_02", "Dawn_Cloudy_03" };
	String[] summerDawnStormLayers = new String[] { "Dawn_Sky", "Sum_DawnCloudy_Background_hills", "Sum_DawnCloudy_Background_island", "Sum_DawnCloudy_Background_mountains", "Dawn_Glow_background", "Sum_DawnCloudy_TreeLeft", "Sum_DawnCloudy_Branch_01", "Sum_DawnCloudy_Branch_02", "Sum_DawnCloudy_Branch_03", "Dawn_StormClouds_01", "Dawn_StormClouds_02", "Dawn_StormClouds_03" };
	String[] summerDawnFogLayers = new String[] { "Dawn_Sky", "Sum_DawnClear_Background_hills", "Sum_DawnClear_Background_island", "Sum_DawnClear_Background_mountains", "Dawn_Glow_background", "Sum_DawnClear_TreeLeft", "Sum_DawnClear_Branch_01", "Sum_DawnClear_Branch_02", "Sum_DawnClear_Branch_03", "Fog_dawn_01", "Fog_dawn_02", "Fog_dawn_03", "Fog_dawn_04", "Fog_dawn_05", "Fog_dawn_06" };
	String[] autumnDayClearLayers = new String[] { "Aut_Day_Sky", "Aut_DayClear_Background_hills", "Aut_DayClear_Background_island", "Aut_DayClear_Background_mountains", "Day_Glow_background", "Aut_DayClear_TreeLeft", "Aut_DayClear_Branch_01", "Aut_DayClear_Branch_02", "Aut_DayClear_Branch_03" };
	String[] autumnDayPartlyCloudyLayers = new String[] { "Aut_Day_Sky", "Aut_DayClear_Background_hills", "Aut_DayClear_Background_island", "Aut_DayClear_Background_mountains", "Day_Glow_background", "Aut_DayClear_TreeLeft", "Aut_DayClear_Branch_01", "Aut_DayClear_Branch_02", "Aut_DayClear_Branch_03", "Day_PartlyCloudy_01", "Day_PartlyCloudy_02", "Day_PartlyCloudy_03" };
	String[] autumnDayCloudyLayers = new String[] { "Aut_Day_Sky", "Aut_DayCloudy_Background_hills", "Aut_DayCloudy_Background_island", "Aut_DayCloudy_Background_mountains", "Night_Glow_background", "Aut_DayCloudy_TreeLeft", "Aut_DayCloudy_Branch_01", "Aut_DayCloudy_Branch_02", "Aut_DayCloudy_Branch_03", "Day_Cloudy_01", "Day_Cloudy_02", "Day_Cloudy_03" };
	String[] autumnDayStormLayers = new String[] { "Aut_Day_Sky", "Aut_DayStorm_Background_hills", "Aut_DayStorm_Background_island", "Aut_DayStorm_Background_mountains", "Night_Glow_background", "Aut_DayCloudy_TreeLeft", "Aut_DayCloudy_Branch_01", "Aut_DayCloudy_Branch_02", "Aut_DayCloudy_Branch_03", "Day_StormClouds_01", "Day_StormClouds_02", "Day_StormClouds_03" };
	String[] autumnDayFogLayers = new String[] { "Aut_Day_Sky", "Aut_DayClear_Background_hills", "Aut_DayClear_Background_island", "Aut_DayClear_Background_mountains", "Day_Glow_background", "Aut_DayClear_TreeLeft", "Aut_DayClear_Branch_01", "Aut_DayClear_Branch_02", "Aut_DayClear_Branch_03", "Fog_01", "Fog_02", "Fog_03", "Fog_04", "Fog_05", "Fog_06" };
	String[] autumnNightClearLayers = new String[] { "Night_Sky", "Aut_NightClear_Background_hills", "Aut_NightClear_Background_island", "Aut_NightClear_Background_mountains", "Night_Glow_background_Night", "Aut_NightClear_TreeLeft", "Aut_NightClear_Branch_01", "Aut_NightClear_Branch_02", "Aut_NightClear_Branch_03" };
	String[] autumnNightPartlyCloudyLayers = new String[] { "Night_Sky", "Aut_NightClear_Background_hills", "Aut_NightClear_Background_island", "Aut_NightClear_Background_mountains", "Night_Glow_background_Night", "Aut_NightClear_TreeLeft", "Aut_NightClear_Branch_01", "Aut_NightClear_Branch_02", "Aut_NightClear_Branch_03", "Night_PartlyCloudy_01", "Night_PartlyCloudy_02", "Night_PartlyCloudy_03" };
	String[] autumnNightCloudyLayers = new String[] { "Night_Sky", "Aut_NightClear_Background_hills", "Aut_NightClear_Background_island", "Aut_NightClear_Background_mountains", "Night_Glow_background_Night", "Aut_NightClear_TreeLeft", "Aut_NightClear_Branch_01", "Aut_NightClear_Branch_02", "Aut_NightClear_Branch_03", "Night_Cloudy_01", "Night_Cloudy_02", "Night_Cloudy_03" };
	String[] autumnNightStormLayers = new String[] { "Night_Sky", "Aut_NightClear_Background_hills", "Aut_NightClear_Background_island", "Aut_NightClear_Background_mountains", "Night_Glow_background_Night", "Aut_NightClear_TreeLeft", "Aut_NightClear_Branch_01", "Aut_NightClear_Branch_02", "Aut_NightClear_Branch_03", "Night_StormClouds_01", "Night_StormClouds_02", "Night_StormClouds_03" };
	String[] autumnNightFogLayers = new String[] { "Night_Sky", "Aut_NightClear_Background_hills", "Aut_NightClear_Background_island", "Aut_NightClear_Background_mountains", "Night_Glow_background_Night", "Aut_NightClear_TreeLeft", "Aut_NightClear_Branch_01", "Aut_NightClear_Branch_02", "Aut_NightClear_Branch_03", "Fog_night_01", "Fog_night_02", "Fog_night_03", "Fog_night_04", "Fog_night_05", "Fog_night_06" };
	String[] autumnDawnClearLayers = new String[] { "Dawn_Sky", "Aut_DawnClear_Background_hills", "Aut_DawnClear_Background_island", "Aut_DawnClear_Background_mountains", "Dawn_Glow_background", "Aut_DawnClear_TreeLeft", "Aut_DawnClear_Branch_01", "Aut_DawnClear_Branch_02", "Aut_DawnClear_Branch_03" };
	String[] autumnDawnPartlyCloudyLayers = new String[] { "Dawn_Sky", "Aut_DawnClear_Background_hills", "Aut_DawnClear_Background_island", "Aut_DawnClear_Background_mountains", "Dawn_Glow_background", "Aut_DawnClear_TreeLeft", "Aut_DawnClear_Branch_01", "Aut_DawnClear_Branch_02", "Aut_DawnClear_Branch_03", "Dawn_PartlyCloudy_01", "Dawn_PartlyCloudy_02", "Dawn_PartlyCloudy_03" };
	String[] autumnDawnCloudyLayers = new String[] { "Dawn_Sky", "Aut_DawnCloudy_Background_hills", "Aut_DawnCloudy_Background_island", "Aut_DawnCloudy_Background_mountains", "Dawn_Glow_background", "Aut_DawnCloudy_TreeLeft", "Aut_DawnCloudy_Branch_01", "Aut_DawnCloudy_Branch_02", "Aut_DawnCloudy_Branch_03", "Dawn_Cloudy_01", "Dawn_Cloudy_02", "Dawn_Cloudy_03" };
	String[] autumnDawnStormLayers = new String[] { "Dawn_Sky", "Aut_DawnCloudy_Background_hills", "Aut_DawnCloudy_Background_island", "Aut_DawnCloudy_Background_mountains", "Dawn_Glow_background", "Aut_DawnCloudy_TreeLeft", "Aut_DawnCloudy_Branch_01", "Aut_DawnCloudy_Branch_02", "Aut_DawnCloudy_Branch_03", "Dawn_StormClouds_01", "Dawn_StormClouds_02", "Dawn_StormClouds_03" };
	String[] autumnDawnFogLayers = new String[] { "Dawn_Sky", "Aut_DawnClear_Background_hills", "Aut_DawnClear_Background_island", "Aut_DawnClear_Background_mountains", "Dawn_Glow_background", "Aut_DawnClear_TreeLeft", "Aut_DawnClear_Branch_01", "Aut_DawnClear_Branch_02", "Aut_DawnClear_Branch_03", "Fog_dawn_01", "Fog_dawn_02", "Fog_dawn_03", "Fog_dawn_04", "Fog_dawn_05", "Fog_dawn_06" };
	/**
	 * Winter uses the same three Win_Branch layers for every daytime and sky.
	 */
	String[] winterDayClearLayers = new String[] { "Win_Day_Sky", "Win_DayClear_Background_hills", "Win_DayClear_Background_island", "Win_DayClear_Background_mountains", "Day_Glow_background", "Win_DayClear_TreeLeft", "Win_Branch_01", "Win_Branch_02", "Win_Branch_03" };
	String[] winterDayPartlyCloudyLayers = new String[] { "Win_Day_Sky", "Win_DayClear_Background_hills", "Win_DayClear_Background_island", "Win_DayClear_Background_mountains", "Day_Glow_background", "Win_DayClear_TreeLeft", "Win_Branch_01", "Win_Branch_02", "Win_Branch_03", "Day_PartlyCloudy_01", "Day_PartlyCloudy_02", "Day_PartlyCloudy_03" };
	String[] winterDayCloudyLayers = new String[] { "Win_Day_Sky", "Win_DayCloudy_Background_hills", "Win_DayCloudy_Background_island", "Win_DayCloudy_Background_mountains", "Night_Glow_background", "Win_DayCloudy_TreeLeft", "Win_Branch_01", "Win_Branch_02", "Win_Branch_03", "Day_Cloudy_01", "Day_Cloudy_02", "Day_Cloudy_03" };
	String[] winterDayStormLayers = new String[] { "Win_Day_Sky", "Win_DayStorm_Background_hills", "Win_DayStorm_Background_island", "Win_DayStorm_Background_mountains", "Night_Glow_background", "Win_DayCloudy_TreeLeft", "Win_Branch_01", "Win_Branch_02", "Win_Branch_03", "Day_StormClouds_01", "Day_StormClouds_02", "Day_StormClouds_03" };
	String[] winterDayFogLayers = new String[] { "Win_Day_Sky", "Win_DayClear_Background_hills", "Win_DayClear_Background_island", "Win_DayClear_Background_mountains", "Day_Glow_background", "Win_DayClear_TreeLeft", "Win_Branch_01", "Win_Branch_02", "Win_Branch_03", "Fog_01", "Fog_02", "Fog_03", "Fog_04", "Fog_05", "Fog_06" };
	String[] winterNightClearLayers = new String[] { "Night_Sky", "Win_NightClear_Background_hills", "Win_NightClear_Background_island", "Win_NightClear_Background_mountains", "Night_Glow_background_Night", "Win_NightClear_TreeLeft", "Win_Branch_01", "Win_Branch_02", "Win_Branch_03" };
	String[] winterNightPartlyCloudyLayers = new String[] { "Night_Sky", "Win_NightClear_Background_hills", "Win_NightClear_Background_island", "Win_NightClear_Background_mountains", "Night_Glow_background_Night", "Win_NightClear_TreeLeft", "Win_Branch_01", "Win_Branch_02", "Win_Branch_03", "Night_PartlyCloudy_01", "Night_PartlyCloudy_02", "Night_PartlyCloudy_03" };
	String[] winterNightCloudyLayers = new String[] { "Night_Sky", "Win_NightClear_Background_hills", "Win_NightClear_Background_island", "Win_NightClear_Background_mountains", "Night_Glow_background_Night", "Win_NightClear_TreeLeft", "Win_Branch_01", "Win_Branch_02", "Win_Branch_03", "Night_Cloudy_01", "Night_Cloudy_02", "Night_Cloudy_03" };
	String[] winterNightStormLayers = new String[] { "Night_Sky", "Win_NightClear_Background_hills", "Win_NightClear_Background_island", "Win_NightClear_Background_mountains", "Night_Glow_background_Night", "Win_NightClear_TreeLeft", "Win_Branch_01", "Win_Branch_02", "Win_Branch_03", "Night_StormClouds_01", "Night_StormClouds_02", "Night_StormClouds_03" };
	String[] winterNightFogLayers = new String[] { "Night_Sky", "Win_NightClear_Background_hills", "Win_NightClear_Background_island", "Win_NightClear_Background_mountains", "Night_Glow_background_Night", "Win_NightClear_TreeLeft", "Win_Branch_01", "Win_Branch_02", "Win_Branch_03", "Fog_night_01", "Fog_night_02", "Fog_night_03", "Fog_night_04", "Fog_night_05", "Fog_night_06" };
	/**
	 * Winter has its own dawn sky, while the other three seasons share Dawn_Sky.
	 */
	String[] winterDawnClearLayers = new String[] { "Win_Dawn_Sky", "Win_DawnClear_Background_hills", "Win_DawnClear_Background_island", "Win_DawnClear_Background_mountains", "Dawn_Glow_background", "Win_DawnClear_TreeLeft", "Win_Branch_01", "Win_Branch_02", "Win_Branch_03" };
	String[] winterDawnPartlyCloudyLayers = new String[] { "Win_Dawn_Sky", "Win_DawnClear_Background_hills", "Win_DawnClear_Background_island", "Win_DawnClear_Background_mountains", "Dawn_Glow_background", "Win_DawnClear_TreeLeft", "Win_Branch_01", "Win_Branch_02", "Win_Branch_03", "Dawn_PartlyCloudy_01", "Dawn_PartlyCloudy_02", "Dawn_PartlyCloudy_03" };
	String[] winterDawnCloudyLayers = new String[] { "Win_Dawn_Sky", "Win_DawnCloudy_Background_hills", "Win_DawnCloudy_Background_island", "Win_DawnCloudy_Background_mountains", "Dawn_Glow_background", "Win_DawnCloudy_TreeLeft", "Win_Branch_01", "Win_Branch_02", "Win_Branch_03", "Dawn_Cloudy_01", "Dawn_Cloudy_02", "Dawn_Cloudy_03" };
	String[] winterDawnStormLayers = new String[] { "Win_Dawn_Sky", "Win_DawnCloudy_Background_hills", "Win_DawnCloudy_Background_island", "Win_DawnCloudy_Background_mountains", "Dawn_Glow_background", "Win_DawnCloudy_TreeLeft", "Win_Branch_01", "Win_Branch_02", "Win_Branch_03", "Dawn_StormClouds_01", "Dawn_StormClouds_02", "Dawn_StormClouds_03" };
	String[] winterDawnFogLayers = new String[] { "Win_Dawn_Sky", "Win_DawnClear_Background_hills", "Win_DawnClear_Background_island", "Win_DawnClear_Background_mountains", "Dawn_Glow_background", "Win_DawnClear_TreeLeft", "Win_Branch_01", "Win_Branch_02", "Win_Branch_03", "Fog_dawn_01", "Fog_dawn_02", "Fog_dawn_03", "Fog_dawn_04", "Fog_dawn_05", "Fog_dawn_06" };
	// Weather rules indexed by the weather code of the resolved location:
	// code, sky mode, rain, snow, lightning.
	RequestState[] requestStates = new RequestState[] { this.createRule(0, 3, 1, 0, 1), this.createRule(1, 3, 3, 0, 3), this.createRule(2, 3, 2, 0, 1), this.createRule(3, 3, 3, 0, 3), this.createRule(4, 3, 2, 0, 3), this.createRule(5, 2, 2, 0, 0), this.createRule(6, 2, 2, 0, 0), this.createRule(7, 2, 0, 2, 0), this.createRule(8, 2, 1, 0, 0), this.createRule(9, 2, 1, 0, 0), this.createRule(10, 2, 2, 0, 0), this.createRule(11, 1, 1, 0, 0), this.createRule(12, 1, 1, 0, 0), this.createRule(13, 1, 0, 1, 0), this.createRule(14, 1, 0, 1, 0), this.createRule(15, 2, 0, 2, 0), this.createRule(16, 2, 0, 2, 0), this.createRule(17, 2, 2, 0, 0), this.createRule(18, 2, 2, 0, 0), this.createRule(19, 2, 0, 0, 0), this.createRule(20, 4, 0, 0, 0), this.createRule(21, 4, 0, 0, 0), this.createRule(22, 4, 0, 0, 0), this.createRule(23, 0, 0, 0, 0), this.createRule(24, 0, 0, 0, 0), this.createRule(25, 0, 0, 0, 0), this.createRule(26, 2, 0, 0, 0), this.createRule(27, 2, 0, 0, 0), this.createRule(28, 2, 0, 0, 0), this.createRule(29, 1, 0, 0, 0), this.createRule(30, 1, 0, 0, 0), this.createRule(31, 0, 0, 0, 0), this.createRule(32, 0, 0, 0, 0), this.createRule(33, 0, 0, 0, 0), this.createRule(34, 0, 0, 0, 0), this.createRule(35, 2, 2, 0, 0), this.createRule(36, 0, 0, 0, 0), this.createRule(37, 3, 0, 0, 1), this.createRule(38, 3, 0, 0, 1), this.createRule(39, 3, 0, 0, 1), this.createRule(40, 1, 1, 0, 0), this.createRule(41, 3, 0, 3, 0), this.createRule(42, 1, 0, 1, 0), this.createRule(43, 2, 0, 3, 0), this.createRule(44, 1, 0, 0, 0), this.createRule(45, 2, 2, 0, 1), this.createRule(46, 2, 0, 2, 0), this.createRule(47, 3, 0, 0, 1), this.createRule(48, 0, 0, 0, 0) };

	/**
	 * Registers 60 groups, 15 per season in spring, summer, autumn, winter order; each season has
	 * five day, five night and five dawn groups in sky order clear, partly cloudy, cloudy, storm,
	 * fog. A group's position is therefore season * 15 + daytime block * 5 + sky slot. Field
	 * initializers run before this body, so the layer arrays exist when addLayerGroup reads them.
	 */
	public WeatherScene(GameScene targetScene)
	{
		this.timeMode = 0;
		this.refreshPending = true;
		this.layersDirty = true;
		this.state = new ForecastSelector(this);
		this.layerGroups = new ArrayList<ForecastData>();
		this.flashing = false;
		this.flashLight = new Color2(-223.0F, 1077.0F, 100.0F, 0.001F);
		this.flashIntensity = 2.0F;
		this.nextFlashTimer = 0;
		// The gap between bursts is this plus a random 0 to flashDelayRange - 1 milliseconds.
		this.flashMinDelay = 1000;
		this.flashDelayRange = 3500;
		this.flashesLeft = 0;
		this.flashTimer = 0;
		this.flashOn = false;
		this.flashIndex = 0;
		// This is in milliseconds, counted down by engine.ticks in update.
		this.locationRefreshInterval = 120000;
		// The first location check and refresh run 2000 ms after construction or resetState rather
		// than after a full interval.
		this.initialLocationDelay = 2000;
		this.locationTimer = this.initialLocationDelay;
		this.lastFixTime = 0L;
		// 3600000 ms is one hour.
		this.fixMaxAge = 3600000L;
		this.hasLocation = false;
		this.pendingLocation = false;
		this.locationState = 0;
		this.location = null;
		this.cloudNodes = null;
		this.rainNodes = null;
		this.stormTimer = 0;
		this.moonFadeMs = 5000;
		this.spareCounter = 0;
		this.host = targetScene;
		// The flags per call are storm, night and nightWindow: storm only for storm sets, night
		// only for night sets, and nightWindow for night sets plus the cloudy and storm day sets,
		// so no dawn group gets the night window.
		this.addLayerGroup(this.springDayClearLayers, 0, 0, 0);
		this.addLayerGroup(this.springDayPartlyCloudyLayers, 0, 0, 0);
		this.addLayerGroup(this.springDayCloudyLayers, 0, 0, 1);
		this.addLayerGroup(this.springDayStormLayers, 1, 0, 1);
		this.addLayerGroup(this.springDayFogLayers, 0, 0, 0);
		this.addLayerGroup(this.springNightClearLayers, 0, 1, 1);
		this.addLayerGroup(this.springNightPartlyCloudyLayers, 0, 1, 1);
		this.addLayerGroup(this.springNightCloudyLayers, 0, 1, 1);
		this.addLayerGroup(this.springNightStormLayers, 1, 1, 1);
		this.addLayerGroup(this.springNightFogLayers, 0, 1, 1);
		this.addLayerGroup(this.springDawnClearLayers, 0, 0, 0);
		this.addLayerGroup(this.springDawnPartlyCloudyLayers, 0, 0, 0);
		this.addLayerGroup(this.springDawnCloudyLayers, 0, 0, 0);
		this.addLayerGroup(this.springDawnStormLayers, 1, 0, 0);
		this.addLayerGroup(this.springDawnFogLayers, 0, 0, 0);
		this.addLayerGroup(this.summerDayClearLayers, 0, 0, 0);
		this.addLayerGroup(this.summerDayPartlyCloudyLayers, 0, 0, 0);
		this.addLayerGroup(this.summerDayCloudyLayers, 0, 0, 1);
		this.addLayerGroup(this.summerDayStormLayers, 1, 0, 1);
		this.addLayerGroup(this.summerDayFogLayers, 0, 0, 0);
		this.addLayerGroup(this.summerNightClearLayers, 0, 1, 1);
		this.addLayerGroup(this.summerNightPartlyCloudyLayers, 0, 1, 1);
		this.addLayerGroup(this.summerNightCloudyLayers, 0, 1, 1);
		this.addLayerGroup(this.summerNightStormLayers, 1, 1, 1);
		this.addLayerGroup(this.summerNightFogLayers, 0, 1, 1);
		this.addLayerGroup(this.summerDawnClearLayers, 0, 0, 0);
		this.addLayerGroup(this.summerDawnPartlyCloudyLayers, 0, 0, 0);
		this.addLayerGroup(this.summerDawnCloudyLayers, 0, 0, 0);
		this.addLayerGroup(this.summerDawnStormLayers, 1, 0, 0);
		this.addLayerGroup(this.summerDawnFogLayers, 0, 0, 0);
		this.addLayerGroup(this.autumnDayClearLayers, 0, 0, 0);
		this.addLayerGroup(this.autumnDayPartlyCloudyLayers, 0, 0, 0);
		this.addLayerGroup(this.autumnDayCloudyLayers, 0, 0, 1);
		this.addLayerGroup(this.autumnDayStormLayers, 1, 0, 1);
		this.addLayerGroup(this.autumnDayFogLayers, 0, 0, 0);
		this.addLayerGroup(this.autumnNightClearLayers, 0, 1, 1);
		this.addLayerGroup(this.autumnNightPartlyCloudyLayers, 0, 1, 1);
		this.addLayerGroup(this.autumnNightCloudyLayers, 0, 1, 1);
		// Example: this group sits at position 38, autumn (2) * 15 + night block (1) * 5 + storm
		// slot (3).
		this.addLayerGroup(this.autumnNightStormLayers, 1, 1, 1);
		this.addLayerGroup(this.autumnNightFogLayers, 0, 1, 1);
		this.addLayerGroup(this.autumnDawnClearLayers, 0, 0, 0);
		this.addLayerGroup(this.autumnDawnPartlyCloudyLayers, 0, 0, 0);
		this.addLayerGroup(this.autumnDawnCloudyLayers, 0, 0, 0);
		this.addLayerGroup(this.autumnDawnStormLayers, 1, 0, 0);
		this.addLayerGroup(this.autumnDawnFogLayers, 0, 0, 0);
		this.addLayerGroup(this.winterDayClearLayers, 0, 0, 0);
		this.addLayerGroup(this.winterDayPartlyCloudyLayers, 0, 0, 0);
		this.addLayerGroup(this.winterDayCloudyLayers, 0, 0, 1);
		this.addLayerGroup(this.winterDayStormLayers, 1, 0, 1);
		this.addLayerGroup(this.winterDayFogLayers, 0, 0, 0);
		this.addLayerGroup(this.winterNightClearLayers, 0, 1, 1);
		this.addLayerGroup(this.winterNightPartlyCloudyLayers, 0, 1, 1);
		this.addLayerGroup(this.winterNightCloudyLayers, 0, 1, 1);
		this.addLayerGroup(this.winterNightStormLayers, 1, 1, 1);
		this.addLayerGroup(this.winterNightFogLayers, 0, 1, 1);
		this.addLayerGroup(this.winterDawnClearLayers, 0, 0, 0);
		this.addLayerGroup(this.winterDawnPartlyCloudyLayers, 0, 0, 0);
		this.addLayerGroup(this.winterDawnCloudyLayers, 0, 0, 0);
		this.addLayerGroup(this.winterDawnStormLayers, 1, 0, 0);
		this.addLayerGroup(this.winterDawnFogLayers, 0, 0, 0);
		// Reads host.settingsHolder, so it must stay after host is assigned; it also marks both
		// refresh flags so the first update selects and shows a group.
		this.resetState();
	}

	/**
	 * Builds one weather rule. update looks rules up by array position, not by this index, so each
	 * rule's code must equal its position in requestStates, as it does for codes 0 to 48. Sky
	 * values 0 to 4 follow the clear, partly cloudy, cloudy, storm, fog order of the layer sets;
	 * rain, snow and lightning are copied to the selector as given, and this class only tests
	 * whether they are above 0.
	 */
	private RequestState createRule(int targetIndex, int skyMode, int rainMode, int snowMode, int lightningMode)
	{
		RequestState ruleState = new RequestState(this);
		ruleState.index = targetIndex;
		ruleState.sky = skyMode;
		ruleState.rain = rainMode;
		ruleState.snow = snowMode;
		ruleState.lightning = lightningMode;
		return ruleState;
	}

	/**
	 * Appends a group and numbers it by its list position; stormFlag and nightFlag are stored as
	 * ints, while nightWindowFlag becomes a boolean that is true only for exactly 1.
	 */
	private ForecastData addLayerGroup(String[] layers, int stormFlag, int nightFlag, int nightWindowFlag)
	{
		ForecastData forecastData = new ForecastData(this);
		forecastData.index = this.layerGroups.size();
		forecastData.layers = layers;
		forecastData.stormy = stormFlag;
		forecastData.night = nightFlag;
		forecastData.nightWindow = nightWindowFlag == 1;
		this.layerGroups.add(forecastData);
		return forecastData;
	}

	/**
	 * Unloads the base texture of each named layer that exists in the scene; names without a node,
	 * material or texture are skipped. Each found node's material is cast to WeatherSky, so a node
	 * with another material type would throw ClassCastException.
	 */
	private static void unloadLayers(Scene scene, String[] layerNames)
	{
		for (int layerIndex = 0; layerIndex < layerNames.length; layerIndex++)
		{
			SceneNode layerNode = scene.findNode(layerNames[layerIndex]);

			if (layerNode != null)
			{
				WeatherSky material = (WeatherSky) layerNode.getMaterial();

				if (material != null && material.baseTexture != null)
				{
					material.baseTexture.unload();
				}
			}
		}
	}

	/**
	 * Shows or hides one layer by its position in the list; an index outside the list, such as a
	 * moon index past 14, is ignored rather than thrown.
	 */
	private static void setLayerVisible(Scene scene, String[] layerNames, int layerIndex, boolean visible)
	{
		if (layerIndex >= layerNames.length || layerIndex < 0)
		{
			return;
		}

		SceneNode layerNode = scene.findNode(layerNames[layerIndex]);

		if (layerNode != null)
		{
			layerNode.setVisible(visible);
		}
	}

	/**
	 * Sets every named layer that exists; names the scene lacks are skipped, so a list may name
	 * layers that a given scene doesn't contain.
	 */
	private static void setLayersVisible(Scene scene, String[] layerNames, boolean visible)
	{
		for (int layerIndex = 0; layerIndex < layerNames.length; layerIndex++)
		{
			SceneNode layerNode = scene.findNode(layerNames[layerIndex]);

			if (layerNode != null)
			{
				layerNode.setVisible(visible);
			}
		}
	}

	/**
	 * Puts every moon layer at depth offset 5000, gives each _01 cloud layer -2000, and gives the
	 * _02 and _03 layers 0, cycling through depthValues by cloud index mod 3. It is static and
	 * depends only on the scene passed in.
	 */
	public static void initLayerOffsets(Scene scene)
	{
		if (moonLayers != null && scene != null)
		{
			for (int layerIndex = 0; layerIndex < moonLayers.length; layerIndex++)
			{
				scene.setDepthOffset(moonLayers[layerIndex], 5000);
			}
		}

		int depthIndex = 0;
		// Example: index 3, Day_Cloudy_01, arrives after depthIndex has wrapped back to 0 and gets
		// -2000; index 4 gets 0.
		int[] depthValues = new int[] { -2000, 0, 0 };

		for (int layerIndex = 0; layerIndex < cloudLayers.length; layerIndex++)
		{
			scene.setDepthOffset(cloudLayers[layerIndex], depthValues[depthIndex]);
			++depthIndex;

			if (depthIndex >= 3)
			{
				depthIndex = 0;
			}
		}
	}

	/**
	 * Rebuilds the visible set from the selector's current group; it is the only method that
	 * clears layersDirty and that enables or disables snowScene.
	 */
	private void applyVisibility()
	{
		ForecastSelector targetSelector = this.state;
		// Visibility is rebuilt from scratch. Everything is hidden, and the textures of all group,
		// lightning and moon layers are unloaded, before the current group is shown. This also cuts
		// off a bolt that is mid-burst.
		this.hideAllLayers(this.host.scene);
		Scene scene = this.host.scene;

		for (int layerGroupIndex = 0; layerGroupIndex < this.layerGroups.size(); layerGroupIndex++)
		{
			ForecastData forecastData = this.layerGroups.get(layerGroupIndex);

			if (forecastData.layers != null)
			{
				// Unloading covers every group, including the one about to be shown, so its
				// textures are released too; rain and window textures are not unloaded here.
				unloadLayers(scene, forecastData.layers);
			}
		}

		unloadLayers(scene, lightningLayers);
		unloadLayers(scene, moonLayers);

		// Runs after the hide and unload passes, so only the selected group ends up visible.
		if (targetSelector.current.layers != null)
		{
			setLayersVisible(this.host.scene, targetSelector.current.layers, true);
		}

		if (targetSelector.current.nightWindow)
		{
			setLayersVisible(this.host.scene, nightWindowLayers, true);
		}
		else
		{
			setLayersVisible(this.host.scene, dayWindowLayers, true);
		}

		// moonPhase is -1 whenever the current group's night flag is 0, so moons appear only with
		// night groups.
		if (targetSelector.moonPhase >= 0)
		{
			setLayerVisible(this.host.scene, moonLayers, targetSelector.moonPhase * 3 + this.host.settingsHolder.settings.moonSize, true);
		}

		// Must follow the group being shown, because every group lists three branch layers that
		// this hides again when branch visibility (objectVisible[2]) is off.
		if (!this.host.settingsHolder.settings.objectVisible[2])
		{
			setLayersVisible(this.host.scene, branchLayers, false);
		}

		// Lightning layers stay hidden here; update reveals them one at a time during bursts.
		if (targetSelector.rain > 0)
		{
			setLayersVisible(this.host.scene, rainLayers, true);
		}

		// snowScene may be null; when present, its enabled flag follows the snow value both on and
		// off.
		if (this.host.snowScene != null)
		{
			this.host.snowScene.enabled = targetSelector.snow > 0;
		}

		this.layersDirty = false;
	}

	/**
	 * Caches the cloud and rain materials that update scrolls and applies the default wrap mode to
	 * each base texture, then resets state so the next update reselects and reshows layers. update
	 * iterates these arrays, so this must run before the camera first enters the range where
	 * update animates.
	 */
	public final void onLoadAssets()
	{
		this.cloudNodes = new WeatherSky[cloudLayers.length];

		for (int cloudIndex = 0; cloudIndex < cloudLayers.length; cloudIndex++)
		{
			SceneNode cloudNode = this.host.scene.findNode(cloudLayers[cloudIndex]);

			if (cloudNode != null)
			{
				this.cloudNodes[cloudIndex] = (WeatherSky) cloudNode.getMaterial();

				// A found node is expected to carry a WeatherSky material; only its texture may be
				// absent.
				if (this.cloudNodes[cloudIndex].baseTexture != null)
				{
					this.cloudNodes[cloudIndex].baseTexture.applyDefaultWrap();
				}
			}
		}

		this.rainNodes = new WeatherSky[rainLayers.length];

		for (int rainIndex = 0; rainIndex < rainLayers.length; rainIndex++)
		{
			SceneNode rainNode = this.host.scene.findNode(rainLayers[rainIndex]);

			if (rainNode != null)
			{
				this.rainNodes[rainIndex] = (WeatherSky) rainNode.getMaterial();

				if (this.rainNodes[rainIndex].baseTexture != null)
				{
					this.rainNodes[rainIndex].baseTexture.applyDefaultWrap();
				}
			}
		}

		this.resetState();
	}

	/**
	 * snowScene and the branch override are left alone here; applyVisibility sets those.
	 */
	public final void hideAllLayers(Scene scene)
	{
		// Covers every registered group, not just the current one, so the previous group's layers
		// are hidden whatever it was.
		for (int layerGroupIndex = 0; layerGroupIndex < this.layerGroups.size(); layerGroupIndex++)
		{
			ForecastData forecastData = this.layerGroups.get(layerGroupIndex);

			if (forecastData.layers != null)
			{
				setLayersVisible(scene, forecastData.layers, false);
			}
		}

		setLayersVisible(scene, lightningLayers, false);
		setLayersVisible(scene, rainLayers, false);
		setLayersVisible(scene, moonLayers, false);
		setLayersVisible(scene, nightWindowLayers, false);
		setLayersVisible(scene, dayWindowLayers, false);
	}

	/**
	 * Accepts an entry only when its code is 0 or more. It then records the time on
	 * SystemClock.uptimeMillis, the clock update ages fixes against, and requests a refresh that
	 * applies the entry's rule. A negative code leaves the previous location and weather
	 * untouched. Either way locationState returns to 0, so the next timer expiry can start another
	 * check.
	 */
	final void setLocation(Entry locationEntry)
	{
		if (locationEntry.code >= 0)
		{
			this.location = locationEntry;
			this.hasLocation = true;
			this.pendingLocation = true;
			this.refreshPending = true;
			this.lastFixTime = SystemClock.uptimeMillis();
		}

		this.locationState = 0;
	}

	/**
	 * Runs once per frame: counts down locationTimer, advances the location state machine,
	 * recomputes the selector when refreshPending is set, rebuilds visibility when layersDirty is
	 * set, and only inside the camera range animates lightning, clouds and rain. Every timer
	 * subtracts engine.ticks, so a longer frame advances them further.
	 */
	public final void update()
	{
		boolean refreshFromSource = false;
		this.locationTimer -= this.host.engine.ticks;

		// Example: with ticks of 16 the 120000 ms interval expires after about 7500 frames; each
		// expiry refreshes the selector in either mode but asks for a location only in
		// current-time mode.
		if (this.locationTimer < 0)
		{
			this.locationTimer = this.locationRefreshInterval;
			refreshFromSource = true;
			this.refreshPending = true;
		}

		switch (this.locationState)
		{
			case 0:
				// A check runs only on a timer expiry in current-time mode.
				if (refreshFromSource && this.timeMode == 1)
				{
					boolean recentFix = true;

					// A fix counts as recent only if one exists and is no older than fixMaxAge;
					// for example, a fix taken 3700000 ms ago is stale.
					if (this.lastFixTime == 0L)
					{
						recentFix = false;
					}
					else if (this.lastFixTime + this.fixMaxAge < SystemClock.uptimeMillis())
					{
						recentFix = false;
					}

					// The non-short-circuit & evaluates both sides and gives the same result as
					// &&: a lookup starts unless there is both a recent fix and a stored location.
					if (!(recentFix & this.hasLocation))
					{
						this.locationState = 1;
					}
				}

				break;

			// State 1 lasts one frame: with a fix the geocode lookup starts and the state becomes
			// 2, otherwise the machine returns to 0 and waits for the next timer expiry.
			case 1:
				Log.e("Weather", "LOCATION STATE : " + this.host.sceneAnimator.hasFix + "; " + this.host.sceneAnimator.latitude + ", " + this.host.sceneAnimator.longitude);
				if (this.host.sceneAnimator.hasFix)
				{
					// Set before the thread starts, so later frames stay in state 2 and start no
					// second lookup until setLocation or resetState clears it.
					this.locationState = 2;
					double locationLatitude = this.host.sceneAnimator.latitude;
					double locationLongitude = this.host.sceneAnimator.longitude;
					(new Thread(new GeocodeTask(this, locationLatitude, locationLongitude))).start();
				}
				else
				{
					this.locationState = 0;
				}

				break;

			// State 2 waits here; nothing in update leaves it.
			default:
				break;
		}

		if (this.refreshPending)
		{
			ForecastSelector targetSelector = this.state;
			ConfigValues localSettings = this.host.settingsHolder.settings;

			// Settings mode: season, daytime and sky come straight from the settings, and weather
			// 1 maps to rain, 2 to rain with lightning, 3 to snow and 4 to the fog sky. This
			// branch never sets layersDirty, so the visible layers follow these values only once
			// resetState or the constructor has marked them dirty.
			if (this.timeMode == 0)
			{
				targetSelector.seasonIndex = localSettings.season;
				targetSelector.daytimeIndex = localSettings.daytime;
				targetSelector.skyIndex = localSettings.sky;

				if (localSettings.weather == 4)
				{
					targetSelector.skyIndex = 4;
				}

				targetSelector.select();
				// The three weather values are cleared on each refresh, so a weather setting with
				// no case here leaves all of them off.
				targetSelector.rain = 0;
				targetSelector.lightning = 0;
				targetSelector.snow = 0;
				switch (localSettings.weather)
				{
					case 1:
						targetSelector.rain = 1;
						break;

					case 2:
						targetSelector.rain = 1;
						targetSelector.lightning = 1;
						break;

					case 3:
						targetSelector.snow = 1;
						break;

					default:
						break;
				}
			}
			else
			{
				// Current-time mode: season and daytime come from the device clock, and sky and
				// weather come from the last applied location rule.
				int layerChanged = 0;
				Calendar currentCalendar = Calendar.getInstance();
				int monthValue = currentCalendar.get(Calendar.MONTH);
				int dayValue = currentCalendar.get(Calendar.DAY_OF_MONTH);
				int hourValue = currentCalendar.get(Calendar.HOUR_OF_DAY);
				int minuteValue = currentCalendar.get(Calendar.MINUTE);
				int seasonIndex = 3;
				// Calendar.MONTH counts from 0, so March 1 is 201 and May 31 is 431: March to May
				// give 0, June to August 1, September to November 2, and December to February stay
				// at 3. Example: April 15 is 315, inside 200..431, so season 0.
				int monthDayValue = monthValue * 100 + dayValue;

				if (monthDayValue >= 200 && monthDayValue <= 431)
				{
					seasonIndex = 0;
				}
				else if (monthDayValue >= 500 && monthDayValue <= 731)
				{
					seasonIndex = 1;
				}
				else if (monthDayValue >= 800 && monthDayValue <= 1031)
				{
					seasonIndex = 2;
				}

				// Per season: morning and evening twilight windows as HHMM.
				int[] timeWindows = new int[] { 500, 700, 1730, 2030, 500, 700, 1900, 2100, 600, 800, 1630, 1930, 600, 800, 1540, 1800 };
				int dayPhaseIndex = 1;
				// Times are compared as HHMM integers: phase 2 inside either window, 0 between the
				// windows, and 1 before the morning window or after the evening one. Example in
				// spring: 12:00 gives 1200, past the morning end of 700 and before 1730, so phase
				// 0; 22:00 gives 2200, past 2030, so 1; 06:15 gives 615, inside 500..700, so 2.
				int hourMinuteValue = hourValue * 100 + minuteValue;
				int baseIndex = seasonIndex * 4;

				if (hourMinuteValue >= timeWindows[baseIndex] && hourMinuteValue <= timeWindows[baseIndex + 1] || hourMinuteValue >= timeWindows[baseIndex + 2] && hourMinuteValue <= timeWindows[baseIndex + 3])
				{
					dayPhaseIndex = 2;
				}
				else if (hourMinuteValue > timeWindows[baseIndex + 1])
				{
					// Shifts to the evening pair so timeWindows[baseIndex] is the evening start; a
					// time at or past it that missed the evening window lies after that window and
					// keeps phase 1.
					baseIndex += 2;

					if (hourMinuteValue < timeWindows[baseIndex])
					{
						dayPhaseIndex = 0;
					}
				}

				// Only a change in season or phase marks layers dirty; sky and weather keep their
				// values until a location rule replaces them.
				if (dayPhaseIndex != targetSelector.daytimeIndex || seasonIndex != targetSelector.seasonIndex)
				{
					targetSelector.seasonIndex = seasonIndex;
					targetSelector.daytimeIndex = dayPhaseIndex;
					layerChanged = 1;
				}

				if (this.pendingLocation)
				{
					this.pendingLocation = false;

					// The bounds check keeps a code past 48 from indexing beyond the 49 rules;
					// such a code leaves sky and weather unchanged.
					if (this.location != null && this.location.code >= 0 && this.location.code < this.requestStates.length)
					{
						RequestState requestState = this.requestStates[this.location.code];
						targetSelector.skyIndex = requestState.sky;
						targetSelector.rain = requestState.rain;
						targetSelector.snow = requestState.snow;
						targetSelector.lightning = requestState.lightning;
						layerChanged = 1;
					}
				}

				// Snow always forces the winter groups. Because this runs after the comparison
				// above, on a non-winter date the next refresh sees the computed season differ
				// from 3 and marks layers dirty again.
				if (targetSelector.snow > 0)
				{
					targetSelector.seasonIndex = 3;
				}

				// select runs on every refresh in this mode even when nothing changed, but layers
				// are rebuilt only when layerChanged is set.
				targetSelector.select();
				if (layerChanged != 0)
				{
					this.layersDirty = true;
				}
			}

			// Runs in both modes after select, so the moon follows the group just selected and
			// picks up the current moon setting on each refresh.
			if (targetSelector.current.night > 0)
			{
				targetSelector.moonPhase = localSettings.moon;
			}
			else
			{
				targetSelector.moonPhase = -1;
			}

			this.refreshPending = false;
		}

		// Runs after the refresh, so a newly selected group is shown in the same frame.
		if (this.layersDirty)
		{
			this.applyVisibility();
		}

		// Cloud scrolling, rain and lightning advance only while the camera position lies in 0.25..0.5;
		// outside that range they hold still. Layer selection above still runs.
		if (this.host.cameraController.position < 0.25 || this.host.cameraController.position > 0.5F)
		{
			return;
		}

		ForecastSelector targetSelector = this.state;

		if (targetSelector != null)
		{
			// Bursts run only while the selector's lightning value is above 0.
			if (targetSelector.lightning > 0)
			{
				this.nextFlashTimer -= this.host.engine.ticks;

				if (this.nextFlashTimer < 0)
				{
					// Starts a burst: a random one of the five layers is shown at once, 1 to 9
					// toggles follow, and the next burst comes 1000 to 4499 ms later.
					this.nextFlashTimer = this.flashMinDelay + RandomUtils.random.nextInt(this.flashDelayRange);
					this.flashesLeft = RandomUtils.random.nextInt(9) + 1;
					this.flashTimer = 0;
					this.flashOn = false;
					this.flashIndex = RandomUtils.random.nextInt(5);
					setLayerVisible(this.host.scene, lightningLayers, this.flashIndex, true);
				}

				if (this.flashesLeft > 0)
				{
					this.flashTimer -= this.host.engine.ticks;

					if (this.flashTimer <= 0)
					{
						this.flashing = true;
						this.flashesLeft--;

						// A lit phase ends: the bolt is hidden for 1 to 120 ms with a dim
						// intensity of 1.0 to 1.3.
						if (this.flashOn)
						{
							this.flashTimer = RandomUtils.random.nextInt(120) + 1;
							this.flashIntensity = 1.0F + 0.3F * RandomUtils.random.nextFloat();
							setLayerVisible(this.host.scene, lightningLayers, this.flashIndex, false);
						}
						else
						{
							this.flashTimer = RandomUtils.random.nextInt(60) + 1;
							// Brightness falls as the burst runs down. Example: with 5 toggles
							// left the factor is 0.9, and a random draw of 0.5 gives 0.5 + 0.5 =
							// 1.0, so the intensity is 0.9 * 1.0 + 1 = 1.9; with 0 left it can
							// reach at most 0.4 * 1.5 + 1 = 1.6.
							float intensityFactor = (this.flashesLeft + 4) * 0.1F;
							this.flashIntensity = 0.5F + 1.0F * RandomUtils.random.nextFloat();
							this.flashIntensity = intensityFactor * this.flashIntensity + 1.0F;

							// A bolt always shows over groups without the night window, but over
							// night-window groups only when the intensity exceeds 1.5; an
							// intensity of 1.2 keeps it hidden there while the rest of the flash
							// state still updates.
							boolean shouldShowFlash = this.flashIntensity > 1.5F || !targetSelector.current.nightWindow;
							setLayerVisible(this.host.scene, lightningLayers, this.flashIndex, shouldShowFlash);
						}

						this.flashOn = !this.flashOn;
					}

					// Checked in the same frame as the last toggle, so the final lit phase is
					// hidden at once and the burst resets its outputs.
					if (this.flashesLeft == 0)
					{
						setLayerVisible(this.host.scene, lightningLayers, this.flashIndex, false);
						this.flashing = false;
						this.flashIntensity = 1.0F;
					}
				}
			}

			// Cycles 0..2 across the cloud nodes and is then reused, without a reset, as the 0..1
			// selector in the rain loop.
			int parallaxIndex = 0;
			// Example: engine.ticks 16 with cloudSpeed 1 moves a _01 cloud layer by 16 * 6.25E-6 =
			// 1.0E-4 per frame, _02 by half that and _03 by a quarter.
			float scaledDelta = this.host.engine.ticks * targetSelector.cloudSpeed;

			for (int cloudNodeIndex = 0; cloudNodeIndex < this.cloudNodes.length; cloudNodeIndex++)
			{
				WeatherSky cloudNode = this.cloudNodes[cloudNodeIndex];

				if (cloudNode != null)
				{
					// Only the first baseColor component advances; a cloudSpeed of 0 leaves it
					// unchanged.
					cloudNode.baseColor[0] = cloudNode.baseColor[0] + WeatherScene.parallaxSpeeds[parallaxIndex] * scaledDelta;
				}

				++parallaxIndex;

				if (parallaxIndex >= 3)
				{
					parallaxIndex = 0;
				}

			}

			// The rain scroll ignores cloudSpeed and the rain value, so it advances whenever the
			// camera is in range, whether or not the rain layers are visible.
			float rainDelta = this.host.engine.ticks * 0.9F;

			for (int rainNodeIndex = 0; rainNodeIndex < this.rainNodes.length; rainNodeIndex++)
			{
				WeatherSky rainNode = this.rainNodes[rainNodeIndex];

				if (rainNode != null)
				{
					if (parallaxIndex == 0)
					{
						// Example: engine.ticks 16 gives rainDelta 14.4, so baseColor[0] grows by
						// 0.0036 and baseColor[1] drops by 0.0288 per frame. The other branch
						// moves 1.9 times as far.
						rainNode.baseColor[0] = rainNode.baseColor[0] + 1.0F * rainDelta / 4000.0F;
						rainNode.baseColor[1] = rainNode.baseColor[1] + -rainDelta * 1.0F / 500.0F;
					}
					else
					{
						rainNode.baseColor[0] = rainNode.baseColor[0] + 1.9F * rainDelta / 4000.0F;
						rainNode.baseColor[1] = rainNode.baseColor[1] + -rainDelta * 1.9F / 500.0F;
					}

				}

				++parallaxIndex;

				if (parallaxIndex >= 2)
				{
					parallaxIndex = 0;
				}
			}

		}
	}

	/**
	 * Rereads the weatherAuto setting into timeMode and restarts the cycle: the first location
	 * check comes after initialLocationDelay, and the next update recomputes and reshows
	 * everything. locationState returns to 0 even if a lookup thread is still running, so the next
	 * check can start another. In current-time mode with a stored location, the pending flag makes
	 * that location's rule apply again without a new lookup.
	 */
	public final void resetState()
	{
		this.timeMode = this.host.settingsHolder.settings.weatherAuto ? 1 : 0;

		if (this.timeMode == 1 && this.hasLocation)
		{
			this.pendingLocation = true;
		}

		this.locationTimer = this.initialLocationDelay;
		this.refreshPending = true;
		this.layersDirty = true;
		this.locationState = 0;
	}
}
