/*
 * Playback state for one animation over a cols-by-rows sprite sheet. ScreenAnimator.update reads
 * and advances these fields each frame, while start and stop only reset counters or hide the
 * screen.
 */
package com.tallevan.myloghome.weather;

import com.selnorex.scene.SceneNode;
import com.tallevan.myloghome.WeatherSky;

import java.util.ArrayList;

public final class Channel
{
	final ScreenAnimator owner;
	
	int mode;
	SceneNode screen;
	WeatherSky screenSprite;
	
	boolean playing;
	boolean looping;
	
	/**
	 * timer collects elapsed ticks until it passes tickPeriod; remaining counts down the delay
	 * before the screen shows.
	 */
	int timer;
	int duration;
	int remaining;
	
	int tickPeriod;
	int closingSegment;
	
	int cols;
	int rows;
	
	float cellWidth;
	float cellHeight;
	
	float offsetX;
	float offsetY;
	
	int column;
	int row;
	
	ArrayList<Segment> segments;
	int segmentIndex;
	int segmentFrame;
	boolean finished;
	
	
	public Channel(ScreenAnimator owner, int cols, int rows)
	{
		this.owner = owner;
		
		this.mode = 0;
		
		this.playing = false;
		this.looping = false;
		this.timer = 0;
		this.duration = 0;
		this.remaining = 0;		
		this.column = 0;
		this.row = 0;
		
		this.segments = new ArrayList<Segment>();
		this.segmentIndex = 0;
		this.segmentFrame = 0;
		this.finished = false;
		
		this.cols = cols;
		this.rows = rows;
		
		tickPeriod = 83;
		// Size of one cell in texture units: 8 columns give 0.125, 5 rows give 0.2.
		cellWidth = 1f / cols;
		cellHeight = 1f / rows;
	}
	
	/**
	 * Appends in order; jump moves relative to a segment's index in this list.
	 */
	public final Segment addSegment(int start, int count, int jump, boolean forward)
	{
		Segment s = new Segment(owner);
		
		s.startFrame = start;
		s.frameCount = count;
		s.jump = jump;
		s.forward = forward;
		
		segments.add(s);
		return s;
	}
	
	/**
	 * Does not reset segmentIndex or segmentFrame. trigger() does that for mode 1.
	 */
	public final void start()
	{
		playing = true;
		remaining = duration;		
		timer = 0;
		column = 0;
		row = 0;
	}
	
	public final void stop()
	{
		playing = false;
		if (screen != null) screen.setVisible(false);
	}
	
	
}
