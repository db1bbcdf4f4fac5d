/*
 * A checkbox preference that shows a drawable in its layout's icon view, using either the default
 * icon layout or a given layout resource.
 */
package com.a.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.ImageView;

import com.selnorex.res.IconAttributes;
import com.selnorex.res.IconPreferenceStyleable;
import com.selnorex.res.LayoutResources;

public final class IconCheckBoxPreference extends CheckBoxPreference {
	
	private Drawable icon;
	
	/**
	 * With a null attribute set, the icon comes from the theme's value for the first styleable
	 * entry, or is null when the theme defines none.
	 */
	private IconCheckBoxPreference(Context context) {
		super(context, null, 0);		
		setLayoutResource(LayoutResources.icon_checkbox_preference);
		TypedArray attrs = context.obtainStyledAttributes(null, IconPreferenceStyleable.IconPreference, 0, 0);
		icon = attrs.getDrawable(0);
		attrs.recycle();
	}
	
	/**
	 * The byte argument only selects this public overload and is not read.
	 */
	public IconCheckBoxPreference(Context context, byte p) {
		this(context);
	}
	
	private IconCheckBoxPreference(Context context, int layoutResId) {
		super(context, null, 0);
		setLayoutResource(layoutResId);
		TypedArray attrs = context.obtainStyledAttributes(null, IconPreferenceStyleable.IconPreference, 0, 0);
		icon = attrs.getDrawable(0);		
		attrs.recycle();
	}
	
	public IconCheckBoxPreference(Context context, int layoutResId, 
			byte details) {
		this(context, layoutResId);
	}
	
	public final void applyIcon(Drawable dr) {
		// A null replacing a non-null icon, or a drawable not equal to the current one, is stored
		// and triggers a redraw; the same drawable, or null over null, does nothing.
		if ((dr == null && icon != null) || (dr != null && (!dr.equals(icon)))) { 
			icon = dr;
			notifyChanged();
		}
	}
	
	@Override
	protected final void onBindView(View view) {
		super.onBindView(view);
		ImageView ic = (ImageView) view.findViewById(IconAttributes.icon);
		if (ic != null && icon != null) ic.setImageDrawable(icon);
	}

}
