/*
 * Preference screen that shows one of two pickers, chosen by an integer carried as a string extra.
 * Mode 1 lists the flags in two categories and saves the one tapped; mode 2 shows visibility
 * checkboxes for the scene objects. A missing or unparsable extra leaves mode at -1, and that or
 * any other value gives an empty screen. The PreferenceManager is pointed at Config.NAME, so
 * checkbox entries land in the store that Config reads. The static flag arrays and the object
 * arrays must each stay aligned by index.
 */
package com.tallevan.myloghome;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.a.prefs.PreferenceBuilder;

import java.util.Objects;

public class WSettingsSub extends PreferenceActivity implements Preference.OnPreferenceClickListener {

	PreferenceManager preferenceManager;
	/**
	 * Stays -1 when the extra is missing, since parseInt(null) throws NumberFormatException, or
	 * when the extra is not numeric.
	 */
	int mode = -1;
	Config config;
    ConfigValues settings;

    @Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String s = intent.getStringExtra("com.tallevan.myloghome.MESSAGE");
		try {
			mode = Integer.parseInt(s);
		} catch (NumberFormatException e) {
		}

		// These are static fields, so they affect every preference that PreferenceBuilder creates
		// afterwards. Colours are ARGB.
		PreferenceBuilder.titleColored = true;
		PreferenceBuilder.titleColor = 0xFF000000;
		PreferenceBuilder.summaryColored = true;
		PreferenceBuilder.summaryColor = 0xFF202020;
		PreferenceBuilder.dialogTitleColored = false;
		PreferenceBuilder.dialogTitleColor = 0xFFFFFFFF;

		preferenceManager = getPreferenceManager();
		// Must be set before getSharedPreferences, so that the store returned is the one Config
		// uses.
		preferenceManager.setSharedPreferencesName(Config.NAME);
		SharedPreferences sharedPreferences = preferenceManager.getSharedPreferences();

        config = new Config(sharedPreferences);
        // Snapshot of every setting taken when the screen opens; a flag tap saves all fields of
        // this snapshot.
        settings = new ConfigValues(Objects.requireNonNull(config));
		config.loadFrom(settings);

		PreferenceScreen prefsScreen = preferenceManager.createPreferenceScreen(this);

