/*
 * Integer resource identifiers for icon attributes, kept as constants for lookup at run time.
 */
package com.selnorex.res;

public final class IconAttributes {
	public final static int icon = 2131427342;
	public final static int icon_check_pref = 16842752;
	public final static int iconpref = 16842753;
}
