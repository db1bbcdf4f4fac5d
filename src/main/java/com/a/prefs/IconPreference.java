/*
 * A plain preference that keeps its own icon drawable, exposes it through getIcon and draws it
 * into the layout's icon view.
 */
package com.a.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;

import com.selnorex.res.IconAttributes;
import com.selnorex.res.IconPreferenceStyleable;
import com.selnorex.res.LayoutResources;

public final class IconPreference extends Preference {
	
	private Drawable icon;
	
	public IconPreference(Context context) {
		this(context, (byte) 0);
	}
	
	/**
	 * Reads the initial icon from the theme's first styleable entry with no attribute set; it
	 * stays null when the theme has none.
	 */
	private IconPreference(Context context, byte p) {
		super(context, null, 0);		
		setLayoutResource(LayoutResources.icon_preference_screen);
		TypedArray attrs = context.obtainStyledAttributes(null, IconPreferenceStyleable.IconPreference, 0, 0);
		icon = attrs.getDrawable(0);
		attrs.recycle();
	}
	
	public final void applyIcon(Drawable dr) {
		if ((dr == null && icon != null) || (dr != null && (!dr.equals(icon)))) { 
			icon = dr;
			notifyChanged();
		}
	}
	
	@Override
	public final Drawable getIcon() { return icon; }
	
	@Override
	public final void onBindView(View view) {
		super.onBindView(view);
		ImageView ic = (ImageView) view.findViewById(IconAttributes.icon);
		// A null icon or a layout without the icon view leaves the image unchanged.
		if (ic != null && icon != null) ic.setImageDrawable(icon);
	}

}
