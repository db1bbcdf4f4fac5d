/*
 * Dialog click handler that keeps the settings screen it belongs to and ignores every click.
 */
package com.tallevan.myloghome;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener 
{
	final WSettings screen;
	
	CancelListener(WSettings parent) { this.screen = parent; }
	
	@Override
	public final void onClick(DialogInterface dialog, int which) { }
}
