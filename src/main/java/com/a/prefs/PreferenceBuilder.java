/*
 * Static factories that create checkbox, text, list, screen and icon preferences for a
 * PreferenceActivity, set their key, title, summary and dialog title, and attach them to a parent
 * group when one is given. Text comes from string resource ids or plain strings; an id of 0 or an
 * empty string leaves that text unset. The static colour flags and colours, set by callers before
 * building, decide whether each text is wrapped in a whole-text colour span, and iconLayout picks
 * the layout of icon checkboxes.
 */
package com.a.prefs;

import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.tallevan.myloghome.R;

public final class PreferenceBuilder {
	
	/**
	 * Each flag switches colouring for one kind of text on every preference built afterwards;
	 * preferences already built keep their text.
	 */
	public static boolean titleColored = false,
	summaryColored = false,
	dialogTitleColored = false;
	
	/**
	 * ARGB colour ints; the default -1 is 0xFFFFFFFF, opaque white.
	 */
	public static int titleColor = -1,
		summaryColor = -1,
		dialogTitleColor = -1;
	
	/**
	 * 0 keeps IconCheckBoxPreference's own layout; any other value is passed as the layout
	 * resource.
	 */
	public static int iconLayout = 0;
	
	public static CheckBoxPreference createCheckBoxPreference(PreferenceActivity context, 
			PreferenceGroup parent, String key, int titleid, int summaryid) {
		String title = null, summary = null;
		// Id 0 skips the lookup, and an empty resource string counts as no string, so the title is
		// left unset.
		if (titleid != 0) {
			title = context.getResources().getString(titleid);
			if (title.length() == 0) title = null;
		}
		if (summaryid != 0) {
			summary = context.getResources().getString(summaryid);
			if (summary.length() == 0) summary = null;
		}
		
		CheckBoxPreference p = new CheckBoxPreference(context);
		p.setKey(key);
		if (title != null) {
			if (titleColored) p.setTitle(colorTitle(title));
			else p.setTitle(title);
		}
		if (summary != null) {
			if (summaryColored) p.setSummary(colorSummary(summary));
			else p.setSummary(summary);
		}		
		// With a null parent the preference is only created and returned, and the caller must add
		// it to a hierarchy.
		if (parent != null) parent.addPreference(p);		
		return p;
	}
	
	public static EditTextPreference createNotePreference(PreferenceActivity context, 
			PreferenceGroup parent, String key) {
		String title = null, summary = null, dialogTitle = null;
		// The texts come from fixed note strings rather than parameters; each one that is empty
		// stays unset.
		title = context.getResources().getString(R.string.pnote_tit);
		if (title.length() == 0) title = null;
		summary = context.getResources().getString(R.string.pnote_sum);
		if (summary.length() == 0) summary = null;
		dialogTitle = context.getResources().getString(R.string.pnote_dtit);
		if (dialogTitle.length() == 0) dialogTitle = null;
		
		EditTextPreference p = new EditTextPreference(context);
		p.setKey(key);
		if (title != null) {
			if (titleColored) p.setTitle(colorTitle(title));
			else p.setTitle(title);
		}
		if (summary != null) {
			if (summaryColored) p.setSummary(colorSummary(summary));
			else p.setSummary(summary);
		}
		if (dialogTitle != null) {
			if (dialogTitleColored) p.setDialogTitle(colorDialogTitle(dialogTitle));
			else p.setDialogTitle(dialogTitle);
		}
		if (parent != null) parent.addPreference(p);		
		return p;
	}
	
	 public static ListPreference createListPreference(PreferenceActivity context, 
			PreferenceGroup parent, String key, int titleid, int summaryid, int dialogTitleid,
			int entries, int values) {
		String title = null, summary = null, dialogTitle = null;
		if (titleid != 0) {
			title = context.getResources().getString(titleid);
			if (title.length() == 0) title = null;
		}
		if (summaryid != 0) {
			summary = context.getResources().getString(summaryid);
			if (summary.length() == 0) summary = null;
		}
		if (dialogTitleid != 0) {
			dialogTitle = context.getResources().getString(dialogTitleid);
			if (dialogTitle.length() == 0) dialogTitle = null;
		}
		
		ListPreference p = new ListPreference(context);
		p.setKey(key);
		if (title != null) {
			if (titleColored) p.setTitle(colorTitle(title));
			else p.setTitle(title);
		}
		if (summary != null) {
			if (summaryColored) p.setSummary(colorSummary(summary));
			else p.setSummary(summary);
		}
		if (dialogTitle != null) {
			if (dialogTitleColored) p.setDialogTitle(colorDialogTitle(dialogTitle));
			else p.setDialogTitle(dialogTitle);
		}
		// Entry and value array ids of 0 are skipped, leaving those arrays unset.
		if (entries != 0) p.setEntries(entries);
		if (values != 0) p.setEntryValues(values);
		if (parent != null) parent.addPreference(p);		
		return p;
	}
	
