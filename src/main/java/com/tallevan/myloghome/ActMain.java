/*
 * Launcher screen with two actions. openSettings makes sure the stored object count is at least
 * one, then opens WSettings. setLW shows a hint toast, opens the system live wallpaper chooser and
 * closes this activity.
 */
package com.tallevan.myloghome;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

public class ActMain extends Activity implements View.OnClickListener {
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
	}

	public void openSettings(View v) {
		// This is the same preferences file that LWService and WSettings open.
		Config config = new Config(getSharedPreferences(Config.NAME,
				MODE_PRIVATE));
		config.reload();

		// A count of zero or below is raised to 1 and saved before WSettings opens, so the
		// settings screen never sees an empty count.
		if (config.settings.objectCount<=0) {
			config.settings.objectCount=1;
			config.saveCurrent();
		}

		Intent z = new Intent(this, WSettings.class);
		startActivity(z);
	}

	public void setLW(View v) {
		Toast.makeText(this, R.string.chooser_toust, Toast.LENGTH_LONG).show();
		Intent intent = new Intent();
		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		startActivity(intent);
		// The launcher closes itself once the chooser has been started.
		finish();
	}
}
