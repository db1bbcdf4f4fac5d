/*
 * Draws two small Android view trees offscreen and uploads their drawing caches into GL textures.
 * renderNotes puts the note text from settings over a background into the 128-pixel square
 * smallTexture. renderCalendar puts today's year, month, day number and weekday over a background
 * into the 128×256 tallTexture. Views are built on the owner's engine context and sized by
 * explicit layout calls, with no measure pass. Each texture field must be assigned before its
 * method is called.
 */
package com.tallevan.myloghome.weather;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.gl.Texture;
import com.tallevan.myloghome.GameScene;
import com.tallevan.myloghome.R;

public final class CalendarRenderer {
    public Texture tallTexture;
    public Texture smallTexture;
    
    /**
     * Filled by renderCalendar with the parts of the current date, and kept between calls.
     */
    String year, month, day, weekday;
    
    public GameScene owner;
    
    public CalendarRenderer(GameScene owner) {
        this.owner = owner;
    }
    
    public final void renderNotes() {
        Typeface font = Typeface.create(
            Typeface.SERIF,
            Typeface.BOLD);
        
        RelativeLayout root = new RelativeLayout(owner.engine.context);
        // These views are never attached to a window, so layout() with absolute pixel bounds is
        // what gives each one its size before the cache is drawn.
        root.layout(0, 0, 128, 128);
        
        ImageView bg = new ImageView(owner.engine.context);
        bg.setImageResource(R.drawable.notes_bg);
        bg.layout(0, 0, 128, 128);
        root.addView(bg);
        
        TextView tv = new TextView(owner.engine.context);
        tv.layout(4, 4, 124, 124);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(0xFF000000);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14f);
        tv.setTypeface(font);
        tv.setText(owner.settingsHolder.settings.note);
        root.addView(tv);
        
        // Enabling the cache lets getDrawingCache below draw the laid-out tree into a bitmap.
        root.setDrawingCacheEnabled(true);
        
        smallTexture.resize(128);
        smallTexture.recreateBuffer();
        smallTexture.updateFromBitmap(root.getDrawingCache());
        smallTexture.releaseBuffer();
    }
    
    public final void renderCalendar() {
        Typeface font = Typeface.create(
                (Typeface) null,
                Typeface.BOLD);
        
        java.util.Date d = new java.util.Date();
        // Each pattern is formatted for the device locale; for example "MMMM" gives the full month
        // name and "d" the day without a leading zero.
        year = (String)android.text.format.DateFormat.format("yyyy", d);
        month = (String)android.text.format.DateFormat.format("MMMM", d);
        day = (String)android.text.format.DateFormat.format("d", d);
        weekday = (String)android.text.format.DateFormat.format("EEEE", d);
        android.util.Log.e("MCalendar", "DATE: " + year + " " + month + " " + day + " " + weekday);
        
        RelativeLayout root = new RelativeLayout(owner.engine.context);
        root.layout(0, 0, 128, 256);
        
        ImageView bg = new ImageView(owner.engine.context);
        bg.setImageResource(R.drawable.calendar_bg);
        bg.layout(0, 0, 128, 256);
        
        TextView tvYear = new TextView(owner.engine.context);
        tvYear.layout(0, 0, 128, 34);
        tvYear.setGravity(Gravity.CENTER);
        tvYear.setTextColor(0xFF422E1C);
        tvYear.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32f);
        tvYear.setTypeface(font);
        // A horizontal text scale of 0.65 narrows the glyphs, which helps long month and weekday
        // names fit in the 128-pixel width; all four labels use it.
        tvYear.setTextScaleX(0.65f);
        tvYear.setText(year);
        
        TextView tvMonth = new TextView(owner.engine.context);
        tvMonth.layout(0, 36, 128, 76);
        tvMonth.setGravity(Gravity.CENTER);
        tvMonth.setTextColor(0xFF59422E);
        tvMonth.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30f);
        tvMonth.setTypeface(font);
        tvMonth.setTextScaleX(0.65f);
        tvMonth.setText(month);
        
        TextView tvDay = new TextView(owner.engine.context);
        // The day box (60 to 176) overlaps the month box (36 to 76), and because tvDay is added
        // after tvMonth it draws on top.
        tvDay.layout(0, 60, 128, 176);
        tvDay.setGravity(Gravity.CENTER);
        tvDay.setTextColor(0xFF000000);
        tvDay.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100f);
        tvDay.setTextScaleX(0.65f);
        tvDay.setTypeface(font);
        tvDay.setText(day);
        
        TextView tvDOW = new TextView(owner.engine.context);
        tvDOW.layout(0, 190, 128, 230);
        tvDOW.setGravity(Gravity.CENTER);
        tvDOW.setTextColor(0xFF000000);
        tvDOW.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30f);
        tvDOW.setTypeface(font);
        tvDOW.setTextScaleX(0.65f);
        tvDOW.setText(weekday);
        
        // Children draw in the order they are added, so the background goes first and stays behind
        // every label.
        root.addView(bg);
        root.addView(tvYear);
        root.addView(tvMonth);
        root.addView(tvDay);
        root.addView(tvDOW);
        
        root.setDrawingCacheEnabled(true);
        
        // resize gets the root's height, 256, here, where renderNotes passes 128 for its square
        // root.
        tallTexture.resize(256);
        tallTexture.recreateBuffer();
        tallTexture.updateFromBitmap(root.getDrawingCache());
        tallTexture.releaseBuffer();
    }
}
