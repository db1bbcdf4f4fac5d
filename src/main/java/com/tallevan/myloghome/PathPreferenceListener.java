/*
 * Reacts to shared preference changes. A key matching one of the picture ids stores that picture's
 * path in the settings and marks textures dirty; the key "keyUpdateCount" flags a rebuild on the
 * owner renderer's scene, which may be a different renderer from outer.
 */
package com.tallevan.myloghome;

import android.content.SharedPreferences;
import android.util.Log;
import com.tallevan.myloghome.weather.PictureManager;

final class PathPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	final SceneRenderer outer;

	private SceneRenderer owner;

	public PathPreferenceListener(SceneRenderer _outer, SceneRenderer _owner) {
		outer = _outer;
		owner = _owner;
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Log.e("SettingsUpdater", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

		ConfigValues values = outer.scene.settingsHolder.settings;

		// A null key changes nothing.
		if (key != null) { 
			// Only the first five picture ids are checked, matched case-insensitively.
			for (int i = 0; i < 5; i++) {
				if (key.equalsIgnoreCase(PictureManager.pictureIds[i])) {
					values.texturePaths[i] = sharedPreferences.getString(PictureManager.pictureIds[i], "");
					outer.scene.textureDirty = true;
					// Returning here means a picture key never also sets the rebuild flag.
					return;
				}
			}

			if (key.equalsIgnoreCase("keyUpdateCount")) {
				owner.scene.rebuildPending = true;
			}
		}
	}
}
