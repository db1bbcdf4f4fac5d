/*
 * On click, fills a ConfigValues from the screen's config, resets it to defaults, saves it and
 * closes the screen.
 */
package com.tallevan.myloghome;

import android.content.DialogInterface;

import java.util.Objects;

final class ConfirmListener implements DialogInterface.OnClickListener 
{
	final WSettings screen;

	ConfirmListener(WSettings parent) { this.screen = parent; }
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	    // Throws NullPointerException if the screen has no config, before anything is saved.
	    ConfigValues s = new ConfigValues(Objects.requireNonNull(this.screen.config));
	    this.screen.config.loadFrom(s);
	    s.resetDefaults();
	    this.screen.config.save(s);
	    this.screen.finish();
	}
}
