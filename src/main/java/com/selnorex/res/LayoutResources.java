/*
 * Layout resource identifiers for the icon checkbox and icon preference screen layouts.
 */
package com.selnorex.res;

public final class LayoutResources {
	public final static int icon_checkbox_preference = 2130903043;
	public final static int icon_preference_screen = 2130903044;
}