        switch (mode) {
            default:
                break;
            case 1:
                PreferenceCategory categoryFlags1 = new PreferenceCategory(this);
                categoryFlags1.setTitle(R.string.cflags1_t);
                prefsScreen.addPreference(categoryFlags1);

                // The first loop adds group-0 flags and the second adds group-1 flags. Each key is
                // "flag" plus the array index, so onPreferenceClick can recover the index; for
                // example "Game over" is index 11, shows in the second category and has key
                // "flag11".
                for (int i = 0; i < flagIcons.length; i++) {
                    if (flagGroupSecond[i] == 0) {
                        PreferenceBuilder.createIconPreferenceFromStrings(this, categoryFlags1, "flag" + String.valueOf(i), flagNames[i], null, loadDrawable(flagIcons[i]), this);
                    }
                }
                PreferenceCategory categoryFlags2 = new PreferenceCategory(this);
                categoryFlags2.setTitle(R.string.cflags2_t);
                prefsScreen.addPreference(categoryFlags2);
                for (int i = 0; i < flagIcons.length; i++) {
                    if (flagGroupSecond[i] != 0) {
                        PreferenceBuilder.createIconPreferenceFromStrings(this, categoryFlags2, "flag" + String.valueOf(i), flagNames[i], null, loadDrawable(flagIcons[i]), this);
                    }
                }
                break;
            case 2:
                addObjectPreferences(prefsScreen);
                break;
        }
        setPreferenceScreen(prefsScreen);
		
	}

	/**
	 * Keys "HObjs" plus the index match ConfigValues.sObjects plus the index, so each checkbox's
	 * stored entry is the one Config.loadFrom reads.
	 */
	private void addObjectPreferences(PreferenceScreen prefsScreen) {
		PreferenceCategory category = new PreferenceCategory(this);
		category.setTitle(R.string.pc_hobjs_tit);
		prefsScreen.addPreference(category);
		for (int i = 0; i < objectTitles.length; i++) {
			PreferenceBuilder
					.createIconCheckBoxPreference(this, category, "HObjs" + String.valueOf(i), objectTitles[i], loadDrawable(objectIcons[i]),
							this);
		}
	}

	/**
	 * Falls back to R.drawable.m_0 when the id has no drawable.
	 */
	private Drawable loadDrawable(int id) {
		Drawable d;
		try {
			d = getResources().getDrawable(id);
		} catch (Resources.NotFoundException e) {
			d = getResources().getDrawable(R.drawable.m_0);
		}
		return d;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		switch (mode) {
            default:
                return false;
            case 1:
                // keys are "flag" followed by the flag index
                int flagIndex = -1;
                try {
                    // Drops the four-character "flag" prefix; for example "flag28" gives 28. A
                    // non-numeric rest leaves -1, and nothing is saved.
                    flagIndex = Integer.parseInt(key.substring(4));
                } catch (NumberFormatException e) {
                }
                if (flagIndex >= 0) {
                    settings.flag = flagIndex;
                    config.save(settings);
                    // Closes the screen once the flag is stored.
                    finish();
                }
                return true;
        }
	}

	/**
	 * flagIcons, flagNames and flagGroupSecond are parallel, with 41 entries each, and the stored
	 * flag is an index into them. The default flag 28 is in the second category.
	 */
	static final int[] flagIcons = new int[] {
			R.drawable.australian_m,
			R.drawable.austria_m,
			R.drawable.belgium_m,
			R.drawable.brasil_m,
			R.drawable.canada_m,
			R.drawable.czechrepublic_m,
			R.drawable.denmark_m,
			R.drawable.egypt_m,
			R.drawable.eu_m,
			R.drawable.finland_m,
			R.drawable.france_m,
			R.drawable.gameover_m,
			R.drawable.germany_m,
			R.drawable.greek_m,
			R.drawable.china_m,
			R.drawable.india_m,
			R.drawable.indonesia_m,
			R.drawable.ireland_m,
			R.drawable.israel_m,
			R.drawable.italy_m,
			R.drawable.japan_m,
			R.drawable.meme_m,
			R.drawable.mexico_m,
			R.drawable.netherlands_m,
			R.drawable.newzeland_m,
			R.drawable.norway_m,
			R.drawable.pirate_m,
			R.drawable.poland_m,
			R.drawable.ravens_m,
			R.drawable.russia_m,
			R.drawable.saudiarabia_m,
			R.drawable.singapore_m,
			R.drawable.slovakia_m,
			R.drawable.smile_m,
			R.drawable.southkorea_m,
			R.drawable.spain_m,
			R.drawable.sweden_m,
			R.drawable.switzerland_m,
			R.drawable.turkey_m,
			R.drawable.unitedkingdom_m,
			R.drawable.usa_m,
	};
	static String[] flagNames = new String[] {
			"Australian", "Austria", "Belgium", "Brasil",
			"Canada", "Czech Republic", "Denmark", "Egypt", "EU", "Finland",
			"France", "Game over", "Germany", "Greek", "China", "India",
			"Indonesia", "Ireland", "Israel", "Italy", "Japan", "Meme", "Mexico", "Netherlands",
            "Newzeland", "Norway", "Pirate", "Poland", "Ravens", "Russia",
			"Saudi Arabia", "Singapore", "Slovakia", "Smile", "South Korea",
			"Spain", "Sweden", "Switzerland", "Turkey", "Unitedkingdom",
			"USA"
	};
	// 1 marks flags shown in the second category
	static int[] flagGroupSecond = {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			1,
			0, 0, 0, 0, 0, 0, 0, 0, 0,
			1,
			0, 0, 0, 0,
			1,
			0,
			1,
			0, 0, 0, 0,
			1,
			0, 0, 0, 0, 0, 0, 0
	};

	/**
	 * Seventeen entries, in the same order as objectTitles.
	 */
	public static String[] objectKeys = new String[] {
        "x1", "x2", "xx", "A_Relax_Boat_01",
        "H_Work_wine_01", "x4", "x7", "x5",
        "H_Enter_Magazines_01", "x3",
        "H_Enter_Shelf_items_01", "H_Banana_tree_01",
        "x6", "Pic_05", "A_Work_Chair_01",
        "H_Work_bin_01", "H_Work_Flower_01"
    };
	/**
	 * Its length sizes ConfigValues.objectVisible and the checkbox loop, so objectIcons must have
	 * an entry for each title; both hold 17.
	 */
	public static String[] objectTitles = new String[] {
			"Spider webs", "Spiders", "Tree behind the window", "Boat",
			"Boatle of wine", "Children's dravings", "Globe", "Small picture",
			"Magazines in the table", "Cats statues", "Shelf items", "Banana tree",
			"Coat rack", "Picture on easel", "Office chair",
			"Trash bin", "Yellow flower"
	};
	static int[] objectIcons = new int[] {
			R.drawable.spiderwebs, R.drawable.spiders,
			R.drawable.treebehindthewindow, R.drawable.boat,
			R.drawable.boatleofwine, R.drawable.picturesonpole,
			R.drawable.globe, R.drawable.smallpicture,
			R.drawable.magazinesinthetalbe, R.drawable.catsstatues,
			R.drawable.shelfitems,
            R.drawable.bananatree,
			R.drawable.coatrack, R.drawable.pictureonesel, R.drawable.officechair,
			R.drawable.trashbin, R.drawable.yellowflower
	};

}
