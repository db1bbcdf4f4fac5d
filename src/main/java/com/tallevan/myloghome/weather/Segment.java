package com.tallevan.myloghome.weather;

/**
 * One run of sheet frames. loop true counts up from startFrame, false counts down, and jump picks
 * the next segment.
 */
public final class Segment
{
	final ScreenAnimator owner;
	
	int startFrame;
	int frameCount;
	int jump;
	boolean loop;
	
	public Segment(ScreenAnimator owner) { this.owner = owner;	}
}
