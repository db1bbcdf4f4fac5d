package com.tallevan.myloghome;

import android.content.DialogInterface;

import java.util.Objects;

final class ResetListener implements DialogInterface.OnClickListener
{
	final WSettings screen;

	ResetListener(WSettings parent) { this.screen = parent; }
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	    // Saves a ConfigValues built from the current settings without loading, then closes.
	    // requireNonNull throws if config is null.
	    ConfigValues tset = new ConfigValues(Objects.requireNonNull(screen.config));
	    screen.config.save(tset);
	    screen.finish();
	}
}
