/*
 * Styleable attribute array for an icon preference, with the position of its icon entry.
 */
package com.selnorex.res;

public final class IconPreferenceStyleable {
	public final static int IconPreference_icon = 0;
	public final static int[] IconPreference = new int[] { 2130771968 };
}
