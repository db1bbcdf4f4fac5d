package com.tallevan.myloghome.weather;

/**
 * One run of sheet frames. forward counts up from startFrame, otherwise down, and jump picks
 * the next segment.
 */
public final class Segment
{
	final ScreenAnimator owner;
	
	int startFrame;
	int frameCount;
	int jump;
	boolean forward;
	
	public Segment(ScreenAnimator owner) { this.owner = owner;	}
}