	public static PreferenceScreen createPreferenceScreen(PreferenceActivity context, 
			PreferenceGroup parent, String key, int titleid, int summaryid, OnPreferenceClickListener click) {
		String title = null, summary = null;
		if (titleid != 0) {
			title = context.getResources().getString(titleid);
			if (title.length() == 0) title = null;
		}
		if (summaryid != 0) {
			summary = context.getResources().getString(summaryid);
			if (summary.length() == 0) summary = null;
		}
		
		// Screens come from the activity's PreferenceManager; a click listener is attached only
		// when one is given.
		PreferenceScreen p = context.getPreferenceManager().createPreferenceScreen(context);
		p.setKey(key);
		if (title != null) {
			if (titleColored) p.setTitle(colorTitle(title));
			else p.setTitle(title);
		}
		if (summary != null) {
			if (summaryColored) p.setSummary(colorSummary(summary));
			else p.setSummary(summary);
		}
		if (click != null) p.setOnPreferenceClickListener(click);
		if (parent != null) parent.addPreference(p);
		return p;
	}
	
	private static Spannable colorTitle(String title) {
		Spannable spantitle = new SpannableString(title);
		// The span covers the whole string, from 0 to its length, with flags 0.
		spantitle.setSpan(new ForegroundColorSpan(titleColor), 0, spantitle.length(), 0);
        return spantitle;
	}
	
	public static IconCheckBoxPreference createIconCheckBoxPreference( PreferenceActivity context, 
			PreferenceGroup parent, String key, String title, Drawable icon, OnPreferenceClickListener click) {
		IconCheckBoxPreference icp;
		// A nonzero iconLayout selects the layout constructor; the byte argument only picks the
		// public overload.
		if (iconLayout != 0) icp = new IconCheckBoxPreference (context, iconLayout, (byte) 0);
		else icp = new IconCheckBoxPreference (context, (byte) 0);
		icp.setKey(key);
		if (title != null) {
			if (titleColored) icp.setTitle(colorTitle(title));
			else icp.setTitle(title);
		}		
		// applyIcon replaces the theme icon read in the constructor and notifies only if the
		// drawable differs.
		if (icon != null) icp.applyIcon(icon);
		if (click != null) icp.setOnPreferenceClickListener(click);
		if (parent != null) parent.addPreference(icp);
		return icp;
	}
	
	public static IconPreference createIconPreferenceFromResources( PreferenceActivity context, 
			PreferenceGroup parent, String key, int titleid, int summaryid, 
			Drawable icon, OnPreferenceClickListener click) {
		String title = null, summary = null;
		if (titleid != 0) {
			title = context.getResources().getString(titleid);
			if (title.length() == 0) title = null;
		}
		if (summaryid != 0) {
			summary = context.getResources().getString(summaryid);
			if (summary.length() == 0) summary = null;
		}
		
		// Both ids are resolved with the same 0 and empty-string rules, then the string version
		// does the setup, so both icon builders behave alike.
		return createIconPreferenceFromStrings(context, parent, key, 
				title, summary, icon, click);
	}
		
	public static IconPreference createIconPreferenceFromStrings(PreferenceActivity context, 
			PreferenceGroup parent, String key, String title, String summary, 
			Drawable icon, OnPreferenceClickListener click) {
		IconPreference ip = new IconPreference(context);
		ip.setKey(key);
		if (title != null) {
			if (titleColored) ip.setTitle(colorTitle(title));
			else ip.setTitle(title);
		}
		if (summary != null) {
			if (summaryColored) ip.setSummary(colorSummary(summary));
			else ip.setSummary(summary);
		}
		if (icon != null) ip.applyIcon(icon);
		if (click != null) ip.setOnPreferenceClickListener(click);
		if (parent != null) parent.addPreference(ip);
		return ip;
	}
	
	/**
	 * Thin wrapper over setEnabled for callers that work through this class.
	 */
	public static void setPreferenceEnabled(Preference p, boolean state) {
		p.setEnabled(state);
	}
	
	private static Spannable colorSummary(String text) {
		Spannable spantext = new SpannableString(text);
		// Same whole-text span as colorTitle, using summaryColor.
		spantext.setSpan(new ForegroundColorSpan(summaryColor), 0, spantext.length(), 0);
		return spantext;
	}
	
	private static Spannable colorDialogTitle(String text) {
		Spannable spantext = new SpannableString(text);
		spantext.setSpan(new ForegroundColorSpan(dialogTitleColor), 0, spantext.length(), 0);
		return spantext;
	}
	
}
